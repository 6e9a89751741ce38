// Stand-in for the Baidu location SDK's LocationClientOption: GPS switch, coordinate type and update interval.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType = "gcj02";
	int scanSpan;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}
}
