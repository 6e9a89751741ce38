package com.garlatro.ztdr.platform.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.provider.MecDatabase;
import com.garlatro.ztdr.platform.tablet.AppHomePageActivity;
import com.garlatro.ztdr.platform.util.ActivityManager;
import com.garlatro.ztdr.platform.util.BadgeUtil;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class NoticeService extends Service {
    public static final String SERVICE_NAME = "com.garlatro.ztdr.platform.service.NoticeService";
	protected SharedPreferences preferences;
    protected final String global_variable = "global_variable";

	Intent notificationIntent;

	ActivityManager activityManager;
    public SQLiteDatabase db = null;
    public MecDatabase helper = null;


    public NoticeService() {
        super();
    }
    
    @Override
	public void onCreate() {
		preferences = getSharedPreferences(global_variable, MODE_PRIVATE);
		if(UIUtils.isNetworkAvailable(getApplicationContext())){
            HashMap<String, Object> hmParams = new HashMap<String, Object>();
            hmParams.put("UserId", preferences.getInt("UserId", 0));
            new SysnTaskUnView(this, hmParams, "api/Message/GetWarningInfo", 5).execute();
        }else{
			getApplicationContext().stopService(new Intent().setClassName(this, SERVICE_NAME));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void initWarningInfo(JSONObject jsonObject) {
		if (jsonObject.optBoolean("tz")) { // 通知
			String noticeString = "你有新的通知需要查看";
			AddNewNoticeNotification("新通知", noticeString, 1);
			BadgeUtil.setBadgeCount(getApplicationContext(), 1);
		}
		getApplicationContext().stopService(new Intent().setClassName(this, SERVICE_NAME));
	}

	@SuppressWarnings("deprecation")
	public void AddNewNoticeNotification(String title, String text,int id) {
		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.app;
		CharSequence tickerText = getString(R.string.app_name);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults |= Notification.DEFAULT_SOUND ;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS ;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 定义消息点击打开应用
		Intent notificationIntent = new Intent(this, AppHomePageActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("Source", -1);
		notificationIntent.putExtras(bundle);
		notificationIntent
				.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(getApplicationContext(), title, text,
				contentIntent);
		mNotificationManager.notify(id, notification);
	}

    public int queryPageBaseId(String key) {
        if(helper == null){
            helper = new MecDatabase(getApplicationContext());
            db = helper.getWritableDatabase();
        }
        int id = -1;
        Cursor query = db.query("pagebase", new String[]{"pagebase_id", "pagebase_name"}, "pagebase_tag = ? ", new String[]{key}, null, null, null, null);
        while (query.moveToNext()){
            id = query.getInt(0);
        }
        query.close();
        return id;
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		 Log.e("notice.service", "!!!!!!!!!!!!!notice service shutdown");
	}
}
