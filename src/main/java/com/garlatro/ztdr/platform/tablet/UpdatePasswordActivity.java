/*
 * Password change form. It shows the user's real name and, when the confirm view is tapped, checks
 * the old, new and confirmation fields in order, stopping at the first failure with a toast. A
 * valid form sends a SyncTask request to the RePassWord API. The old and new passwords go
 * URL-encoded into the query string, and the new one is also put in the form map.
 */
package com.garlatro.ztdr.platform.tablet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class UpdatePasswordActivity extends BaseActivity {
    private TextView User_Name;
    private EditText New_Password, Old_Password, Confirm_Password;

    private TextView confirmUpdateTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepassword_layout);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.ivTitleName)).setText("修改密码");
        findViewById(R.id.ivTitleBtnLeft).setVisibility(View.VISIBLE);
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        User_Name = (TextView) findViewById(R.id.User_Name);
        User_Name.setText(UIUtils.getRealName());
        New_Password = (EditText) findViewById(R.id.New_Password);
        Old_Password = (EditText) findViewById(R.id.Old_Password);
        Confirm_Password = (EditText) findViewById(R.id.Confirm_Password);

        confirmUpdateTextView = (TextView) findViewById(R.id.Update);
        confirmUpdateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePasswordForm();
            }
        });

    }

    private void savePasswordForm() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // The empty checks use trimmed text, so a field holding only spaces counts as empty.
        if (Old_Password.getText().toString().trim().length() == 0) {
            UIUtils.toast(this, R.string.error_password_old);
        } else if (New_Password.getText().toString().trim().length() == 0) {
            UIUtils.toast(this, R.string.error_password_new);
        } else if (!New_Password.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            UIUtils.toast(this, R.string.error_password_ruo);
        } else if (Confirm_Password.getText().toString().trim().length() == 0) {
            UIUtils.toast(this, R.string.error_password_confirm);
        } else if (!New_Password.getText().toString().trim().equals(Confirm_Password.getText().toString().trim())) {
            UIUtils.toast(this, R.string.error_password_agreement);
        } else {
            formParams.put("newPwd", New_Password.getText().toString());
            // URLEncoder.encode escapes characters such as & and = so they cannot break the query;
            // this one-argument form uses the platform default charset.
            new SyncTask(this, 1, formParams, "api/User/RePassWord?oldpwd=" + URLEncoder.encode(Old_Password.getText().toString()) + "&pwd=" + URLEncoder.encode(New_Password.getText().toString()), 11).execute();
        }
    }

}
