// Stand-in for the Baidu map SDK's MapController: keeps the centre, zoom and click switch of a MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	GeoPoint mCenter;
	float mZoom;
	boolean mClickEnabled;

	public void animateTo(GeoPoint point) {
		mCenter = point;
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	public void setZoom(float zoom) {
		mZoom = zoom;
	}

	public void enableClick(boolean enabled) {
		mClickEnabled = enabled;
	}
}
