/*
 * Binds a JSON array of reports to rows showing the title, the adder's name from "AdderName" and
 * the add date formatted to minutes. Each getView call inflates a fresh row. setListSource swaps
 * the array, and positions serve as item ids.
 */
package com.garlatro.ztdr.platform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportListAdapter extends BaseAdapter {
	BaseActivity context;
	JSONArray listData;
	/**
	 * Shared across rows and reassigned on every getView call.
	 */
	private TextView Title, AddDate, AddUser;
	
	public WorkReportListAdapter(BaseActivity context, JSONArray jsonArray) {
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
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_workreport_items, null);
		// Unlike the getJSONObject used in getItem, optJSONObject returns null instead of throwing
		// for an absent or non-object element.
		JSONObject jsonObject = listData.optJSONObject(position);	
		Title = (TextView) view.findViewById(R.id.Title);
		AddUser = (TextView) view.findViewById(R.id.AddUser);
		AddDate = (TextView) view.findViewById(R.id.AddDate);
		Title.setText(jsonObject.optString("Title"));		
		AddUser.setText(jsonObject.optString("AdderName"));
		// UIUtils reformats the raw "AddDate" string to a pattern that keeps the date down to
		// minutes.
		AddDate.setText(UIUtils.getDateTimeByFormat(jsonObject.optString("AddDate"), "yyyy-MM-dd HH:mm"));
		
		return view;
	}

	 
}
