// Stand-in for the Baidu map SDK's MyLocationOverlay: the layer holding "my position" (kept, not drawn).
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	LocationData mData;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public boolean enableCompass() {
		// 没有罗盘可画
		return true;
	}
}
