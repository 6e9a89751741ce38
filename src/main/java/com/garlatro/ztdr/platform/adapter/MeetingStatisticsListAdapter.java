/*
 * Presents per-organisation statistics from a JSONArray. Each row shows Name, AllNum, Num,
 * NoMeetBrachNum and Percent with a percent sign. getView inflates a new row for every position
 * and fills it by key. setJsonArroy only swaps the backing array and leaves the list refresh to
 * the caller.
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

public class MeetingStatisticsListAdapter extends BaseAdapter {
	Context context;
	JSONArray listData;

	public MeetingStatisticsListAdapter(Context context, JSONArray listData) {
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
			// Prints the exception and returns null for an out-of-range or non-object element.
			jsonObject = this.listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	@Override
	public long getItemId(int position) {
		// Position-based ids change whenever the array changes.
		return position;
	}
	/**
	 * Overwritten on each getView call and read by no other method.
	 */
	private TextView name;
	private TextView partyNum;
	private TextView MeetingNum;
	private TextView MeetingRatio;
	private TextView BranchNum;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//组织生活会 item

		View view = LayoutInflater.from(context).inflate(
				R.layout.base_listview_meeting_statistics_item, null);
		// 获得单个的item
		try {
			JSONObject jsonObject = this.listData.getJSONObject(position);

			//组织名
			name = (TextView) view.findViewById(R.id.name);
			name.setText(jsonObject.optString("Name"));
			partyNum = (TextView) view.findViewById(R.id.partyNum);
			// Counts are shown as optString text, so a missing key leaves the view empty rather
			// than showing 0.
			partyNum.setText(jsonObject.optString("AllNum"));
			MeetingNum = (TextView) view.findViewById(R.id.MeetingNum);
			MeetingNum.setText(jsonObject.optString("Num"));
			BranchNum = (TextView) view.findViewById(R.id.BranchNum);
			BranchNum.setText(jsonObject.optString("NoMeetBrachNum"));
			MeetingRatio = (TextView) view.findViewById(R.id.MeetingRatio);
			// The "%" is always appended: a Percent of "75" shows "75%", and a missing Percent
			// shows just "%".
			MeetingRatio.setText(jsonObject.optString("Percent")+"%");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
