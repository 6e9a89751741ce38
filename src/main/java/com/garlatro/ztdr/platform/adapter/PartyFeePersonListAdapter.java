/*
 * Backs a multi-select list of participants from a JSONArray, each row showing an entry's "Pname"
 * next to a checkbox. Checked rows are kept in the shared static map UIUtils.state, keyed by row
 * position, so a row that is inflated again reads its checked state back from that map. Each check
 * or uncheck updates the map and then reports the map's new size to the PartyFeePayActivity passed
 * in. That activity serves both as the inflating context and as the receiver of the selection
 * count.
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
import com.garlatro.ztdr.platform.conferencereport.PartyFeePayActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyFeePersonListAdapter extends BaseAdapter{
	
	private PartyFeePayActivity partyFeePayActivity;
	Context context;
	JSONArray listData;//参加人
	
	public PartyFeePersonListAdapter(PartyFeePayActivity context,JSONArray listData) {
		this.context = context;
		this.listData = listData;
		partyFeePayActivity = context;
	}
	
	@Override
	public int getCount() {
		return listData.length();
	}
	
	/**
	 * Only the rows are replaced; UIUtils.state is left as it is, so stored position keys then
	 * apply to the new array's entries at the same indexes.
	 */
	public void setSource(JSONArray listData){
		this.listData = listData;
	}
	
	@Override
	public JSONObject getItem(int position) {
		return listData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder=new ViewHolder();
		

		View view = LayoutInflater.from(context).inflate(R.layout.mutil_select_adapter, null);
		JSONObject jsonObject = listData.optJSONObject(position);//每条数据
		vHolder.nameTextView= (TextView) view.findViewById(R.id.title);
		vHolder.nameTextView.setText(jsonObject.optString("Pname"));
		vHolder.checkBox= (CheckBox) view.findViewById(R.id.selected);
		vHolder.item_layout= (LinearLayout) view.findViewById(R.id.item_layout);
		
		// The box is set before the listener is attached, so restoring the state here does not
		// fire the callback and rewrite the map.
		vHolder.checkBox.setChecked((UIUtils.state.get(position) != null));

		vHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					// Only checked positions are stored, and an unchecked position is removed, so
					// size() is the number of selected rows; checking rows 0 and 3 gives 2.
					UIUtils.state.put(position, isChecked); 
					if(partyFeePayActivity!=null){
						partyFeePayActivity.setSelectPersons(UIUtils.state.size());
					}
					
				}else{
					UIUtils.state.remove(position);
					if(partyFeePayActivity!=null){
						partyFeePayActivity.setSelectPersons(UIUtils.state.size());
					}
				}
			}
		}); 
		
		return view;
	}

	
	
	 class ViewHolder{
		 CheckBox checkBox;
		 TextView nameTextView;
		 LinearLayout item_layout;
		
	}

	
	
}
