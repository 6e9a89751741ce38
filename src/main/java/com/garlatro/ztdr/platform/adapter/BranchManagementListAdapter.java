/*
 * Lists branch management entries from a JSONArray, with each row showing name, department, type
 * name and description. A red flag image appears only when two things are both 1: the hosting
 * activity's isFlag and the item's IsRedFlag. getView casts the context to
 * BranchManagementListActivity to read isFlag, so the adapter must be built with that activity.
 */
package com.garlatro.ztdr.platform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchManagementListAdapter extends BaseAdapter {
	LinearLayout base_listview_visitsign_layout;
	Context context;
	JSONArray listData;
    /**
     * These view fields are reassigned on each getView and keep only the last row's views.
     */
    private TextView name;
    private TextView deptName;
    private TextView type;
    private TextView content;
	private ImageView flag;

	public BranchManagementListAdapter(Context context,JSONArray listData) {
		this.context = context;
		this.listData = listData;
	}
	
	public void setJsonArroy(JSONArray listData){
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// A non-object element makes getJSONObject throw, and getItem then returns null.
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
		// A fresh row is inflated on every call, so the flag always starts from the layout's own
		// visibility and never carries over from another row.
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_branch_management_item, null);
		JSONObject jsonObject = null;
		try {
			jsonObject =  listData.getJSONObject(position);
			name = (TextView) view.findViewById(R.id.name);
			name.setText(jsonObject.optString("Name"));
			deptName = (TextView) view.findViewById(R.id.deptName);
			deptName.setText(jsonObject.optString("DepartName"));
			type = (TextView) view.findViewById(R.id.type);
			type.setText(jsonObject.optString("TypeName"));
			content = (TextView) view.findViewById(R.id.content);
			content.setText(jsonObject.optString("Description"));
			// The flag is only ever made visible here and never hidden, so it relies on that fresh
			// inflation.
			flag = (ImageView) view.findViewById(R.id.flag);
			// A context of any other type makes this cast throw a ClassCastException, which the
			// JSONException handler does not catch.
			if(((BranchManagementListActivity)context).isFlag==1){
				// optInt yields 0 when IsRedFlag is missing or not numeric, so such items show no
				// flag.
				if(jsonObject.optInt("IsRedFlag") == 1){
					flag.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
