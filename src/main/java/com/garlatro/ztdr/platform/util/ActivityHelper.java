package com.garlatro.ztdr.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.tablet.AppHomePageActivity;
import com.garlatro.ztdr.platform.tablet.AppHomePageCommonActivity;

/**
 * 界面标题栏助手：标题、返回首页按钮；按键与菜单不做处理时返回 false
 */
public class ActivityHelper {

	protected Activity mActivity;

	// 在界面的字段初始化中调用，此时界面尚未 onCreate，只保存引用
	public static ActivityHelper createInstance(Activity activity) {
		return new ActivityHelper(activity);
	}

	protected ActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onPostCreate(Bundle savedInstanceState) {
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * 标题栏左侧按钮显示图标，点击返回首页；布局中没有该按钮时不处理
	 */
	public void setActionBarIconButton(int iconResId, int textResId, int rightIconResId, String rightText) {
		View button = mActivity.findViewById(R.id.ivTitleBtnLeft);
		if (button == null) {
			return;
		}
		if (button instanceof ImageView) {
			((ImageView) button).setImageResource(iconResId);
		} else if (button instanceof TextView) {
			((TextView) button).setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		button.setContentDescription(mActivity.getString(textResId));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
	}

	/**
	 * 设置标题栏文字；布局中没有标题栏时不处理
	 */
	public void setActionBarTitle(String title, int iconResId, boolean visible) {
		View titleView = mActivity.findViewById(R.id.ivTitleName);
		if (titleView instanceof TextView) {
			((TextView) titleView).setText(title);
			titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	// 按角色回到对应首页
	public void goHome() {
		Intent intent = new Intent(mActivity, "PartyAdmin".equals(UIUtils.getRoleCode())
				? AppHomePageCommonActivity.class : AppHomePageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
}
