/*
 * Settings screen with a back button, a change-password entry, a logout entry and the installed
 * version name. Every click goes through one onClick switch on the view id. Logout clears the
 * saved user id and password, resets the in-memory id, opens the login screen and finishes the
 * host activity.
 */
package com.garlatro.ztdr.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.tablet.LoginActivity;
import com.garlatro.ztdr.platform.tablet.UpdatePasswordActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

/**
 * 系统设置：修改密码、退出登录、当前版本
 */
public class SystemManagerFragment extends Fragment implements View.OnClickListener {

	public static SystemManagerFragment newInstance() {
		return new SystemManagerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_system_manager_layout, container, false);
		((TextView) v.findViewById(R.id.ivTitleName)).setText("系统设置");
		v.findViewById(R.id.ivTitleBtnLeft).setOnClickListener(this);
		v.findViewById(R.id.system_update_password).setOnClickListener(this);
		v.findViewById(R.id.system_exit).setOnClickListener(this);
		// NameNotFoundException is checked and must be caught; if it is thrown, the version view
		// keeps its layout text.
		try {
			((TextView) v.findViewById(R.id.system_version)).setText("当前版本："
					+ getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// A switch on R.id values compiles only where resource ids are constants, as they are in
		// an application module.
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getActivity().finish();
			break;
		case R.id.system_update_password:
			startActivity(new Intent(getActivity(), UpdatePasswordActivity.class));
			break;
		case R.id.system_exit:
			// 清掉登录信息后回登录页
			getActivity().getSharedPreferences("global_variable", Context.MODE_PRIVATE).edit()
					.putInt("UserId", 0).putString("PassWord", "").commit();
			UIUtils.setId(0);
			LoginActivity.launch(getActivity());
			// Finishing the host activity drops the settings screen, so pressing back from the
			// login screen does not return here.
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
