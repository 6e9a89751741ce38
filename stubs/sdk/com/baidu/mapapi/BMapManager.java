// Stand-in for the Baidu map SDK's BMapManager: the map engine; there is no engine to start, so init only succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
