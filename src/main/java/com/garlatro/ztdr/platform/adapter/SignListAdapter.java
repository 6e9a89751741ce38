/*
 * Shows attendance sign records. Each row gives the person, the sign date formatted through
 * UIUtils.getDateTimeByFormat as yyyy-MM-dd, and a sign-in and a sign-out part. Each part shows
 * its real time and address when a time is present. When the time is empty or contains the text
 * "null", the part shows a red not-yet-signed text and hides its address. The row background is
 * drawn mostly transparent.
 */
package com.garlatro.ztdr.platform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignListAdapter extends BaseAdapter {
	BaseActivity context;
	JSONArray listData;
	private TextView in_time;
	private TextView in_address;
	private TextView out_time;
	private TextView out_address;
	private TextView PerName;
	private TextView AddDate;
	LinearLayout base_listview_visitsign_layout;
	public SignListAdapter(BaseActivity context, JSONArray data) {
		this.context = context;
		this.listData = data;

	}
	
	@Override
	public int getCount() {
		return listData.length();
	}
	
	/**
	 * Replaces the records; the list shows them once it redraws.
	 */
	public void setListSource(JSONArray data){
		this.listData = data;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_sign_items, null);
		JSONObject jsonObject = listData.optJSONObject(position);
		in_time = (TextView) view.findViewById(R.id.in_time);
		PerName = (TextView) view.findViewById(R.id.PerName);
		AddDate = (TextView) view.findViewById(R.id.AddDate);
		in_address = (TextView) view.findViewById(R.id.in_address);
		out_time = (TextView) view.findViewById(R.id.out_time);
		out_address = (TextView) view.findViewById(R.id.out_address);
		
		
		base_listview_visitsign_layout = (LinearLayout) view.findViewById(R.id.base_listview_visitsign_layout);
		// setAlpha takes 0 to 255, so 50 leaves the background at about 20 percent opacity (50 /
		// 255 ≈ 0.196).
		base_listview_visitsign_layout.getBackground().setAlpha(50);
		// These times are set first and replaced below when the value counts as missing.
		in_time.setText(jsonObject.optString("InRealTime"));
		out_time.setText(jsonObject.optString("OutRealTime"));
		PerName.setText(jsonObject.optString("PerName"));
		AddDate.setText(UIUtils.getDateTimeByFormat(jsonObject.optString("SignDate"), "yyyy-MM-dd"));
		
		
		// contains("null") catches a JSON null, which optString turns into the string "null", as
		// well as any value that contains that word; length()<=0 catches an absent or empty key.
		if(jsonObject.optString("InRealTime").contains("null")||jsonObject.optString("InRealTime").length()<=0){
			in_time.setText("尚未签到");
			in_time.setTextColor(context.getResources().getColor(R.color.red));
			in_address.setVisibility(View.GONE);
		}else{
			in_address.setText(jsonObject.optString("InAddress"));
			// Visibility is set in both branches, so each part's address state is decided here.
			in_address.setVisibility(View.VISIBLE);
		}
		
		// Applies the same missing-value test to the sign-out time as the block above applies to
		// the sign-in time.
		if(jsonObject.optString("OutRealTime").contains("null")||jsonObject.optString("OutRealTime").length()<=0){
			out_time.setText("尚未签到");
			out_time.setTextColor(context.getResources().getColor(R.color.red));
			out_address.setVisibility(View.GONE);
		}else{
			out_address.setText(jsonObject.optString("OutAddress"));
			out_address.setVisibility(View.VISIBLE);
		}
		
		
		return view;
	}

}
