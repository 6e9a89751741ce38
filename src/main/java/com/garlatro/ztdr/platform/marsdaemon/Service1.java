package com.garlatro.ztdr.platform.marsdaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.garlatro.ztdr.platform.provider.MyDBHelper;
import com.garlatro.ztdr.platform.service.UploadGPSSysn;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常驻服务（与Receiver1/Receiver2配对保活）：定时定位并上传（Location/Save），
 * 上传失败的点存入离线库，下次上传成功后补传。
 */
public class Service1 extends Service implements BDLocationListener {

	private static final int SCAN_SPAN = 5 * 60 * 1000;// 定位间隔
	private LocationClient mLocClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(SCAN_SPAN);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
		return START_STICKY;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		GeoPoint gps = UIUtils.BaiduToWGS84(location);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gpslon", gps.getLongitudeE6() / 1E6);
		params.put("gpslat", gps.getLatitudeE6() / 1E6);
		params.put("baidulon", location.getLongitude());
		params.put("baidulat", location.getLatitude());
		params.put("imei", UIUtils.getDeviceId(this)[0]);
		// GET参数不编码，时间里不能有空格
		params.put("adddate", UIUtils.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss"));
		new UploadGPSSysn(this, params, 2).execute();
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	/**
	 * 上传结果：成功时把离线库中的点逐个补传（失败的会再次存入离线库）
	 */
	public void operateBDLocation(boolean uploadOk) {
		if (!uploadOk) {
			return;
		}
		MyDBHelper db = new MyDBHelper(this);
		JSONArray saved = db.getLocationData();
		if (saved.length() == 0) {
			return;
		}
		db.deleteGPS_INFO();
		for (int i = 0; i < saved.length(); i++) {
			JSONObject row = saved.optJSONObject(i);
			HashMap<String, Object> params = new HashMap<String, Object>();
			Iterator<String> keys = row.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, row.opt(key));
			}
			new UploadGPSSysn(this, params, 2).execute();
		}
	}

	@Override
	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
}
