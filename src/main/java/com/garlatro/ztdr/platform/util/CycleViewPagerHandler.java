package com.garlatro.ztdr.platform.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * 首页轮播图的定时 Handler，子类在 handleMessage 中翻页；只弱引用所在界面（构造时可能为 null）
 */
public class CycleViewPagerHandler extends Handler {

	private final WeakReference<Activity> mActivity;

	public CycleViewPagerHandler(Activity activity) {
		super(Looper.getMainLooper());
		mActivity = new WeakReference<Activity>(activity);
	}
}
