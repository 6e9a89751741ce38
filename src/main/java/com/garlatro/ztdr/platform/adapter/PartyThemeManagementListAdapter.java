/*
 * Lists party theme records from a JSONArray, each row showing the entry's Title, AddDeptName and
 * a shortened ThemeDate. The array can be swapped with setAdapterSource. Entries are read by
 * position, and a JSONException from getJSONObject is only logged.
 */
package com.garlatro.ztdr.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyThemeManagementListAdapter extends BaseAdapter {
	Context context;
	LinearLayout base_listview_visitsign_layout;
	JSONArray listData;
	private TextView name;
	private TextView deptName;
	private TextView themeDate;
	private TextView content;
	public PartyThemeManagementListAdapter(Context context, JSONArray data) {
		this.context = context;
		this.listData = data;

	}

	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		// Stays null when the entry at this position is missing or is not a JSON object.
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
	
	public void setAdapterSource(JSONArray jsonArray){
		this.listData = jsonArray;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and the TextView fields are overwritten for each
		// row.
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_party_theme_management_item, null);
		try {
			JSONObject jsonObject = listData.getJSONObject(position);
			
			name = (TextView) view.findViewById(R.id.Title);
			name.setText(jsonObject.optString("Title"));
			deptName = (TextView) view.findViewById(R.id.AddDeptName);
			deptName.setText(jsonObject.optString("AddDeptName"));
			// A yyyy-MM-dd result is ten characters long, and substring(0, 7) keeps its yyyy-MM
			// part; the formatted text must have at least seven characters.
			themeDate = (TextView) view.findViewById(R.id.ThemeDate);
			// show year and month only
			themeDate.setText(UIUtils.getDateTimeByFormat(jsonObject.optString("ThemeDate"), "yyyy-MM-dd").substring(0, 7));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}

}
