/*
 * Keeps an offline store of GPS fixes in one gps_info table. saveRegion turns one JSON fix into a
 * row, getLocationData reads every row back into a JSON array, and deleteGPS_INFO empties the
 * table. Each opens the shared db handle through openDB and closes it afterwards, so no connection
 * is held between calls.
 */
package com.garlatro.ztdr.platform.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDBHelper extends SQLiteOpenHelper {

	// 数据库名常量
	private final static String DATABASE_NAME = "beer.db";

	public final static String GPS_INFO = "gps_info";

	// 列的名称
	public final static String S_ID = "id";
	public final static String GPSLON = "gpslon";
	public final static String GPSLAT = "gpslat";
	public final static String BAIDULON = "baidulon";
	public final static String BAIDULAT = "baidulat";
	public final static String IMEI = "imei";
	public final static String ADDDATE = "adddate";
	public final static String TB_DELETE = "DROP TABLE IF EXISTS ";

	private final static String SQL_GPS_INFO = "CREATE TABLE " + GPS_INFO
			+ " (id integer primary key autoincrement, "
			+ " gpslon double, gpslat double, baidulon double, baidulat double, "
			+ "imei varchar(32),adddate varchar(32));";


	SQLiteDatabase db;

	public MyDBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_GPS_INFO);
	}

	/**
	 * 打开数据库
	 */
	void openDB() {
		try {
			// An earlier call's close leaves a closed handle, which is replaced here. If the
			// writable open throws, a read-only handle is taken instead.
			if (db == null || !db.isOpen()) {
				db = getWritableDatabase();
			}
		} catch (SQLiteException ex) {
			db = getReadableDatabase();
		}
	}

	public void saveRegion(JSONObject obj) {
		if (obj != null) {
			openDB();
			try {
				ContentValues gpsValues = new ContentValues();
				// A missing key gives an empty string from optString and NaN from optDouble, so a
				// fix with no coordinates is still stored.
				gpsValues.put(ADDDATE, obj.optString(ADDDATE));
				gpsValues.put(IMEI, obj.optString(IMEI));

				gpsValues.put(GPSLON, obj.optDouble(GPSLON));
				gpsValues.put(GPSLAT, obj.optDouble(GPSLAT));
				gpsValues.put(BAIDULON, obj.optDouble(BAIDULON));
				gpsValues.put(BAIDULAT, obj.optDouble(BAIDULAT));
				// The id null-column hint only applies to empty values, and six columns are always
				// set here.
				db.insert(GPS_INFO, S_ID, gpsValues);

				Log.e("", "已存储至离线数据库");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	public Cursor queryAll(String full_table_name) {
		openDB();
		// The cursor comes back already on its first row, and the caller must close both it and
		// the db handle.
		Cursor cursor = db.query(full_table_name, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public void deleteGPS_INFO() {
		openDB();
		db.delete(GPS_INFO, null, null);
		close();
	}

	public JSONArray getLocationData() {
		Cursor cursor = null;
		JSONArray json_list = new JSONArray();
		try {
			cursor = queryAll(GPS_INFO);
			if (cursor != null) {
				// queryAll already moved to the first row; rewind so the loop reads it too
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					JSONObject json = new JSONObject();
					double lon = cursor.getDouble(cursor.getColumnIndex(GPSLON));
					double lat = cursor.getDouble(cursor.getColumnIndex(GPSLAT));
					double bdlon = cursor.getDouble(cursor.getColumnIndex(BAIDULON));
					double bdlat = cursor.getDouble(cursor.getColumnIndex(BAIDULAT));
					String imei = cursor.getString(cursor.getColumnIndex(IMEI));
					String adddate = cursor.getString(cursor.getColumnIndex(ADDDATE));

					json.put(GPSLON, lon);
					json.put(GPSLAT, lat);
					json.put(BAIDULON, bdlon);
					json.put(BAIDULAT, bdlat);
					json.put(IMEI, imei);
					json.put(ADDDATE, adddate);

					json_list.put(json);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Also runs after a JSONException, so the rows read so far are returned and neither
			// the cursor nor the handle stays open.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return json_list;
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version is fixed at 1, so this runs only if that number is raised, and stored fixes
		// are dropped rather than migrated.
		db.execSQL(TB_DELETE + GPS_INFO);
		onCreate(db);
	}

}
