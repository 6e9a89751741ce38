/*
 * Displays fee-collection records from a JSONArray, one row per record, with the organisation
 * name, the month and the counts due, paid and unpaid. setJsonArroy and initAdapterSource both
 * just replace the array. getView reads the array again for every row, so a replacement shows up
 * on the next refresh.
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

/**
 * 党费收缴记录
 */
public class PartyFeeListAdapter extends BaseAdapter {
	Context context;
	JSONArray jsonArray;

	public PartyFeeListAdapter(Context context, JSONArray listData) {
		this.context = context;
		this.jsonArray = listData;
	}

	public void setJsonArroy(JSONArray listData) {
		this.jsonArray = listData;
	}

	@Override
	public int getCount() {
		// Requires a non-null array.
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// Prints the exception and returns null for an out-of-range or non-object element.
			jsonObject = this.jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions.
		return position;
	}

	/**
	 * Reassigned on each getView call and read by no other method.
	 */
	private TextView Title;
	private TextView mouth;
	private TextView ying_pnum;
	private TextView shi_pnum;
	private TextView wei_pnum;
	LinearLayout base_listview_visitsign_layout;
	private LinearLayout flagLayout;

	/**
	 * Does the same as setJsonArroy and does not refresh the list.
	 */
	public void initAdapterSource(JSONArray listData) {
		this.jsonArray = listData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.base_listview_partyfee_item, null);
		// 获得单个的item
		try {
			JSONObject jsonObject = this.jsonArray.getJSONObject(position);
			Title = (TextView) view.findViewById(R.id.Title);
			Title.setText(jsonObject.optString("Name"));// 组织名称
			mouth = (TextView) view.findViewById(R.id.mouth);
			// Month is shown as received.
			mouth.setText(jsonObject.optString("Month"));// 月份
			ying_pnum = (TextView) view.findViewById(R.id.ying_pnum);
			// optInt converts numeric text, so "12" shows "应缴人数：12", while a missing or
			// non-numeric value shows "应缴人数：0".
			ying_pnum.setText("应缴人数：" + jsonObject.optInt("MemNum"));
			shi_pnum = (TextView) view.findViewById(R.id.shi_pnum);
			shi_pnum.setText("实缴人数：" + jsonObject.optInt("FeeMem"));
			wei_pnum = (TextView) view.findViewById(R.id.wei_pnum);
			wei_pnum.setText("未缴人数：" + jsonObject.optInt("NoFeeMem"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
