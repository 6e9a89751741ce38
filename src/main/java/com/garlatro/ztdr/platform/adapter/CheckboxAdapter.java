/*
 * Shows a checkbox list over a JSONArray, with Name and Location in each row. Checked state lives
 * in the shared UIUtils.state map keyed by row position, so it survives redraws and is visible to
 * any other code that reads that map. In single-select mode a new check clears the whole map
 * before recording itself. The optional select_ids string pre-checks rows whose "ID" matches.
 */
package com.garlatro.ztdr.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckboxAdapter extends BaseAdapter {
	Context context;
	private boolean IsMutilSelect;//是否多选
	/**
	 * Set only through the two-argument setSource, and cleared in single-select mode once the pick
	 * changes.
	 */
	private String select_ids;
	JSONArray listData ;
	public CheckboxAdapter(Context context,boolean IsMutilSelect,JSONArray listData) {
		this.context = context;
		this.listData = listData;
		this.IsMutilSelect = IsMutilSelect;
	}
	
	@Override
	public int getCount() {
		return listData.length();
	}
	/**
	 * This overload leaves any earlier select_ids in place.
	 */
	public void setSource(JSONArray listData){
		this.listData = listData;
	}
	public void setSource(JSONArray listData,String select_ids){
		this.listData = listData;
		this.select_ids = select_ids;
	}
	@Override
	public JSONObject getItem(int position) {
		// optJSONObject gives null for a non-object element. getView calls methods on that result
		// directly, so every element must be a JSON object.
		return listData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.mutil_select_adapter, null);
		JSONObject jsonObject = listData.optJSONObject(position);
		
		// select_ids is a comma-separated list of IDs. With "3,7", rows whose "ID" is "3" or "7"
		// are marked checked each time they are drawn, until a single-select pick changes.
		if(select_ids!=null&&select_ids.length()>0){
			String[] select_ids1 = select_ids.split(",");
			for (int i = 0; i < select_ids1.length; i++) {
				if(jsonObject.optString("ID").equals(select_ids1[i])){
					UIUtils.state.put(position, true);
				}
			}
		}
		TextView username = (TextView) view.findViewById(R.id.title);
		username.setText(jsonObject.optString("Name"));
		TextView location = (TextView) view.findViewById(R.id.date);
		location.setText(jsonObject.optString("Location"));
		CheckBox check=(CheckBox)view.findViewById(R.id.selected);
		// Any stored entry counts as checked, because only null is tested. Only true is ever
		// stored.
		Boolean b = UIUtils.state.get(position);
		check.setChecked(b==null?false:true);
		// setChecked runs before this listener is attached, so restoring the state above does not
		// fire it.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					if(!IsMutilSelect) {
						// Clearing before the put leaves at most one position checked in
						// single-select mode. notifyDataSetChanged redraws the rows so the earlier
						// pick is shown unchecked.
						UIUtils.state.clear();
						select_ids = null; // 单选换了人：原先选的不再勾上
						notifyDataSetChanged();
					}
					UIUtils.state.put(position, isChecked);
				}else {
					// Unchecking drops the entry, so the position reads as unchecked on the next
					// draw.
					UIUtils.state.remove(position);
					if(!IsMutilSelect) {
						select_ids = null;
					}
				}
			}
		});
		return view;
	}
}
