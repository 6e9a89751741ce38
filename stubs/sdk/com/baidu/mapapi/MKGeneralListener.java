// Stand-in for the Baidu map SDK's MKGeneralListener: engine network/key-check callbacks (the stand-in never calls them).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
