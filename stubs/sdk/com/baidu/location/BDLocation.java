// Stand-in for the Baidu location SDK's BDLocation: one fix (coordinates in the option's coordinate type, radius in metres, direction in degrees).
package com.baidu.location;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mDerect;

	public BDLocation(double latitude, double longitude, float radius, float derect) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mDerect = derect;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public float getDerect() {
		return mDerect;
	}
}
