/*
 * Binds a JSON array of per-person task assignments to list rows, each showing the person's name
 * and labelled issue date, handling status and handling date. Every getView call inflates a new
 * row and reads fields with optString, which gives an empty string for absent keys. setListSource
 * replaces the array.
 */
package com.garlatro.ztdr.platform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskPersonListAdapter extends BaseAdapter {
	BaseActivity context;
	JSONArray listData;
	/**
	 * Reassigned on each getView call, so these hold only the views of the last row built.
	 */
	private TextView AddDate, IsRead,PerName,ReadDate;

	public TaskPersonListAdapter(BaseActivity context, JSONArray jsonArray) {
		this.context = context;
		this.listData = jsonArray;
	}

	@Override
	public int getCount() {
		return listData.length();
	}

	public void setListSource(JSONArray jsonArray) {
		this.listData = jsonArray;
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// A JSONException here, from an absent or non-object element, is printed and null is
			// returned.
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
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_worklog_persontask_items, null);
		JSONObject jsonObject = listData.optJSONObject(position);
		IsRead = (TextView) view.findViewById(R.id.IsRead);
		PerName = (TextView) view.findViewById(R.id.PerName);
		ReadDate = (TextView) view.findViewById(R.id.ReadDate);
		AddDate = (TextView) view.findViewById(R.id.AddDate);
		// Each prefix is a fixed Chinese label, and the raw field value follows it unformatted.
		AddDate.setText("下达日期:" + jsonObject.optString("AddDate"));
		IsRead.setText("处理情况:" + jsonObject.optString("Completion"));
		ReadDate.setText("处理日期:" + jsonObject.optString("ComDate"));
		PerName.setText(jsonObject.optString("PerName"));

		return view;
	}

}
