/*
 * Shows one leave request, passed in as a JSON string under the InfoJson extra, and lets the user
 * approve or reject it. onCreate parses the extra into jsonObject, and initView copies its fields
 * into text views and sets the buttons from Result. save posts the record ID with the chosen
 * result through a SyncTask for "033".
 */
package com.garlatro.ztdr.platform.vacate;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VacateAuditActivity extends BaseActivity {

    private TextView qjgl_addname;
    private TextView TakePersName;
    private TextView qjgl_leavedate;
    private TextView qjgl_replacedate;
    private TextView qjgl_reason;
    private TextView bar_agree;
    private TextView bar_refuse;

    private JSONObject jsonObject;
    private String InfoJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_check);

        getActivityHelper().setActionBarIconButton(R.drawable.ic_title_home, R.string.description_home, 0, "");
        getActivityHelper().setActionBarTitle(getString(R.string.home_btn_qjsh), 0, true);

        Bundle bundle = getIntent().getExtras();
        // If the extra is missing or fails to parse, jsonObject stays unset and InfoJson keeps its
        // empty default.
        if (bundle.containsKey("InfoJson")) {
            try {
                InfoJson = bundle.getString("InfoJson");
                jsonObject = new JSONObject(InfoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initView();

    }

    private void initView() {

        qjgl_addname = (TextView) findViewById(R.id.qjgl_addname);
        qjgl_addname.setText(jsonObject.optString("PersName"));

        TakePersName = (TextView) findViewById(R.id.TakePersName);
        TakePersName.setText(jsonObject.optString("TakePersName"));

        qjgl_leavedate = (TextView) findViewById(R.id.qjgl_leavedate);
        qjgl_leavedate.setText(jsonObject.optString("LeaveDate"));

        qjgl_replacedate = (TextView) findViewById(R.id.qjgl_replacedate);
        // This view shows the record's DeptName field.
        qjgl_replacedate.setText(jsonObject.optString("DeptName"));

        qjgl_reason = (TextView) findViewById(R.id.qjgl_reason);
        qjgl_reason.setText(jsonObject.optString("ReasonContent"));

        bar_agree = (TextView) findViewById(R.id.bar_agree);
        bar_refuse = (TextView) findViewById(R.id.bar_refuse);
        // Result 0 means undecided, and both buttons get listeners. Any other value hides the
        // reject button and puts a fixed status label on the agree button, one text for 1 and
        // another for every other value. No listener is attached then, so a decided request cannot
        // be sent again from here.
        if (jsonObject.optInt("Result") != 0) {
            bar_refuse.setVisibility(View.GONE);

            if (jsonObject.optInt("Result") == 1)
                bar_agree.setText("已通过");
            else
                bar_agree.setText("已驳回");
        } else {
            bar_agree.setOnClickListener(agreeClickListener);
            bar_refuse.setOnClickListener(refuseClickListener);
        }
    }

    /**
     * Approve passes Result 1 to save, and reject passes Result 2.
     */
    View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            save(1);
        }
    };
    View.OnClickListener refuseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            save(2);
        }
    };

    private void save(int checkStatus) {

        HashMap<String, Object> formParams = new HashMap<>();

        // Only the record ID and the new result are posted. optInt yields 0 if the record has no
        // ID.
        formParams.put("ID", jsonObject.optInt("ID"));
        formParams.put("Result", checkStatus);

        SyncTask syncTask = new SyncTask(this, formParams, "033", 9);
        syncTask.execute();
    }
}
