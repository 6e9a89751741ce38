/*
 * Lists themes as newly inflated rows, each showing a title, the adding department and the value
 * of "Num". setJsonArroy swaps the backing array. If an element is not an object, the exception is
 * printed and that row keeps the layout's default text.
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

public class ThemeRegulationListAdapter extends BaseAdapter {

	Context context;
	JSONArray listData;
	/**
	 * Rebound on every getView call, so these refer only to the most recent row.
	 */
	private TextView name, DeptName, num;

	public ThemeRegulationListAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.listData = jsonArray;
	}

	public void setJsonArroy(JSONArray jsonArray) {
		this.listData = jsonArray;
	}

	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// Returns null after printing the exception when the element is absent or not an
			// object.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_theme_regulation_situation_item, null);
		try {
			JSONObject jsonObject = listData.getJSONObject(position);
			name = (TextView) view.findViewById(R.id.name);
			name.setText(jsonObject.optString("Title"));
			DeptName = (TextView) view.findViewById(R.id.DeptName);
			DeptName.setText(jsonObject.optString("AddDeptName"));
			num = (TextView) view.findViewById(R.id.num);
			// optString renders a numeric "Num" as its text form and a missing key as an empty
			// string.
			num.setText(jsonObject.optString("Num"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
