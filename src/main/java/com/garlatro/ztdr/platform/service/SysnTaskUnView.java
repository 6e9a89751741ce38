package com.garlatro.ztdr.platform.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.garlatro.ztdr.platform.conferencereport.ConferencePhotoActivity;
import com.garlatro.ztdr.platform.httpData.HttpPostInterface;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SysnTaskUnView extends AsyncTask<String, Void, Void> {

    private Activity activity;
    private ConferencePhotoActivity conferencePhotoActivity;
    private WebViewActivity webViewActivity;
    private NoticeService noticeService;
    private String apiPath;
    private HashMap<String, Object> params;

    private String sParams = "";
    private JSONObject userdata;
    private static HttpPostInterface agent = null;
    private int HttpType;

    static {
        agent = new HttpPostInterface();
    }

    private int flag;

    public SysnTaskUnView(HashMap<String, Object> params, String apiPath, int flag) {
        this.params = params;
        this.apiPath = apiPath;
        this.flag = flag;
    }

    public SysnTaskUnView(Activity visitActivity, String params, String apiPath, int flag) {
        this.activity = visitActivity;
        this.sParams = params;
        this.apiPath = apiPath;
        this.flag = flag;
    }

    public SysnTaskUnView(Activity visitActivity, HashMap<String, Object> params, String apiPath, int flag) {
        this.activity = visitActivity;
        this.params = params;
        this.apiPath = apiPath;
        this.flag = flag;
    }

    public SysnTaskUnView(ConferencePhotoActivity visitActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
        this.conferencePhotoActivity = visitActivity;
        this.activity = visitActivity;
        this.params = params;
        this.HttpType = HttpType;
        this.apiPath = apiPath;
        this.flag = flag;
    }

    public SysnTaskUnView(NoticeService noticeService, HashMap<String, Object> params,
                          String apiPath, int flag) {
        this.noticeService = noticeService;
        this.params = params;
        this.apiPath = apiPath;
        this.flag = flag;
    }

    public SysnTaskUnView(WebViewActivity visitActivity, HashMap<String, Object> params, String apiPath, int flag) {
        this.activity = visitActivity;
        this.webViewActivity = visitActivity;
        this.params = params;
        this.apiPath = apiPath;
        this.flag = flag;
    }

    @Override
    protected Void doInBackground(String... urls) {
        userdata = agent.loadHttpData(HttpType, activity != null ? activity : noticeService, apiPath, params);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (flag == 1) {

        } else if (flag == 2) {

        } else if (flag == 3) {
            int unDoBumph = userdata.optInt("unDoBumph");
            int unDoTaskCount = userdata.optInt("unDoTaskCount");
            if (unDoBumph > 0 || unDoTaskCount > 0) {
                UIUtils.isPlayed = true;
                if (UIUtils.isPlayed) {
                    UIUtils.playMusic(activity);
                    UIUtils.isPlayed = false;
                }
            }
        } else if (flag == 4) {

        } else if (flag == 31) {
            if (userdata.optInt("Code") == 200) {
                conferencePhotoActivity.initAnnexFiles(userdata.optJSONArray("Data"));
            } else {
                UIUtils.toast(activity, userdata.optString("Msg"));
            }
        } else if (flag == 5) {
            noticeService.initWarningInfo(userdata);
            Log.e("", userdata.toString() + "---------------------");
        } else if (flag == 6) {
            UIUtils.isRequestPoint = true;
        } else if (flag == 7) {

        } else if (flag == 8) {

        } else if (flag == 9) {

        }
    }

}
