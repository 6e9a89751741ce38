/*
 * Personal-center screen showing the user's name, the app version and the avatar. Tapping the
 * avatar or its label opens TakeUserActivity, and the password item opens UpdatePasswordActivity.
 * The logout item calls exitLogin. onResume reads the login state and avatar again on every
 * return, so changes made in other screens appear here. The view fields ivTitleName, common_layout
 * and out_common_layout, and the objects pi, share and preferences, are not declared here and come
 * from the base class.
 */
package com.garlatro.ztdr.platform.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.lazyload.ImageMiddleLoader;
import com.garlatro.ztdr.platform.ui.widget.AlertDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONObject;

public class FragmentPersonalCenterActivity extends BaseActivity implements View.OnClickListener{
	private TextView version_code;
	private TextView login_or_exit;
	private TextView Name;
	private Activity mContext;
	public ImageView UserPhoto;
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	public static final String EXTRA_FILE_IMG_CHOOSER = "img_chooser";

	public static final int FILE_CHOOSER_REQUEST_CODE = 0x4;
	public static final int FILE_CHOOSER_REQUEST_PIC_CODE = 0x5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_personal_center_new);
		mContext = this;
        findView();
    }

    private void findView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.home_btn_grzx);
    	//设置头像点击事件
		UserPhoto = (ImageView) findViewById(R.id.person_center_img);
		UserPhoto.setOnClickListener(this);
		Name = (TextView) findViewById(R.id.Name);
		version_code = (TextView)findViewById(R.id.version_code);
    	// The version label comes from pi.versionName.
    	version_code.setText("版本号："+pi.versionName);
    	login_or_exit = (TextView)findViewById(R.id.login_or_exit);
    	login_or_exit.setOnClickListener(this);
    	findViewById(R.id.update_password).setOnClickListener(this);
		findViewById(R.id.change_user_head).setOnClickListener(this);
    	common_layout = (LinearLayout)findViewById(R.id.common_layout);
    	// An alpha of 50 out of 255 leaves both panel backgrounds mostly transparent.
    	common_layout.getBackground().setAlpha(50);
    	out_common_layout = (LinearLayout) findViewById(R.id.login_or_exit_layout);
    	out_common_layout.getBackground().setAlpha(50);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the avatar image and the change-avatar label fall through to the same case,
			// which opens TakeUserActivity with the slide animations.
			case R.id.person_center_img:
			case R.id.change_user_head:
				Intent intent = new Intent();
				intent.setClass(mContext, TakeUserActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in,
						R.anim.slide_out);
				break;
	    	case R.id.update_password:
	    		Intent editPassword = new Intent(mContext,UpdatePasswordActivity.class);
	    		startActivity(editPassword);
	    		break;
	    	case R.id.login_or_exit:
				exitLogin(this);
	    		break;
	    }
	}

    /**
     * Asks for confirmation before logging out; the cancel handler is empty.
     */
    protected void exitLogin() {
		new AlertDialog(this).builder().setTitle("注销账号").setMsg("您确认要退出当前账号")
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Login data is cleared before the login screen starts, so the user fields
						// are already reset when it opens.
						clearLoginInfo();
						toLoginActivity();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
    }

	@Override
	protected void toLoginActivity() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivity(intent);
		// finish removes this screen, so back from the login screen does not return here.
		finish();
	}

	@Override
	public void clearLoginInfo()
	{
		UIUtils.setSex("");
		UIUtils.setUserID("");
		UIUtils.setId(0);
		UIUtils.setPersonPost(0);
		UIUtils.setRealName("");
		UIUtils.setUserDeptName("");
		UIUtils.isVacateAudit = false;
		UIUtils.setUserDeptCode("");
		UIUtils.IsManager = false;
		UIUtils.setCommonParty(false);
		share.putInt("UserId",0);
		share.putString("Sex","");
		share.putString("UserName","");
		share.putString("PassWord","");
		share.putString("RealName","");
		share.putInt("PersonPost",0);
		share.putString("DeptCode", "");
		share.putString("UserDeptName", "");
		share.putBoolean("IsManager", false);
		share.putBoolean("IsCommonParty", false);
		share.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An id above 0 means logged in. At 0 or below, the logout item is hidden and the name
		// shows a login prompt.
		if (UIUtils.getId() > 0) {
			login_or_exit.setVisibility(View.VISIBLE);
			if (Name != null) {
				// The displayed name is read from preferences, not from UIUtils.
				Name.setText(preferences.getString("RealName", ""));
			}
		}
		else{
			login_or_exit.setVisibility(View.GONE);
			Name.setText("请登录");
		}
		// The avatar is loaded only when the path is non-null, not blank, and not the literal text
		// "null"; otherwise the default drawable is shown.
		if (UIUtils.getHeadImg() != null && UIUtils.getHeadImg().trim().length()>0 && !UIUtils.getHeadImg().trim().equals("null")) {
			ImageMiddleLoader imageLoader = new ImageMiddleLoader(mContext,1);
			// The stored head-image path is appended to UPDATE_URL to form the download address.
			imageLoader.DisplayImage(UIUtils.UPDATE_URL+UIUtils.getHeadImg(), mContext, UserPhoto);
		} else {
			UserPhoto.setImageResource(R.drawable.person_center_img);
		}
	}

	@Override
	public void openAppUpdateDialog(final BaseActivity myActivity,final JSONObject updateJson)
	{
		// Passes both arguments unchanged to the base class.
		super.openAppUpdateDialog(myActivity,updateJson);
	}

}
