/*
 * Converts degrees of latitude and longitude to a GeoPoint in integer microdegrees.
 */
package com.garlatro.ztdr.platform.util;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapUtils {
	public static GeoPoint getGeoPoint(double lat, double lon) {
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}
}
