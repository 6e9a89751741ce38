/*
 * Tests that logging in starts GPSService and that a simulated fix is uploaded to the server's
 * locations table for the user. After the Uuid preference is emptied, a second fix must stay in
 * the local database read through MyDBHelper. fix creates and starts the service from the log-in's
 * intent, then feeds a GPS location through the shadow LocationManager.
 */
package com.garlatro.ztdr.platform.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.provider.MyDBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The location upload started by the home page: a fix goes to Location/Save, a refused one stays in gps_info. */
public class GPSServiceTest extends AppTestBase {

	private static void fix(Intent start, double lat, double lon) {
		// The service is created and started before the location is simulated.
		Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix is stamped with the current time.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	@Test
	public void fixIsUploadedForTheUserAndKeptWhenRefused() throws Exception {
		Activity home = login("bumen", "Depart2024");
		Intent start = shadowOf(home).getNextStartedService();
		assertEquals(GPSService.class.getName(), start.getComponent().getClassName());
		fix(start, 39.915, 116.404);
		waitFor(() -> {
			for (JSONObject row : server.rows("locations")) {
				// UserId 2 is the bumen account, and gpslat is compared as the string "39.915".
				if (row.getInt("UserId") == 2 && row.getString("gpslat").equals("39.915")) {
					return true;
				}
			}
			return false;
		});

		// 未登录时服务器拒绝：位置留在本地
		RuntimeEnvironment.getApplication().getSharedPreferences("global_variable", Context.MODE_PRIVATE).edit().putString("Uuid", "").commit();
		fix(start, 31.23, 121.47);
		// The refused fix must show up among the locally stored locations.
		waitFor(() -> new MyDBHelper(home).getLocationData().toString().contains("31.23"));
	}
}
