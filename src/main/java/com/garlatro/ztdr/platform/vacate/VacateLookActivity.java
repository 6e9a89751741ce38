/*
 * Shows the details of one leave request passed in as JSON text. onCreate parses the "InfoJson"
 * extra into jsonObject, and initView then copies its fields into the labels of
 * activity_leave_look. The audit status code sets both the status text and whether the audit
 * section is shown.
 */
package com.garlatro.ztdr.platform.vacate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VacateLookActivity extends BaseActivity {
	/**
	 *	请假详情
	 */
	private Activity mContext;
	/**
	 * Raw JSON text of the request; it stays empty when the extra is absent.
	 */
	private String InfoJson = "";
	/**
	 * Parsed request that initView reads from, so it must be set before initView runs.
	 */
	private JSONObject jsonObject; 
	private TextView qjgl_addname,			//申请人
					qjgl_leavedate,			//申请日期
					qjgl_begindate,			//开始时间
					qjgl_enddate,			//结束时间
					qjgl_checkdate,			//审核日期
					qjgl_checker,			//审核人
					qjgl_reason,			//请假原因
					qjgl_checkstatus; 		//审核状态
	
	private TextView LeaveType;
	private TextView Leader;
	private TextView Director;
	private TextView Remark;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById lookup depends on it.
		setContentView(R.layout.activity_leave_look);
		Bundle bundle = getIntent().getExtras();
		// A missing key or bad JSON only logs the problem; initView is still called afterwards.
		if(bundle.containsKey("InfoJson")){
			try {
				InfoJson = bundle.getString("InfoJson");
				jsonObject = new JSONObject(InfoJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initView();
	}
	/**
	 * 界面初始化
	 */
	private void initView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VacateLookActivity.this.finish();
					}
				});

		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleName.setText(getString(R.string.home_btn_qjsq));

		common_layout = (LinearLayout) findViewById(R.id.common_layout);
		// Alpha runs from 0 to 255, so 50 leaves the background about one fifth opaque behind the
		// text.
		common_layout.getBackground().setAlpha(50);
		
		out_common_layout = (LinearLayout) findViewById(R.id.audit_info_layout);
		out_common_layout.getBackground().setAlpha(50);
		qjgl_addname = (TextView) findViewById(R.id.qjgl_addname);				//申请人
		qjgl_addname.setText( jsonObject.optString("PerName"));
		
		LeaveType = (TextView) findViewById(R.id.leave_type);				//请假类型
		LeaveType.setText( jsonObject.optString("LType"));
		
		qjgl_leavedate = (TextView) findViewById(R.id.qjgl_leavedate);			//申请日期
		// The application date keeps hours and minutes, while the begin and end dates below show
		// only the day.
		qjgl_leavedate.setText( UIUtils.getDateTimeByFormat(jsonObject.optString("AddDate"),"yyyy-MM-dd HH:mm"));
		
		qjgl_reason = (TextView) findViewById(R.id.qjgl_reason);			//请假原因
		qjgl_reason.setText( jsonObject.optString("Reason"));
		
		qjgl_begindate = (TextView) findViewById(R.id.begin_date);			//开始时间
		qjgl_begindate.setText( UIUtils.getDateTimeByFormat(jsonObject.optString("BeginDate"),"yyyy-MM-dd"));
		
		qjgl_enddate = (TextView) findViewById(R.id.end_date);				//结束时间
		qjgl_enddate.setText( UIUtils.getDateTimeByFormat(jsonObject.optString("EndDate"),"yyyy-MM-dd"));
		
		Leader = (TextView) findViewById(R.id.Leader); //	室主任
		Director = (TextView) findViewById(R.id.Director); //主管副总
		Remark = (TextView) findViewById(R.id.Remark); //备注
		
		// optString returns the text "null" when the field holds JSON null, so the comparison
		// shows such a field as an empty label. A missing key already gives an empty string.
		Leader.setText(!jsonObject.optString("Leader").equals("null") ? jsonObject.optString("Leader"):"");
		Director.setText(!jsonObject.optString("Director").equals("null") ? jsonObject.optString("Director"):"");
		Remark.setText(!jsonObject.optString("Remark").equals("null") ? jsonObject.optString("Remark"):"");
		
		qjgl_checker = (TextView) findViewById(R.id.qjgl_checker);			//审核人
		qjgl_checker.setText( jsonObject.optString("AuditName"));
		
		qjgl_checkdate = (TextView) findViewById(R.id.qjgl_checkdate);		//审核日期
		// The audit date is shown as received, without going through UIUtils.getDateTimeByFormat.
		qjgl_checkdate.setText( jsonObject.optString("AuditDate"));
		
		qjgl_checkstatus = (TextView) findViewById(R.id.qjgl_checkstatus);	//审核结果
		 
		// optInt gives 0 when Audit is missing or not a number, so such a record shows as pending
		// with the audit section hidden. Values other than 0, 1 or 2 leave the status blank and
		// audit_layout as the layout defines it.
		int CheckStatus = jsonObject.optInt("Audit"); 
		String CheckStatusStr="";
		// Only an approved (1) or rejected (2) request shows the audit section; a pending one (0)
		// hides it.
		if(CheckStatus==0){
			CheckStatusStr = "待审核";
			findViewById(R.id.audit_layout).setVisibility(View.GONE);
		}else if(CheckStatus==1){
			CheckStatusStr = "审核通过";
			findViewById(R.id.audit_layout).setVisibility(View.VISIBLE);
		}else if(CheckStatus==2){
			CheckStatusStr = "审核未通过";
			findViewById(R.id.audit_layout).setVisibility(View.VISIBLE);
		} 
		qjgl_checkstatus.setText(CheckStatusStr); 
	}  
}
