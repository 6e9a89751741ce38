/*
 * Lists meetings from a JSONArray, one row per JSONObject, showing Title, Name, an attendance
 * figure and AccDate. getView inflates and fills a new row on each call. setJsonArroy only
 * replaces the array, and nothing here calls notifyDataSetChanged, so the caller must refresh the
 * list itself.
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

public class MeetingSituationListAdapter extends BaseAdapter {
	Context context;
	JSONArray listData;

	public MeetingSituationListAdapter(Context context, JSONArray listData) {
		this.context = context;
		this.listData = listData;
	}

	public void setJsonArroy(JSONArray listData) {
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
			// An out-of-range or non-object element prints a stack trace and yields null.
			jsonObject = this.listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable across data changes.
		return position;
	}
	/**
	 * Reassigned on each getView call and read by no other method.
	 */
	private TextView name;
	private TextView PartyBranch;
	private TextView Attendance;
	private TextView mettingtime;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//组织生活会 item

		View view = LayoutInflater.from(context).inflate(
				R.layout.base_listview_meeting_situation_item, null);
		// 获得单个的item
		try {
			JSONObject jsonObject = this.listData.getJSONObject(position);

			name = (TextView) view.findViewById(R.id.name);
			name.setText(jsonObject.optString("Title"));
			PartyBranch = (TextView) view.findViewById(R.id.PartyBranch);
			PartyBranch.setText(jsonObject.optString("Name"));
			Attendance = (TextView) view.findViewById(R.id.Attendance);
			// Num takes precedence over MemNum when both keys are present, and has() checks only
			// presence, so a present but empty Num still wins. With neither key, the view keeps
			// its layout text.
			if(jsonObject.has("Num")){
				Attendance.setText(jsonObject.optString("Num"));
			}else if(jsonObject.has("MemNum")){
				Attendance.setText(jsonObject.optString("MemNum"));
			}
			mettingtime = (TextView) view.findViewById(R.id.mettingtime);
			// AccDate is shown exactly as received, without reformatting.
			mettingtime.setText(jsonObject.optString("AccDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
