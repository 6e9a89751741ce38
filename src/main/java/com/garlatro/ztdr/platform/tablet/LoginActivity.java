/*
 * Login screen: it fills the account and password fields from saved preferences, checks the app
 * version as soon as it is created, and sends the entered credentials through SyncTask when the
 * login button is pressed. A JSON object passed to initHomeResourceInfo is kept in a UIUtils
 * static. Its user, department and role fields are copied into UIUtils and RoleCode is saved. The
 * screen then either routes to a home screen by role or, when the typed password fails the
 * strength rule, opens UpdatePasswordActivity.
 */
package com.garlatro.ztdr.platform.tablet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText login_edit_account;
	private EditText login_edit_pwd;
	private CheckBox login_cb_savepwd;
	private String account; // 用户名
	private String pwd;
	private RelativeLayout rl_user;

	/**
	 * Starts this screen with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task is
	 * brought forward and the activities above it are closed; the start is marked with isReload
	 * false.
	 */
	public static void launch(Context c) {

		Intent intent = new Intent(c, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isReload", false);
		c.startActivity(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the screen, so the saved password is refilled
		// only while is_save_pwd is still true; the account field is set only in onCreate.
		if (preferences.getBoolean("is_save_pwd", false)) { // 记住密码时才填入
			pwd = preferences.getString("PassWord", "");
			login_edit_pwd.setText(pwd);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_body);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
		
		login_edit_account = (EditText) findViewById(R.id.login_edit_account);
		login_edit_pwd = (EditText) findViewById(R.id.login_edit_pwd);
		login_cb_savepwd = (CheckBox) findViewById(R.id.login_cb_savepwd);
		
		// Both values are read unconditionally, but they are shown only when the remember flag
		// below is set.
		account = preferences.getString("UserName", "");
		pwd = preferences.getString("PassWord", "");
		
		// The stored flags are mirrored into UIUtils before they are tested, so the check below
		// follows the preference.
		UIUtils.setIs_save_pwd(preferences.getBoolean("is_save_pwd", false));
		UIUtils.setIs_auto_login(preferences.getBoolean("is_auto_login", false));
		
		if (UIUtils.isIs_save_pwd()) {
			login_edit_account.setText(account);
			login_edit_pwd.setText(pwd);
			login_cb_savepwd.setChecked(true);
		} else {
			login_cb_savepwd.setChecked(false);
		}

		
		// The version check is issued as soon as the views exist, independent of any login.
		validateAppVersion();
	}

	/*
	 * 处理主页获取的所有自定义资源包
	 */
	public void initHomeResourceInfo(JSONObject jsonObject) {
		// The whole object is kept in a UIUtils static as well as being applied below.
		UIUtils.JSON_FragmentFragmentHomeActivity = jsonObject;
		operateHomeResourceInfo(jsonObject);
	}

	/*
	 * 处理用户登录成功后的基本信息
	 */
	private void operateHomeResourceInfo(JSONObject jsonObject) {
		// A null object does nothing: no fields are stored and the screen stays open.
		if (jsonObject != null) {
			UIUtils.setRealName(jsonObject.optString("Name"));
			UIUtils.setUserDeptCode(jsonObject.optString("DepartCode"));
			UIUtils.setUserDeptName(jsonObject.optString("DepartName"));
			UIUtils.setUserDeptId(jsonObject.optInt("DepartID"));
			UIUtils.setRoleName(jsonObject.optString("RoleName"));
			UIUtils.setRoleCode(jsonObject.optString("RoleCode"));
			UIUtils.setUserPartyDeptID(jsonObject.optInt("PartyDepartID"));
			UIUtils.setUserPartyDeptName(jsonObject.optString("PartyDepartName"));
			// RoleCode is also persisted with commit, which writes synchronously before navigation
			// starts.
			share.putString("RoleCode", jsonObject.optString("RoleCode"));
			share.commit();

			// Strength rule: 8 to 16 letters or digits, not all digits and not all letters. For
			// example abc12345 passes, 12345678 and abcdefgh fail, and abc_1234 fails on the
			// underscore.
			if (login_edit_pwd.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {


				// PartyAdmin goes to AppHomePageCommonActivity and every other role goes to
				// AppHomePageActivity; either way this screen finishes, so Back does not return to
				// it.
				if (jsonObject.optString("RoleCode").equals("PartyAdmin")) {

					Intent intent = new Intent(LoginActivity.this, AppHomePageCommonActivity.class);
					startActivity(intent);
					finish();
				}else {
					Intent intent = new Intent(LoginActivity.this, AppHomePageActivity.class);
					startActivity(intent);
					finish();
				}
			}else{
				// For a weak password this screen is not finished, so it stays beneath
				// UpdatePasswordActivity.
				Toast.makeText(LoginActivity.this, "密码太弱，请重新修改！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(LoginActivity.this, UpdatePasswordActivity.class);
				startActivity(intent);
			}
		}
	}

	public void validateAppVersion() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 0);
		new SyncTask(this, 0, params, "api/PhoneVersion/GetNewestVersion", 2, R.string.request_version).execute();
	}

	public void login() {
		// Cleared before validation, so the flag is false even when no request is sent.
		UIUtils.isLogin = false;
		String UserName = login_edit_account.getText().toString();
		String PassWord = login_edit_pwd.getText().toString();

		// Blank or whitespace-only input shows a toast and sends nothing; the values sent below
		// are untrimmed.
		if (UserName.trim().length() == 0) {
			UIUtils.toast(this, R.string.null_username);
		} else if (PassWord.trim().length() == 0) {
			UIUtils.toast(this, R.string.null_userpwd);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("grant_type", "password");
			params.put("userloginname", login_edit_account.getText().toString());
			// The account is sent twice: raw as userloginname, and URL-encoded with the platform
			// default charset as username.
			params.put("username", URLEncoder.encode((login_edit_account.getText().toString())));
			params.put("password", login_edit_pwd.getText().toString());

			// The remember choice is saved now, before the result of the request is known.
			if (login_cb_savepwd.isChecked()) {
				share.putBoolean("is_save_pwd", true);
				share.commit();

			} else {
				share.putBoolean("is_save_pwd", false);
				share.commit();
			}

			// Fixed option lists are parsed into UIUtils statics; a parse failure is only logged
			// and leaves the previous array in place.
			String ratioStr = "[{ID:-1,Name:全部},{ID:100,Name:100%},{ID:60,Name:60%~99%},{ID:30,Name:0~59%}]";
			try {
				UIUtils.ratioArray = new JSONArray(ratioStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String isFlagStr = "[{ID:-1,Name:全部},{ID:1,Name:是},{ID:0,Name:否}]";
			try {
				UIUtils.isFlagArray = new JSONArray(isFlagStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String isPublicStr = "[{ID:1,Name:公开},{ID:0,Name:私有}]";
			try {
				UIUtils.isPublicArray = new JSONArray(isPublicStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new SyncTask(this, 1, params, "api/User/Login", 1, R.string.logging).execute();
		}
	}

	public void changactivity() {
		// Goes straight to AppHomePageActivity without the role or password checks of
		// operateHomeResourceInfo.
		Intent i = new Intent(this, AppHomePageActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event of a press calls exit. Returning true for every key keeps all
		// key events from default handling, so Back never closes this screen directly.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			exit(R.string.finish_count_notice);
		}
		return true;
	}

	@Override
	public void openAppUpdateDialog(BaseActivity myActivity, JSONObject updateJson) {
		super.openAppUpdateDialog(myActivity, updateJson);
	}

	@Override
	public void onClick(View v) {
		// Only the login button is registered with this listener, in onCreate.
		switch (v.getId()) {
		case R.id.login_btn_login:
			login();
			break;

		default:
			break;
		}
	}
}
