package com.garlatro.ztdr.platform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text line per item, taken from "Report".
 */
public class BranchReformQuestionListAdapter extends BaseAdapter {
	LinearLayout base_listview_visitsign_layout;
	Context context;
	JSONArray noticeJsonArray;
    private TextView name;
    
	public BranchReformQuestionListAdapter(Context context,JSONArray noticeJsonArray) {
		this.context = context;
		this.noticeJsonArray = noticeJsonArray;
	}
	
	public void setJsonArroy(JSONArray noticeJsonArray){
		this.noticeJsonArray = noticeJsonArray;
	}

	@Override
	public int getCount() {
		// noticeJsonArray must be set and non-null before the list is shown.
		return noticeJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject =  noticeJsonArray.getJSONObject(position);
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
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_branch_reform_question_item, null);
		JSONObject jsonObject = null;
		try {
			jsonObject =  noticeJsonArray.getJSONObject(position);
			name = (TextView) view.findViewById(R.id.name);
			// A missing "Report" key shows as empty text, because optString returns "".
			name.setText(jsonObject.optString("Report"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
