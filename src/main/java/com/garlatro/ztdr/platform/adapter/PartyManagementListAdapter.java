/*
 * Lists party members from a JSONArray, with one freshly inflated row per entry showing its
 * MemberName, PartyName and Post strings. The array can be swapped with setAdapterSource. getItem
 * and getView both read the entry by position, and an entry that getJSONObject cannot return is
 * logged through the JSONException catch, giving null or a row with empty fields.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyManagementListAdapter extends BaseAdapter {
	Context context;
	LinearLayout base_listview_visitsign_layout;
	JSONArray listData;
	private TextView name;
	private TextView partyName;
	private TextView post;
	private TextView content;
	public PartyManagementListAdapter(Context context, JSONArray data) {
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
		// Inflating with a null parent builds the row without attaching it; the list attaches the
		// returned view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_party_management_item, null);
		try {
			JSONObject jsonObject = listData.getJSONObject(position);
			
			name = (TextView) view.findViewById(R.id.MemberName);
			// optString yields an empty string for an absent key, so a member missing a field
			// shows a blank text rather than failing.
			name.setText(jsonObject.optString("MemberName"));
			partyName = (TextView) view.findViewById(R.id.PartyDepart);
			partyName.setText(jsonObject.optString("PartyName"));
			post = (TextView) view.findViewById(R.id.Post);
			post.setText(jsonObject.optString("Post"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}

}
