/*
 * Process-wide singleton over a private SharedPreferences file named "sketchpad" that holds
 * integer settings for the sketch pad. The first getInstance call creates the store from the
 * application context, so no Activity is retained.
 */
package com.garlatro.ztdr.platform.sign.view.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 签名画板的设置（如 "color"、"pensize"），存在 SharedPreferences 里。
 */
public class XmlDB {

	private static final String PREFS_NAME = "sketchpad";
	private static XmlDB instance = null;
	private SharedPreferences prefs;

	private XmlDB(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized XmlDB getInstance(Context context) {
		if (instance == null) {
			instance = new XmlDB(context);
		}
		return instance;
	}

	public int getKeyIntValue(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void saveKey(String key, int value) {
		// commit writes synchronously, blocking the caller until the file is written.
		prefs.edit().putInt(key, value).commit();
	}
}
