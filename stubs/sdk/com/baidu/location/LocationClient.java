// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager; its last known or next fix goes to the listeners as a BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	private LocationManager mManager;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		stop();
		Location last = null;
		try {
			for (String provider : mManager.getProviders(true)) {
				if (!mOption.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				Location l = mManager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
				mManager.requestLocationUpdates(provider, mOption.scanSpan, 0, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// 未授予定位权限：没有定位结果
			return;
		}
		mStarted = true;
		if (last != null) {
			final Location fix = last;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onLocationChanged(fix);
				}
			});
		}
	}

	public void stop() {
		mStarted = false;
		mManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (!mStarted) {
			return;
		}
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		// Only "bd09ll" is converted. With any other type, including the default "gcj02", the
		// Android fix's WGS84 coordinates are passed on unchanged, whereas Baidu's SDK returns
		// them in the GCJ-02 system requested.
		if ("bd09ll".equals(mOption.coorType)) {
			// WGS84 -> GCJ-02 -> BD-09
			double dLat = transformLat(lon - 105.0, lat - 35.0);
			double dLon = transformLon(lon - 105.0, lat - 35.0);
			double radLat = lat / 180.0 * Math.PI;
			double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
			double sqrtMagic = Math.sqrt(magic);
			double gLat = lat + dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
			double gLon = lon + dLon * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
			double xPi = Math.PI * 3000.0 / 180.0;
			double z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
			double theta = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * xPi);
			lon = z * Math.cos(theta) + 0.0065;
			lat = z * Math.sin(theta) + 0.006;
		}
		BDLocation bd = new BDLocation(lat, lon, location.getAccuracy(), location.getBearing());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bd);
		}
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

	private static double transformLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double transformLon(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}
}
