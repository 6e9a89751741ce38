/*
 * Shows one text line per JSON object in the array, taken from its "Report" field. The array is
 * replaced with setJsonArroy and read by position in getItem and getView.
 */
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

public class BranchReformQuestionListAdapter extends BaseAdapter {
	LinearLayout base_listview_visitsign_layout;
	Context context;
	JSONArray listData;
    /**
     * Reassigned on each getView, so this field refers only to the last row's text view.
     */
    private TextView name;
    
	public BranchReformQuestionListAdapter(Context context,JSONArray listData) {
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
			// A non-object element makes getItem return null after the caught JSONException.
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
		// convertView is ignored and a new row is inflated on each call.
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_branch_reform_question_item, null);
		JSONObject jsonObject = null;
		try {
			jsonObject =  listData.getJSONObject(position);
			name = (TextView) view.findViewById(R.id.name);
			// optString returns "" when "Report" is missing, leaving the row blank.
			name.setText(jsonObject.optString("Report"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
