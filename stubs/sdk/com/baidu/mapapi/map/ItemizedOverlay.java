// Stand-in for the Baidu map SDK's ItemizedOverlay: a layer of markers sharing one drawable; taps come in through onTap.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	protected Drawable mMarker;
	protected MapView mMapView;
	private ArrayList<T> mItems = new ArrayList<T>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		mMarker = marker;
		mMapView = mapView;
	}

	public T getItem(int index) {
		return mItems.get(index);
	}

	public boolean removeAll() {
		mItems.clear();
		return true;
	}

	// 点击第index个标注
	protected boolean onTap(int index) {
		return false;
	}

	// 点击地图
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
