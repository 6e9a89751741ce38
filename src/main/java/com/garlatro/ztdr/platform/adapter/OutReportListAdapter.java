/*
 * Shows trip-report rows from a JSONArray with the person's name, the begin and end dates, the
 * department and the reason. getView inflates a new row on each call, dims its background and
 * fills the views by key. The dates are passed through UIUtils with the yyyy-MM-dd pattern. A JSON
 * lookup failure returns the row with only the views set before the error.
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
 *出差
 */
public class OutReportListAdapter extends BaseAdapter {
	Context context;
	JSONArray listData;

	public OutReportListAdapter(Context context, JSONArray listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// Requires a non-null array.
		return listData.length();
	}
	
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// Out-of-range or non-object elements give null after the trace is printed.
			jsonObject = this.listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are added or removed.
		return position;
	}

	/**
	 * Reassigned on each getView call and read by no other method.
	 */
	LinearLayout base_listview_visitsign_layout;
	private TextView PerName;
	private TextView content;
	private ImageView checkNum;
	private TextView BeginDate;
	private TextView EndDate;
	private TextView DeptName;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.base_listview_outreport_item, null);
		// 获得单个的item
		try {
			JSONObject jsonObject = this.listData.getJSONObject(position);

			base_listview_visitsign_layout = (LinearLayout) view.findViewById(R.id.base_listview_visitsign_layout);
			// Alpha 50 out of the 0–255 range leaves the background about 20% opaque.
			base_listview_visitsign_layout.getBackground().setAlpha(50);// 0~255透明度值
			PerName = (TextView) view.findViewById(R.id.PerName);
			PerName.setText(jsonObject.optString("PerName"));
			//开始时间				
			BeginDate = (TextView) view.findViewById(R.id.BeginDate);
			// Begin and end dates go into separate views, each passed to UIUtils with the same
			// yyyy-MM-dd pattern.
			BeginDate.setText(UIUtils.getDateTimeByFormat(
					jsonObject.optString("BeginDate"), "yyyy-MM-dd"));//日期
			//结束时间				
			EndDate = (TextView) view.findViewById(R.id.EndDate);
			EndDate.setText(UIUtils.getDateTimeByFormat(
					jsonObject.optString("EndDate"), "yyyy-MM-dd"));//日期
			//部门				
			DeptName = (TextView) view.findViewById(R.id.DeptName);
			// DeptName is copied as received, and a missing key gives empty text.
			DeptName.setText(jsonObject.optString("DeptName"));
			 
			// 内容
			content = (TextView) view.findViewById(R.id.weibo_item_content);
			// A missing Reason leaves the content view empty.
			content.setText(jsonObject.optString("Reason"));//事由
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
	

}
