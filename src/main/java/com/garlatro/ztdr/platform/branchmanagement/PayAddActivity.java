/*
 * Collects one fee payment record, made of two amounts, two headcounts and a month, and posts it
 * to the server when the title save button is tapped. Each field's text is sent as typed through a
 * SyncTask request, with no checks in this class.
 */
package com.garlatro.ztdr.platform.branchmanagement;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.HashMap;

public class PayAddActivity extends BaseActivity implements View.OnClickListener {
    protected BaseActivity mContext;
    /**
     * Field to key mapping used by saveForm: yjje is sent as Amount, sjje as FeeMoney, yjrs as
     * MemNum, sjrs as FeeMemNum and mouth as FeeDate.
     */
    private EditText yjje, sjje, yjrs, sjrs, mouth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_add_layout);
        initView();
    }

    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayAddActivity.this.finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(getString(R.string.home_btn_dfgl));
        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        ivTitleBtnText2.setBackgroundResource(0);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText(R.string.save);
        ivTitleBtnText2.setTextSize(16f);
        ivTitleBtnText2.setOnClickListener(this);
        mouth = (EditText) findViewById(R.id.mouth);
        // Touching the month field opens the inherited openDateNoDayTimeDialog for it; returning
        // false keeps the field's normal touch handling.
        mouth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    openDateNoDayTimeDialog(mouth);
                }
                return false;
            }
        });
        yjje = (EditText) findViewById(R.id.yjje);
        sjje = (EditText) findViewById(R.id.sjje);
        yjrs = (EditText) findViewById(R.id.yjrs);
        sjrs = (EditText) findViewById(R.id.sjrs);

    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener, so any other id falls through to
        // the default case and does nothing.
        int view_id = v.getId();
        switch (view_id) {
            case R.id.ivTitleBtnRigh_Two:
                saveForm();
                break;
            default:
                break;
        }
    }

    /**
     * 保存缴费记录表单
     */
    private void saveForm() {
        // Every value is sent as a string, counts included, and an empty field is sent as an empty
        // string; the activity stays open once the request has started.
        HashMap<String, Object> formParams = new HashMap<>();
        formParams.put("Amount",yjje.getText().toString());
        formParams.put("FeeMoney",sjje.getText().toString());
        formParams.put("MemNum",yjrs.getText().toString());
        formParams.put("FeeMemNum",sjrs.getText().toString());
        formParams.put("FeeDate",mouth.getText().toString());
        SyncTask task = new SyncTask(this, 1, formParams, "api/PartyFee/AddOrUpdate", 124);
        task.execute();
    }
}
