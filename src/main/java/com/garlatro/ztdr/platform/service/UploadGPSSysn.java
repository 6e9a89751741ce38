package com.garlatro.ztdr.platform.service;

import android.content.Context;
import android.os.AsyncTask;

import com.garlatro.ztdr.platform.httpData.HttpPostInterface;
import com.garlatro.ztdr.platform.marsdaemon.Service1;
import com.garlatro.ztdr.platform.provider.MyDBHelper;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadGPSSysn extends AsyncTask<String, Void, Void> {
	private Context mContext;
	private JSONObject userdata;
	private HttpPostInterface agent = null;
	private int HttpType;
	private HashMap<String, Object> hmParams;
	private int flag = 0;
	private Service1 service1;
	private GPSService gpsService;
	private GPSService mService;

	public UploadGPSSysn(Context context,
						 HashMap<String, Object> params) {
		this.mContext = context;
		this.hmParams = params;
		agent = new HttpPostInterface();
	}

	public UploadGPSSysn(GPSService gpsService, HashMap<String, Object> hmParams,
	                     int flag) {
		this.mService = gpsService;
		this.mContext = gpsService;
		this.hmParams = hmParams;
		this.flag = flag;
		agent = new HttpPostInterface();
	}

	public UploadGPSSysn(Service1 service1, HashMap<String, Object> hmParams,
	                     int flag) {
		this.service1 = service1;
		this.mContext = service1;
		this.hmParams = hmParams;
		this.flag = flag;
		agent = new HttpPostInterface();
	}

	public UploadGPSSysn(GPSService gpsService, HashMap<String, Object> hmParams) {
		this.gpsService  = gpsService;
		this.mContext = gpsService;
		this.hmParams = hmParams;
		agent = new HttpPostInterface();
	}

	@Override
	protected Void doInBackground(String... arg0) {
		userdata = agent.loadHttpData(HttpType, mContext, "Location/Save",
				hmParams);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (flag == 1) {
			if (userdata.optInt("Code") != 200) {
				try {
					MyDBHelper db = new MyDBHelper(mContext);
					@SuppressWarnings("deprecation")
					JSONObject jsonObject = new JSONObject(UIUtils
							.HashMap2JSON(hmParams).toString());
					db.saveRegion(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mService.finishService();
		} else if (flag == 2) {
			if (userdata.optInt("Code") == 200) {
				service1.operateBDLocation(true);
			} else {
				try {
					MyDBHelper db = new MyDBHelper(mContext);
					@SuppressWarnings("deprecation")
					JSONObject jsonObject = new JSONObject(UIUtils
							.HashMap2JSON(hmParams).toString());
					db.saveRegion(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					service1.operateBDLocation(false);
				}
			}
		}

	}
}
