package com.garlatro.ztdr.platform.util;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标（支持 BADGE_COUNT_UPDATE 广播的桌面）
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null || launchIntent.getComponent() == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
		context.sendBroadcast(intent);
	}
}
