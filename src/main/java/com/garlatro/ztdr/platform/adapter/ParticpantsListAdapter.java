/*
 * Builds a multi-select list of participants, each row showing PName with a checkbox. The checked
 * state is stored in UIUtils.state, keyed by row position rather than kept in the JSON, so it
 * survives rows being re-inflated. Each toggle updates that store. When the adapter was built with
 * a ParticipantsListActivity, each toggle also reports the new entry count through
 * setSelectPersons.
 */
package com.garlatro.ztdr.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.conferencereport.ParticipantsListActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParticpantsListAdapter extends BaseAdapter {

	Context context;
	JSONArray listData;
	/**
	 * Stays null when the plain Context constructor is used, which turns off the count callback.
	 */
	private ParticipantsListActivity participantsListActivity;

	public ParticpantsListAdapter(Context context, JSONArray listData) {
		this.context = context;
		this.listData = listData;
	}
	public ParticpantsListAdapter(ParticipantsListActivity context, JSONArray listData) {
		this.participantsListActivity =context;
		this.context = context;
		this.listData = listData;
	}
	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject returns null for an out-of-range position instead of throwing.
		return listData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}
	/**
	 * Selections are keyed by position and are not cleared here, so a new array inherits the old
	 * checked positions.
	 */
	public void setSource(JSONArray jsonArray){
		this.listData=jsonArray;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is created on each call and is not attached to the view.
		ViewHolder vHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.mutil_select_adapter, null);
		JSONObject jsonObject = listData.optJSONObject(position);
		vHolder.nameTextView = (TextView) view.findViewById(R.id.title);
		vHolder.nameTextView.setText(jsonObject.optString("PName"));
		vHolder.checkBox = (CheckBox) view.findViewById(R.id.selected);
		vHolder.item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
		// 选中状态按位置保存在 UIUtils.state 中
		vHolder.checkBox.setChecked(UIUtils.state.get(position) != null);
		// The listener is attached after setChecked, so restoring the checked state does not fire
		// it and rewrite UIUtils.state.
		vHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Example: checking rows 0 and 3 stores two entries and reports 2, and
					// unchecking row 3 then reports 1.
					UIUtils.state.put(position, isChecked);
					 if(participantsListActivity!=null)
					participantsListActivity.setSelectPersons(UIUtils.state.size());
				} else {
					// Integer.valueOf passes the position as a key object, which removes this
					// row's entry.
					UIUtils.state.remove(Integer.valueOf(position));
					if(participantsListActivity!=null)
						participantsListActivity.setSelectPersons(UIUtils.state.size());
				}
				
			}
		});
		
		return view;
	}

	class ViewHolder {
		TextView nameTextView;
		CheckBox checkBox;
		LinearLayout item_layout;

	}
}
