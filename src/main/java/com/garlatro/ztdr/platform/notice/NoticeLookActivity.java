/*
 * Shows one notice in detail. onCreate reads the notice ID from the launching intent, binds the
 * views and sends a SyncTask request for that ID. The initNoticeSource(JSONObject) overload fills
 * the title, sender, date, content and recipients from a response's "model" object. It also loads
 * the "files" array into the attachment list, hiding the attachment area when there are none. The
 * views bound in initView must exist before that overload runs.
 */
package com.garlatro.ztdr.platform.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.SimpleAnnexListAdapter;
import com.garlatro.ztdr.platform.baselist.ScrollListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeLookActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds the latest "model" object and is replaced on each call of the JSON overload.
	 */
	private JSONObject noticeJSONObject;

	private TextView Title;
	private TextView Content;
	private TextView AddUser;
	private TextView AddTime;
	private TextView ReceverNames;
	public ScrollListView notice_Annex_List;
	private SimpleAnnexListAdapter annexListAdapter;

	/**
	 * Notice id sent as "id". It stays 0 when the intent has no "ID" extra.
	 */
	private int ID=0;
	private String TitleName="";

	private EditText Comment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_look);

		Bundle bundle=getIntent().getExtras();
		if (bundle.containsKey("ID")) {
			ID=bundle.getInt("ID");
		}

		// initView runs before the request is sent, so the text views and the adapter exist when
		// the response is shown.
		initView();
		initNoticeSource();

	}

	private void initView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);

		ivTitleName.setText("通知公告");
		Title = (TextView) findViewById(R.id.Title);
		Content = (TextView) findViewById(R.id.Content);
		AddUser = (TextView) findViewById(R.id.AddUser);
		AddTime = (TextView) findViewById(R.id.AddTime);
		ReceverNames=(TextView) findViewById(R.id.ReceverNames);

		notice_Annex_List = (ScrollListView) findViewById(R.id.notice_Annex_List);
		// The adapter starts with an empty array, and the JSON overload swaps in the files later.
		// The 2 is passed to the adapter as given.
		annexListAdapter=new SimpleAnnexListAdapter(NoticeLookActivity.this, new JSONArray(),2);
		notice_Annex_List.setAdapter(annexListAdapter);

	}

	private void initNoticeSource() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", ID);
		params.put("srouce", 1);
		// Sends "id" and the key "srouce" with value 1 to the GetInfo path. The values 0 and 71
		// are passed to SyncTask unchanged.
		new SyncTask(this, 0, params, "api/Message/GetInfo/", 71).execute();

	}
	public void initNoticeSource(JSONObject json){
		JSONArray jsonArray = null;
		try {
			noticeJSONObject = json.optJSONObject("model");
			// A response without a "model" object leaves every view unchanged.
			if(noticeJSONObject!=null){
				JSONObject noticeMessage = noticeJSONObject.optJSONObject("Message");
				AddTime.setText("发送日期："+noticeJSONObject.optString("FormatAddDate"));
				Title.setText(noticeMessage.optString("Title"));
				AddUser.setText("发件人："+noticeMessage.optString("SendName"));
				Content.setText(noticeMessage.optString("Content"));
				// optString returns an empty string for a missing key. So a missing or empty
				// recipient list shows the fixed fallback text.
				if(noticeJSONObject.optString("ReceverNames")!=null && noticeJSONObject.optString("ReceverNames").length()>0){
					ReceverNames.setText("收件人："+noticeJSONObject.optString("ReceverNames"));
				}else {
					ReceverNames.setText("收件人：全部人员");
				}

				if(json.has("files")){
					// "files" is read back as text and parsed again. Text that is not a JSON array
					// throws JSONException, which is caught below; the text fields are already set
					// by then and the attachment area stays as it was.
					jsonArray = new JSONArray(json.optString("files"));
					if(jsonArray!= null && jsonArray.length()>0){
						findViewById(R.id.annex_layout).setVisibility(View.VISIBLE);
						annexListAdapter.setJsonArray(jsonArray);
						annexListAdapter.notifyDataSetChanged();
					}else {
						findViewById(R.id.annex_layout).setVisibility(View.GONE);
					}
				}else {
					findViewById(R.id.annex_layout).setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// No view id is handled here, so every click reaches default.
		switch (v.getId()) {
		default:
			break;
		}
	}

}
