/*
 * Shows branch statistics from a JSONArray. Each row takes one JSON object and fills in its
 * department name, member count, meeting count and meeting percentage. The array can be replaced
 * with setJsonArroy, and getItem and getView read it by position.
 */
package com.garlatro.ztdr.platform.adapter;

import android.annotation.SuppressLint;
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

public class BranchInfoListAdapter extends BaseAdapter {
	Context context;
	JSONArray listData;
    /**
     * These view fields are reassigned on every getView, so they hold only the last row's views.
     */
    private TextView name;
    private TextView partyNum;
    private TextView MeetingNum;
    private TextView MeetingRatio;
	
	public BranchInfoListAdapter(Context context,JSONArray listData) {
		this.context = context;
		this.listData = listData;
	}
	
	public void setJsonArroy(JSONArray listData){
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// listData must be set and non-null before the list is shown.
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// If the element at this position is not a JSON object, getJSONObject throws, the
			// exception is caught and getItem returns null.
			jsonObject =  listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_branch_info_item, null);
		JSONObject jsonObject = null;
		try {
			jsonObject =  listData.getJSONObject(position);
			name = (TextView) view.findViewById(R.id.name);
			// optString gives "" for a missing key, so a missing field shows blank.
			name.setText(jsonObject.optString("DeptName"));
			partyNum = (TextView) view.findViewById(R.id.partyNum);
			partyNum.setText(jsonObject.optString("MemberNum"));
			MeetingNum = (TextView) view.findViewById(R.id.MeetingNum);
			MeetingNum.setText(jsonObject.optString("MeetingTimes"));
			MeetingRatio = (TextView) view.findViewById(R.id.MeetingRatio);
			// "%" is always appended. A Percent of 85 shows "85%", and a missing Percent shows
			// just "%".
			MeetingRatio.setText(jsonObject.optString("Percent")+"%");

		} catch (JSONException e) {
			// On a JSONException the inflated row is still returned, with only the fields set
			// before the failure filled in.
			e.printStackTrace();
		}
		return view;
	}

}
