/*
 * Adapts a JSON array of objects for a drop-down list, showing one text line per element.
 * initAdapterSource swaps the array that getCount, getItem and getView read, and it does not
 * refresh the list, so the caller must do that afterwards.
 */
package com.garlatro.ztdr.platform.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DropSpinnerListAdapter extends BaseAdapter {

	private Activity myActivity;// 本地变量
	private JSONArray stationArray;

	/**
	 * @param myActivity
	 *            上下文（activity）
	 * @param listData
	 *            请求回来的数据
	 */
	public DropSpinnerListAdapter(Activity myActivity, JSONArray listData) {
		this.myActivity = myActivity;
		this.stationArray = listData;
	}

	@Override
	public int getCount() {
		return stationArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject gives null rather than throwing for an out-of-range position or a
		// non-object element.
		return stationArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void initAdapterSource(JSONArray jsonArray) {
		this.stationArray = jsonArray;
	}

	private TextView tv_text;

	/**
	 * 每条的列表显示布局
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layoutView = LayoutInflater.from(myActivity).inflate(R.layout.system_list_item, null);
		JSONObject jsonObject = stationArray.optJSONObject(position);
		tv_text = (TextView) layoutView.findViewById(R.id.tv_text);
		// Name wins when both keys exist; with neither key the text keeps whatever the layout
		// sets.
		if (jsonObject.has("Name")) {
			tv_text.setText(jsonObject.optString("Name"));
		} else if (jsonObject.has("EName")) {
			tv_text.setText(jsonObject.optString("EName"));
		}
		return layoutView;
	}

}
