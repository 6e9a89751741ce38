/*
 * Lists organisations from a JSONArray. Each row shows Name, MemberNum, MeetingNum, Percent
 * followed by "%", and Description. getView builds a new row per call by inflating the layout and
 * copying those keys as text. setJsonArroy replaces the array and leaves notifying the list to the
 * caller.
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

/**
 * 未开组生活会的组织列表
 */
public class NoMeetBracnchListAdapter extends BaseAdapter {
	Context context;
	JSONArray listData;

	public NoMeetBracnchListAdapter(Context context, JSONArray listData) {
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
			// Returns null after printing the trace when the position is out of range or not an
			// object.
			jsonObject = this.listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	@Override
	public long getItemId(int position) {
		// Ids track positions, not the records themselves.
		return position;
	}
	/**
	 * Reassigned on every getView call and read by no other method.
	 */
	private TextView name;
	private TextView partyNum;
	private TextView MeetingNum;
	private TextView MeetingRatio;
	private TextView content;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//组织生活会 item

		View view = LayoutInflater.from(context).inflate(
				R.layout.base_listview_no_meet_bracnch_item, null);
		// 获得单个的item
		try {
			JSONObject jsonObject = this.listData.getJSONObject(position);

			//组织名
			name = (TextView) view.findViewById(R.id.name);
			name.setText(jsonObject.optString("Name"));
			partyNum = (TextView) view.findViewById(R.id.partyNum);
			// Missing keys come through optString as empty text.
			partyNum.setText(jsonObject.optString("MemberNum"));
			MeetingNum = (TextView) view.findViewById(R.id.MeetingNum);
			MeetingNum.setText(jsonObject.optString("MeetingNum"));
			MeetingRatio = (TextView) view.findViewById(R.id.MeetingRatio);
			// The "%" is unconditional: "40" becomes "40%", and a missing Percent leaves only "%".
			MeetingRatio.setText(jsonObject.optString("Percent")+"%");
			content = (TextView) view.findViewById(R.id.content);
			content.setText(jsonObject.optString("Description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
