/*
 * Login form that checks that account and password are filled in. It then sends a SyncTask request
 * carrying them along with a confirm code, the device IMEI and the stored Baidu push ids. The
 * account field is prefilled from the "UserName" preference, read through the inherited
 * preferences field. Each field has a clear button that is visible only while that field has
 * focus. MyCount is a 30-second countdown, built in initView, that shows the remaining seconds in
 * the account clear button. When it ends, it recolors and enables the password clear button and
 * hides the account one.
 */
package com.garlatro.ztdr.platform.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    private EditText UserName, Password, confirm_code;
    private TextView edittext_pwd_clear, edittext_account_clear;
    private MyCount mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_layout);
        initView();
    }

    private void initView() {
        UserName = (EditText) findViewById(R.id.login_edit_account);
        Password = (EditText) findViewById(R.id.login_edit_pwd);
        confirm_code = (EditText) findViewById(R.id.confirm_code);
        UserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // GONE rather than INVISIBLE, so a hidden clear button takes no layout space.
                    edittext_account_clear.setVisibility(View.VISIBLE);
                } else {
                    edittext_account_clear.setVisibility(View.GONE);
                }
            }
        });
        Password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edittext_pwd_clear.setVisibility(View.VISIBLE);
                } else {
                    edittext_pwd_clear.setVisibility(View.GONE);
                }
            }
        });
        edittext_account_clear = (TextView) findViewById(R.id.edittext_account_clear);
        edittext_pwd_clear = (TextView) findViewById(R.id.edittext_pwd_clear);

        edittext_account_clear.setOnClickListener(this);
        edittext_pwd_clear.setOnClickListener(this);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        // Prefills the last stored account name; the field is empty when nothing was stored.
        String account = preferences.getString("UserName", "");
        UserName.setText(account);
        // 30000 ms in total with a tick every 1000 ms, so onTick runs about once a second for 30
        // seconds.
        mc = new MyCount(30000, 1000);
    }

    private void operateFormData() {
        HashMap<String, Object> hmParams = new HashMap<String, Object>();
        // The account is not trimmed, so a single space counts as filled in and is sent as typed.
        if (UserName.getText().toString().length() == 0) {
            UIUtils.toast(UserLoginActivity.this, R.string.null_username);
        } else if (Password.getText().toString().length() == 0) {
            UIUtils.toast(UserLoginActivity.this, R.string.null_userpwd);
        } else {
            // Preference keys are read exactly as spelled here, and absent values are sent as
            // empty strings.
            hmParams.put("BaiDuUserId", preferences.getString("BaiduUserId", ""));
            hmParams.put("BaiDuChannelId", preferences.getString("BaiduChannlId", ""));
            // Only the first element of the array returned by UIUtils.getDeviceId is sent.
            hmParams.put("imei", UIUtils.getDeviceId(this)[0]);
            hmParams.put("userloginname", UserName.getText().toString());
            hmParams.put("password", Password.getText().toString());
            hmParams.put("confirm_code", confirm_code.getText().toString());
            new SyncTask(this, hmParams, "023", 1).execute();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                operateFormData();
                break;
            case R.id.edittext_account_clear:
                UserName.setText("");
                break;
            case R.id.edittext_pwd_clear:
                Password.setText("");
                break;

            default:
                break;
        }
    }

    /*定义一个倒计时的内部类*/
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            edittext_pwd_clear.setTextColor(getResources().getColor(
                    R.color.support_title_color));
            edittext_pwd_clear.setClickable(true);
            // At the end the password clear button becomes clickable in the support title color,
            // and the account clear button that showed the countdown is hidden.
            edittext_account_clear.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 12500 ms left shows "(12)".
            edittext_account_clear.setText("(" + millisUntilFinished / 1000
                    + ")");
        }
    }

}
