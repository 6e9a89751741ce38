/*
 * Lists leave requests from a JSON array, one row per element showing the leave date, the
 * TakePersName value, the reason and the requester's name. initListDateSource swaps in a new array
 * for getCount, getItem and getView to read, and the caller refreshes the list afterwards.
 */
package com.garlatro.ztdr.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveCheckListAdapter extends BaseAdapter {
	/*
	 * 成员变量
	 */
	JSONArray listData;// 列表数据源
	Context context;// 上下文
	// 以下是列表项控件
	private TextView createTime;// 创建时间
	private TextView TakePersName;
	private TextView content;// 请假事由
	private TextView source;// 请假人
	private TextView checkNum;

	public LeaveCheckListAdapter(Context context, JSONArray listData) {
		super();
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {

		return listData.length();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 * 
	 * 获取列表项内容
	 */
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// Returns null rather than throwing for an out-of-range position or a non-object
			// element.
			jsonObject = listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * 更新列表数据源
	 * 
	 * @param jsonArray
	 * 
	 */
	public void initListDateSource(JSONArray jsonArray) {
		this.listData = jsonArray;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 * 
	 * 列表项控件生成器
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and fills it from the element at this position.
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_leave_check_item, null);
		try {
			JSONObject jsonObject = listData.getJSONObject(position);

			// ---------------------------开始填数据---------------------------//
			// 创建时间
			createTime = (TextView) view.findViewById(R.id.weibo_item_createTime);
			// All four values come from optString, so a missing key shows as empty text rather
			// than failing the row.
			createTime.setText(jsonObject.optString("LeaveDate"));
			TakePersName = (TextView) view.findViewById(R.id.TakePersName);
			TakePersName.setText(jsonObject.optString("TakePersName"));
			// 请假事由
			content = (TextView) view.findViewById(R.id.weibo_item_content);
			content.setText(jsonObject.optString("ReasonContent"));
			// 请假人
			source = (TextView) view.findViewById(R.id.weibo_item_name);
			source.setText(jsonObject.optString("PersName"));

		} catch (JSONException e) {
			// Only reading the element can throw here; when it does, the unfilled row is still
			// returned.
			e.printStackTrace();
		}
		return view;
	}

}
