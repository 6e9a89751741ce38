/*
 * Builds a leave request form and submits it. initView wires the title bar, the two date pickers,
 * the leave type drop list and the substitute person picker. The chosen type code is kept in
 * LTypeCode, and the chosen person's name is kept as the text of the picker view. saveForm reads
 * both back, checks the required fields, packs everything into a map, converts it to JSON,
 * URL-encodes it under the single key "model" and hands it to a SyncTask for "Leave/Save".
 */
package com.garlatro.ztdr.platform.vacate;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.DytyPersonSelectActivity;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class VacateActivity extends BaseActivity implements View.OnClickListener{

	private EditText BeginDate;
	private EditText EndDate;
	private EditText LeaveInfo;
	private EditText Leader;
	private EditText Director;
	private EditText Remark;
	/**
	 * Sent as the LType field on save. It stays empty when no leave types are loaded.
	 */
	private String LTypeCode = "";
	private DropAutoEditText LType;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_vacate_layout);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleName.setText(getString(R.string.home_btn_qjsq));
		
		LeaveInfo = (EditText) findViewById(R.id.LeaveInfo);
		BeginDate = (EditText) findViewById(R.id.begin_date);
		EndDate = (EditText) findViewById(R.id.end_date);
		Leader = (EditText) findViewById(R.id.Leader);
		Director = (EditText) findViewById(R.id.Director);
		Remark = (EditText) findViewById(R.id.Remark);
		
		LType = (DropAutoEditText) findViewById(R.id.vacate_type);
		// The drop list uses the shared UIUtils.LTypeArray. When that array has entries, the first
		// one is preselected: its Name is shown and its ID is stored, so a form saved without
		// touching the list still carries a type code.
		DropSpinnerListAdapter adapter = new DropSpinnerListAdapter(this, UIUtils.LTypeArray);
		LType.setAdapter(this, adapter, 2);
		if(UIUtils.LTypeArray != null && UIUtils.LTypeArray.length() > 0){
			JSONObject jsonObject = UIUtils.LTypeArray.optJSONObject(0);
			LType.setText(jsonObject.optString("Name"));
			LTypeCode = jsonObject.optString("ID");
		}
		BeginDate.setOnTouchListener(new View.OnTouchListener()  {			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The picker opens only on ACTION_DOWN, so one touch opens one dialog rather than
				// one per move or up event. Returning false leaves the event to the EditText's own
				// handling.
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					DateTimePickerActivityDialog  dateTimePicKDialog=new DateTimePickerActivityDialog(mContext);
					dateTimePicKDialog.dateTimePicKDialog(BeginDate,1);
				}
				return false;
			}
		});
		// Works like the begin date: the picker writes into EndDate with the same second argument.
		EndDate.setOnTouchListener(new View.OnTouchListener()  {			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					DateTimePickerActivityDialog  dateTimePicKDialog=new DateTimePickerActivityDialog(mContext);
					dateTimePicKDialog.dateTimePicKDialog(EndDate,1);
				}
				return false;
			}
		});	
		common_layout = (LinearLayout) findViewById(R.id.common_layout);
		
		// Drawable alpha runs from 0 to 255, so 50 leaves the background at about a fifth of full
		// opacity.
		common_layout.getBackground().setAlpha(50);
		
		findViewById(R.id.sign_add).setOnClickListener(this);
		findViewById(R.id.select_notice_recieves).setOnClickListener(this);
	}
	/**
	 * This is the only way to change LTypeCode after initView. A type picked in the drop list
	 * reaches the saved form only if this method is called with its ID.
	 */
	public void requestLTypeCode(String LTypeCode) {
		this.LTypeCode = LTypeCode;
	}

	@Override
	public void onClick(View v) {
		int view_id = v.getId();
		switch(view_id){
		case  R.id.sign_add:
			saveForm();
			break;
			
		case R.id.select_notice_recieves:
			Intent intent = new Intent();
			intent.setClass(this, DytyPersonSelectActivity.class);
			Bundle bundle = new Bundle();
			// The picker's answer comes back to onActivityResult under REUQEST_CODE_PERSON.
			bundle.putInt("Flag", -1);
			intent.putExtras(bundle);
			startActivityForResult(intent, REUQEST_CODE_PERSON);
			break;
			
		default:
			break;
		}		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful result for the person request is handled. Its Name extra becomes the
		// button text, which saveForm later sends as TakePersName.
		super.onActivityResult(requestCode, resultCode, intent);
		// 替班人员
		if (requestCode == REUQEST_CODE_PERSON && resultCode == RESULT_OK) {
			((TextView) findViewById(R.id.select_notice_recieves)).setText(intent.getStringExtra("Name"));
		}
	}

	private void saveForm() {
		
		// The checks run in order and stop at the first failure with one toast: begin date, then
		// end date, then reason. Leader, Director and Remark may be empty and are then sent as
		// empty strings.
		if(BeginDate == null || BeginDate.length() < 1){
			UIUtils.toast(this, R.string.error_begintime);
		}else if(EndDate == null || EndDate.length() < 1){
			UIUtils.toast(this, R.string.error_endtime);
		}else if(LeaveInfo.getText().toString().length() < 1){
			UIUtils.toast(this, R.string.error_leaveinfo);
		}else{
			HashMap<String, Object> form = new HashMap<String, Object>();
			HashMap<String, Object> jsonObject = new HashMap<String, Object>();
			jsonObject.put("BeginDate", BeginDate.getText().toString());
			jsonObject.put("EndDate", EndDate.getText().toString());
			jsonObject.put("LType", LTypeCode);
			// Audit, ID and CID are sent as 0 for every request built here.
			jsonObject.put("Audit", 0);
			jsonObject.put("Reason", LeaveInfo.getText().toString());
			jsonObject.put("Leader", Leader.getText().toString());
			jsonObject.put("Director", Director.getText().toString());
			jsonObject.put("Remark", Remark.getText().toString());
			jsonObject.put("TakePersName", ((TextView) findViewById(R.id.select_notice_recieves)).getText().toString());
			jsonObject.put("ID", 0);
			jsonObject.put("CID", 0);			
			// The person and department fields come from UIUtils getters. AddDate is the device's
			// current time in the given pattern.
			jsonObject.put("PerID", UIUtils.getId());
			jsonObject.put("PerName", UIUtils.getRealName());
			jsonObject.put("DeprID", UIUtils.getUserDeptId());
			jsonObject.put("DeptName", UIUtils.getUserDeptName());
			jsonObject.put("DeptCode", UIUtils.getUserDeptCode());			
			jsonObject.put("AddDate", UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
			// The whole map becomes one JSON string, encoded with the platform default charset by
			// the one-argument URLEncoder.encode. It is the only entry in the posted form.
			form.put("model", URLEncoder.encode(UIUtils.HashMap2JSON(jsonObject).toString()));
			SyncTask syncTask = new SyncTask(this,	form,	"Leave/Save",9);
			syncTask.execute();
		}
	}
}
