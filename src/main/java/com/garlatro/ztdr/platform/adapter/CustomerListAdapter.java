/*
 * Shows a list of customers from a JSON array, one row per array element, each row giving the
 * element's Name and Address after fixed labels. getCount, getItem and getView all read the array
 * passed to the constructor, and getView builds a new row for each position.
 */
package com.garlatro.ztdr.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 客户列表适配器
 */
public class CustomerListAdapter extends BaseAdapter {

	// 请求到的json数据
	private JSONArray listData;
	private Context context;

	/**
	 * @param context
	 *            上下文
	 * @param listData
	 *            请求到的json数据
	 */
	public CustomerListAdapter(Context context, JSONArray listData) {
		super();
		this.context = context;
		this.listData = listData;
	}

	/*
	 * 成员变量
	 */

	/**
	 * @Description 客户名称
	 */
	private TextView customer_name;

	/**
	 * @Description 客户地址
	 */
	private TextView customer_adress;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount() 获得列表长度
	 */
	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		// Returns null instead of throwing when the position is outside the array or the element
		// is not a JSON object.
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
		View view = LayoutInflater.from(context).inflate(R.layout.base_customerlist_items, null);
		// 1.控件获取
		customer_name = (TextView) view.findViewById(R.id.customer_name);
		customer_adress = (TextView) view.findViewById(R.id.customer_address);

		// 2.数据的处理
		try {
			JSONObject jsonObject = listData.getJSONObject(position);
			// optString gives an empty string for a missing key, so an element without Name shows
			// only the label text.
			customer_name.setText("名称：" + jsonObject.optString("Name"));
			customer_adress.setText("地址：" + jsonObject.optString("Address"));
		} catch (Exception e) {
		}
		return view;
	}
}
