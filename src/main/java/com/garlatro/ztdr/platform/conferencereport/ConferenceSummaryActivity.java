/*
 * Lets a user write and save a meeting summary for a theme. onCreate reads the record ID, ThemeID
 * and any existing title and HTML content from the intent, then fills the form. It then asks the
 * server for the theme by ThemeID with request code 121, and initThemeSource shows that theme's
 * title. The Save button in the title bar runs saveForm, which checks the text and then sends the
 * summary with request code 109, together with the current time and the user's department from
 * UIUtils.
 */
package com.garlatro.ztdr.platform.conferencereport;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.HorizontalListView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONObject;

/****
 * 会议总结
 */
public class ConferenceSummaryActivity extends BaseActivity implements View.OnClickListener{
	private EditText Name;
	private EditText Content;

	/**
	 * Set from the "ThemeID" extra. It is used both to look up the theme and to link the saved
	 * summary to it.
	 */
	private int     ThemeID;
	private int     ThemeType;
	
	private String Title     = "";
	private String ContentInfo     = "";
	private EditText ThemeTypeEditText;
	private HorizontalListView AnnexViewList;
	/**
	 * Holds the theme object last passed to initThemeSource, and stays null until then.
	 */
	JSONObject jsonObject = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conference_summary_layout);
		mContext   = this;
		// Each extra is read only when its key is present. A missing key leaves the field as it
		// was: ThemeID stays 0, and Title and ContentInfo stay "".
		if(getIntent()!=null){
			Bundle bundle = getIntent().getExtras();
			if(bundle.containsKey("ID")){
				ID = bundle.getInt("ID");
			}
			if(bundle.containsKey("ThemeID")){
				ThemeID = bundle.getInt("ThemeID");
			}
			if(bundle.containsKey("Title")){
				Title = bundle.getString("Title");
			}
			if(bundle.containsKey("Content")){
				ContentInfo = bundle.getString("Content");
			}
		}
		// initView must run first because initThemeSource writes into ThemeTypeEditText, which is
		// bound here.
		initView();
		requestThemeInfo();

	}

	private void initView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ivTitleName     = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText  = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleName.setText(getString(R.string.hyzj));
		// The plain right-hand title button is hidden. The second one, with its background
		// removed, becomes the text-only Save button.
		ivTitleBtnText.setVisibility(View.GONE);
		ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
		ivTitleBtnText2.setBackgroundResource(0);
		ivTitleBtnText2.setVisibility(View.VISIBLE);
		ivTitleBtnText2.setText(R.string.save);
		ivTitleBtnText2.setTextSize(16);
		ivTitleBtnText2.setOnClickListener(this);
		Name = (EditText)findViewById(R.id.Title);
		Content = (EditText)findViewById(R.id.Content);
		ThemeTypeEditText = (EditText) findViewById(R.id.ThemeType);
		Name.setText(Title);
		// Content arrives as HTML, and fromHtml renders it as styled text. saveForm reads it back
		// with toString, so only the visible text is sent, not the markup.
		Content.setText(Html.fromHtml(ContentInfo));
	}

	/**
	 *显示会议主题
	 * */
	public void initThemeSource(JSONObject jsonObject) {
		// optString gives "" when "Title" is missing, so the field is cleared instead of throwing.
		this.jsonObject = jsonObject;
	 	ThemeTypeEditText.setText(jsonObject.optString("Title"));
	}
	public void requestLTypeCode(int ThemeType) {
		this.ThemeType=ThemeType;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ivTitleBtnRigh_Two:
				saveForm();
		     	break;
			default:
				break;
		}
	}

	/***
	 *保存会议总结
	 * */
	private void saveForm() {
		// The checks run in order and stop at the first failure. The empty-content check comes
		// before the length check so that empty text gets its own message, even though 0 is also
		// below 150.
		if(Name.getText().toString().length()==0){
			UIUtils.toast(ConferenceSummaryActivity.this,R.string.error_theme_title);
			return;
		}
		if(Content.getText().toString().length()==0){
			UIUtils.toast(ConferenceSummaryActivity.this,R.string.error_theme_content);
			return;
		}
		// The length counts characters of the visible text. For example, 149 shows the toast and
		// 150 passes.
		if(Content.getText().toString().length()<150){
			UIUtils.toast(ConferenceSummaryActivity.this,"会议总结内容至少输入150个字");
			return;
		}
		// The three status fields and PartyDepartID are sent as 0 and SignUrl as "". AccDate is
		// the device clock in yyyy-MM-dd HH:mm:ss form.
		HashMap<String,Object> hmParams = new HashMap<String,Object>();

	    hmParams.put("ID",ID);
		hmParams.put("Title",Name.getText().toString());
		hmParams.put("Content",Content.getText().toString());
		hmParams.put("ThemeID",ThemeID);
		hmParams.put("AccDate",UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		hmParams.put("AccDepartID", UIUtils.getUserDeptId());
		hmParams.put("AccDeptCode", UIUtils.getUserDeptCode());
		hmParams.put("AccDeptName", UIUtils.getUserDeptName());
		hmParams.put("Status",0);
		hmParams.put("StepStatus",0);
		hmParams.put("SubStatus",0);
		hmParams.put("SignUrl","");
		hmParams.put("PartyDepartID", 0);
		// Uses request code 109, which differs from the 121 used by the theme lookup.
		new SyncTask(ConferenceSummaryActivity.this,1,hmParams,"api/Theme/AddMeetingReportSummary",109).execute();
	}

	/**
	 * 根据主题ID获取数据
	 */
	private void requestThemeInfo() {
		HashMap<String, Object> hmParams = new HashMap<String, Object>();
		// ThemeID goes into the URL query, so the parameter map stays empty. A ThemeID of 0 is
		// still sent as id=0.
		new SyncTask(this,0, hmParams, "api/Theme/Get?id="+ ThemeID,121).execute();
	}
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void finish() {
		super.finish();
		
	}

}
