/*
 * Shows label/value pairs from a list of HashMaps, each map read by the keys "label", "value" and
 * "type". Rows whose type is the string "2" show a call button that dials the displayed value
 * through UIUtils.callPhone. When that value is empty, the button shows the nullnumber toast
 * instead. The list is replaced whole with setmData; until then it is empty and the adapter shows
 * no rows.
 */
package com.garlatro.ztdr.platform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TableListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private TextView  Label_tv;
	private TextView Value_tv;
	
	private BaseActivity myActivity=null;
	/**
	 * Starts empty so that getCount returns 0 before setmData is called.
	 */
	private ArrayList<HashMap<String , Object>> mData =  new ArrayList<HashMap<String , Object>>();

	public TableListAdapter(BaseActivity context) {
		this.myActivity = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public void setmData(ArrayList<HashMap<String , Object>> data){
		this.mData = data;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View tableDetailView = mInflater.inflate(R.layout.fragment_table_detail_listview_item, null);
		
		Label_tv = (TextView) tableDetailView.findViewById(R.id.label_tv);
		// The casts need String values under these keys; a missing key gives null, which leaves
		// the text empty.
		Label_tv.setText((String)mData.get(position).get("label"));
		Value_tv = (TextView) tableDetailView.findViewById(R.id.value_tv);
		Value_tv.setText((String)mData.get(position).get("value"));
		// keep this row's value view; the field is overwritten by later rows
		final TextView rowValueTv = Value_tv;
		
		Button call = (Button) tableDetailView.findViewById(R.id.call);
		
		// Calling equals on the literal keeps a missing type from throwing; any other type leaves
		// the button as the layout defines it.
		if("2".equals((String)mData.get(position).get("type"))){
			call.setVisibility(View.VISIBLE);
			call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number is read from this row's view at click time, so the dialled text
					// is exactly what the row shows.
					if(rowValueTv.getText().toString()!=null&&!rowValueTv.getText().toString().equals("")){
						UIUtils uiUtils = new UIUtils();
						uiUtils.callPhone(rowValueTv.getText().toString(), myActivity);
					}else{
						UIUtils.toast(myActivity, R.string.nullnumber);
					}
				}
			});			
		}
		return tableDetailView;
	}
}
