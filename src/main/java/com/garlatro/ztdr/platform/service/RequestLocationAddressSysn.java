package com.garlatro.ztdr.platform.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.garlatro.ztdr.platform.httpData.HttpPostInterface;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.FragmentActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RequestLocationAddressSysn extends AsyncTask<String, Void, Void> {

	private BaseActivity baseActivity;
	private FragmentActivity fragmentActivity;
	private Activity activity;
	private String apiPath;
	private HashMap<String,Object> params;
	private JSONObject userdata;
	private static HttpPostInterface agent = null;
	private int HttpType;
	static {
		agent = new HttpPostInterface();
	}
	private int flag;
	
	public RequestLocationAddressSysn(BaseActivity visitActivity, HashMap<String,Object> params, String apiPath,int flag){
		this.baseActivity=visitActivity;
		this.activity = visitActivity;
		this.params=params;
		this.apiPath= apiPath;
		this.flag = flag;
	}
	
	public RequestLocationAddressSysn(FragmentActivity fragmentActivity, HashMap<String,Object> params, String apiPath,int flag){
		this.fragmentActivity=fragmentActivity;
		this.activity = fragmentActivity.getActivity();
		this.params=params;
		this.apiPath= apiPath;
		this.flag = flag;
	}

	@Override
	protected Void doInBackground(String... urls) {
		userdata = agent.loadHttpData(HttpType, activity, apiPath, params);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(flag == 1){
			if(userdata.has("Code")){
				if(userdata.optInt("Code") == 200){
					baseActivity.setAddress(userdata.optString("Data"));
				}else{
					UIUtils.toast(baseActivity,userdata.optString("Msg"));
					baseActivity.setAddress("地理位置解析失败");
				}
			}
		}else if(flag == 2){
			if(userdata.has("Code")){
				if(userdata.optInt("Code") == 200){
					fragmentActivity.setAddress(userdata.optString("Data"));
				}else{
					UIUtils.toast(activity,userdata.optString("Msg"));
					fragmentActivity.setAddress("地理位置解析失败");
				}
			}
		}
	}

}
