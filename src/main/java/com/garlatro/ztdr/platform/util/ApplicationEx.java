package com.garlatro.ztdr.platform.util;

import android.app.Application;
import android.os.StrictMode;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 应用入口：持有界面栈与地图管理器
 */
public class ApplicationEx extends Application {

	public BMapManager mBMapManager = null;
	private ActivityManager activityManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		activityManager = new ActivityManager();
		// 附件打开、拍照都以 file:// 地址交给其他应用
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	/**
	 * 地图引擎的网络与授权回调
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.e("ApplicationEx", "网络错误：" + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.e("ApplicationEx", "地图授权错误：" + iError);
		}
	}
}
