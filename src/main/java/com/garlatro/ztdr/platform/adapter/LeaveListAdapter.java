/*
 * Shows leave requests held in a JSONArray as list rows, one JSONObject per row. getCount and
 * getItem read the array directly. getView inflates a new row on each call and fills in the
 * person's name, a formatted begin–end date range, the reason, an audit-status icon and, for
 * audited rows, the auditor's name. Missing keys become empty text through optString and 0 through
 * optInt.
 */
package com.garlatro.ztdr.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请休假
 */
public class LeaveListAdapter extends BaseAdapter {
	Context context;
	JSONArray listData;

	public LeaveListAdapter(Context context, JSONArray listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// Requires a non-null array, and the row count follows its current length.
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// Throws when the position is out of range or the element is not an object; the stack
			// trace is printed and null is returned.
			jsonObject = this.listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * These view fields are reassigned on every getView call, and no other method reads them.
	 */
	LinearLayout base_listview_visitsign_layout;
	private TextView createTime;
	private TextView content;
	private ImageView checkNum;
	private TextView source;
	private TextView TakePersName;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.base_listview_leave_item, null);
		// 获得单个的item
		try {
			JSONObject jsonObject = this.listData.getJSONObject(position);

			base_listview_visitsign_layout = (LinearLayout) view.findViewById(R.id.base_listview_visitsign_layout);
			// Alpha 50 out of 255 makes the background about 20% opaque.
			base_listview_visitsign_layout.getBackground().setAlpha(50);// 0~255透明度值
			createTime = (TextView) view.findViewById(R.id.weibo_item_createTime);
			createTime.setText(jsonObject.optString("PerName"));//名称
			
			TakePersName = (TextView) view.findViewById(R.id.TakePersName);
			// The text is the formatted BeginDate, then the literal " ---- ", then the formatted
			// EndDate; both dates pass through UIUtils with the yyyy-MM-dd pattern.
			TakePersName.setText(UIUtils.getDateTimeByFormat(
					jsonObject.optString("BeginDate"), "yyyy-MM-dd")+" ---- "+
				UIUtils.getDateTimeByFormat(
						jsonObject.optString("EndDate"), "yyyy-MM-dd"));//日期
			 
			// 内容
			content = (TextView) view.findViewById(R.id.weibo_item_content);
			content.setText(jsonObject.optString("Reason"));//事由
			// 审核状态
			int CheckStatus = jsonObject.optInt("Audit");
			checkNum = (ImageView) view.findViewById(R.id.weibo_item_commentPic);
			// optInt yields 0 when Audit is missing or not numeric, so such rows show the
			// unchecked icon; any value other than 0, 1 or 2 keeps the image the layout declares.
			if(CheckStatus==0){
				checkNum.setImageResource(R.drawable.un_checked);
			}else if(CheckStatus==1){
				checkNum.setImageResource(R.drawable.agree);
			}else if(CheckStatus==2){
				checkNum.setImageResource(R.drawable.refuse);
			}
			// 审核人
			source = (TextView) view.findViewById(R.id.weibo_item_source);
			String checkPerson = "审核人";
			// The auditor line is set only for audited rows whose AuditName is non-blank after
			// trimming, otherwise the view keeps its layout text. For example, Audit 2 with
			// AuditName "A" gives "审核人：A".
			if(CheckStatus!=0){
				if(jsonObject.optString("AuditName").trim().length()>0){
						checkPerson += "："+jsonObject.optString("AuditName");
						source.setText( checkPerson);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
	

}
