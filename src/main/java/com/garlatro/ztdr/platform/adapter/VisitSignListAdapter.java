/*
 * Shows sign-in records as list rows with the address, the person's name and the add time
 * formatted to minutes, on a mostly transparent background. Each getView call inflates a fresh row
 * from the array given to the constructor or to setListSource. Item ids are simply row positions.
 */
package com.garlatro.ztdr.platform.adapter;

import android.app.Activity;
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

public class VisitSignListAdapter extends BaseAdapter {
	Activity context;
	JSONArray listData;
	private TextView Address, AddDate, PerName, Content;
	/**
	 * Reassigned on each getView call to the layout of the latest row built.
	 */
	LinearLayout base_listview_visitsign_layout;

	public VisitSignListAdapter(Activity context, JSONArray jsonArray) {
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
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_visitsign_items, null);
		// optJSONObject returns null instead of throwing when the element is absent or not an
		// object.
		JSONObject jsonObject = listData.optJSONObject(position);
		base_listview_visitsign_layout = (LinearLayout) view.findViewById(R.id.base_listview_visitsign_layout);

		// Drawable alpha runs from 0 to 255, so 50 makes the row background about 20 percent
		// opaque. The layout must define a background, or getBackground returns null.
		base_listview_visitsign_layout.getBackground().setAlpha(50);
		Address = (TextView) view.findViewById(R.id.Address);
		PerName = (TextView) view.findViewById(R.id.PerName);
		Content = (TextView) view.findViewById(R.id.Content);
		AddDate = (TextView) view.findViewById(R.id.AddDate);
		// The raw "AddDate" string is reformatted by UIUtils into a pattern that keeps the date
		// down to minutes.
		AddDate.setText(UIUtils.getDateTimeByFormat(jsonObject.optString("AddDate"), "yyyy-MM-dd HH:mm"));
		Address.setText(jsonObject.optString("Address"));
		PerName.setText(jsonObject.optString("PerName"));

		return view;
	}

}
