/*
 * Shows one person's details. onCreate reads the "PersId" extra and sends a User/Get request with
 * that ID. initPersonSource stores the response and copies its fields into the text views. It also
 * loads the head image, and offers a call button that dials the number shown.
 */
package com.garlatro.ztdr.platform.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.lazyload.ImageFullLoader;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ContactsOperateActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView scrollView;

    private JSONObject baseInfoObject = null;
    /**
     * Stays 0 when the "PersId" extra is missing, and the request then asks for id 0.
     */
    private int PersId;
    //基本信息
    private TextView Name;
    private TextView Sex;
    private TextView Phone;
    private TextView WorkParty;
    private TextView WorkUnit;
    private ImageView upload_user_photo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_operate_layout);
        // Views are bound before the request is sent so setVisitBaseInfo has targets when the
        // response is applied.
        initView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PersId")) {
                PersId = bundle.getInt("PersId");
            }
        }
        requestPersonSource();
    }


    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(getString(R.string.person_info));
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        Name = (TextView) findViewById(R.id.Name);
        Sex = (TextView) findViewById(R.id.Sex);
        Phone = (TextView) findViewById(R.id.Phone);
        WorkParty = (TextView) findViewById(R.id.WorkParty);
        WorkUnit = (TextView) findViewById(R.id.WorkUnit);
        upload_user_photo = (ImageView) findViewById(R.id.upload_user_photo);
        findViewById(R.id.call_phone).setOnClickListener(this);
    }


    public void requestPersonSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // The person ID goes in the form under "id"; the request uses code 32 and the
        // R.string.party_getting string.
        formParams.put("id", PersId);
        SyncTask personTask = new SyncTask(this, formParams,
                "User/Get", 32, R.string.party_getting);
        personTask.execute();
    }

    /**
     * A null response leaves every field as the layout defines it.
     */
    public void initPersonSource(JSONObject jsonObject) {
        if (jsonObject != null) {
            baseInfoObject = jsonObject;
            setVisitBaseInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        switch (view_id) {
            case R.id.call_phone:
                // Dials the number shown in the Phone view, i.e. the last "Mobile" value, and only
                // when that text is non-empty.
                if (Phone.getText().toString().length() > 0) {
                    new UIUtils().callPhone(Phone.getText().toString(), ContactsOperateActivity.this);
                }
                break;
            default:
                break;
        }
    }


    private void setVisitBaseInfo() {
        if (baseInfoObject != null) {

            Name.setText(baseInfoObject.optString("Name"));
            // Sex 0 shows "男" and any other value "女". A missing "Sex" reads as 0, so it also
            // shows "男".
            Sex.setText(baseInfoObject.optInt("Sex") == 0 ? "男" : "女");
            Phone.setText(baseInfoObject.optString("Mobile"));
            WorkParty.setText(baseInfoObject.optString("RoleName"));
            WorkUnit.setText(baseInfoObject.optString("DepartName"));

            // Once hidden here, the call button is never made visible again on this screen.
            if (Phone.getText().toString().length() == 0) {
                findViewById(R.id.call_phone).setVisibility(View.GONE);
            }
            // The image address is UPDATE_URL plus "HeadImg"; with an empty value no load runs and
            // the layout's image stays.
            if (baseInfoObject.optString("HeadImg").length() > 0) {
                ImageFullLoader imageLoader = new ImageFullLoader(this, 1);
                imageLoader.DisplayImage(UIUtils.UPDATE_URL + baseInfoObject.optString("HeadImg"), this, upload_user_photo);
            }
        }
    }
}
