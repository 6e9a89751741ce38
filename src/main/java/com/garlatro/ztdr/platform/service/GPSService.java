/*
 * Requests one GPS fix when started, stores it in UIUtils.gpsLocation and passes its coordinates,
 * the device id and the current time to an UploadGPSSysn task. The service is its own location
 * listener, so the fix arrives in onLocationChanged on the main thread's looper. Apart from the
 * missing-permission path, nothing in this class stops the service after the fix; finishService
 * exposes stopSelf to outside callers.
 */
package com.garlatro.ztdr.platform.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

/**
 * 取一次GPS定位，存入UIUtils.gpsLocation，经UploadGPSSysn（Location/Save）上传，
 * 上传结束后finishService()结束本服务。
 */
public class GPSService extends Service implements LocationListener {

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding returns no interface.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// A null looper makes the callback run on the calling thread's looper, which here is
			// the main thread.
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
		} catch (SecurityException e) {
			// 没有定位权限
			stopSelf();
		}
		// If the process is killed before the fix arrives, the system does not restart the
		// service, so the one-shot request is dropped.
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		UIUtils.gpsLocation = location;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gpslon", location.getLongitude());
		params.put("gpslat", location.getLatitude());
		params.put("baidulon", location.getLongitude());
		params.put("baidulat", location.getLatitude());
		params.put("imei", UIUtils.getDeviceId(this)[0]);
		// GET参数不编码，时间里不能有空格
		params.put("adddate", UIUtils.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss"));
		// The upload runs asynchronously, and the service stays alive after this method returns.
		new UploadGPSSysn(this, params, 1).execute();
	}

	public void finishService() {
		stopSelf();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
