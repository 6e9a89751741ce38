package com.garlatro.ztdr.platform.service;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RequestFileDataTask extends AsyncTask<String, Integer, Void> {

	private ProgressDialog mDialog;
	private BaseActivity myActivity = null;
	private String file_Path = null;
	private String url = null;
	private int flag = -1;
	private String download_result = null;

	public RequestFileDataTask(String file_path,String  Url, BaseActivity baseActivity,int flag) {
		this.file_Path=file_path;
		this.url = Url;
		this.myActivity=baseActivity;
		this.flag=flag;
	}

	@Override
	protected Void doInBackground(String... params) {
		requestData();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		if(download_result != null && !download_result.equals("")){
			if(flag == 1){
				UIUtils.updateApk(download_result, myActivity, 1); // 在线更新
				
			}else if(flag == 2){
				UIUtils.updateApk(download_result, myActivity, 2); // 在线更新
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog=new ProgressDialog(myActivity);
		mDialog.setMessage(myActivity.getString(R.string.version));
		mDialog.show();
	}
	
	public void requestData() {
		try {
			HttpResponse response = requestUrl(url + file_Path);
			Log.e("", url + file_Path);
			int stat = response.getStatusLine().getStatusCode();
			Log.d("stat", String.valueOf(stat));
			if (stat == HttpURLConnection.HTTP_OK) {
				download_result = EntityUtils.toString(response.getEntity());
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param url
	 *            地址
	 */
	private HttpResponse requestUrl(String url) throws Exception {
		/* 建立HTTP Get联机 */
		HttpGet request = new HttpGet(url);
		/* 发出HTTP request */
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(request);
		System.gc();
		return response;
	}
}
