/*
 * Renders notices from a JSONArray as rows showing the send date, a public or private type, the
 * title and the sender. Both constructors only set the Context used for inflation and the array.
 * The FragmentActivity constructor stores whatever that object's getActivity() returns at
 * construction. setListSource swaps the array without refreshing the list.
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
import com.garlatro.ztdr.platform.util.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个通知的列表显示
 */
public class NoticeListAdapter extends BaseAdapter {
	Context context;
	JSONArray noticeJsonArray;

	public NoticeListAdapter(Context context, JSONArray noticeJsonArray) {
		this.context = context;
		this.noticeJsonArray = noticeJsonArray;
	}
	public NoticeListAdapter(FragmentActivity context, JSONArray noticeJsonArray) {
		// getActivity() is read once here and its result kept, so later changes to it are not
		// seen.
		this.context = context.getActivity();
		this.noticeJsonArray = noticeJsonArray;
	}

	@Override
	public int getCount() {
		// Requires a non-null array.
		return noticeJsonArray.length();
	}
	
	public void setListSource(JSONArray jsonArray){
		this.noticeJsonArray=jsonArray;
	}
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// An out-of-range or non-object element prints a stack trace and yields null.
			jsonObject = this.noticeJsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	/**
	 * These view fields are reassigned per getView call, and no other method reads them.
	 */
	LinearLayout base_listview_visitsign_layout;
	private TextView createTime;
	private TextView type;
	private TextView title;
	private TextView AddUser;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 通知 item
		View view = LayoutInflater.from(context).inflate(
				R.layout.weibo_item, null);
		// 获得单个的item
		try {
			JSONObject jsonObject = this.noticeJsonArray.getJSONObject(position);

			// 发送日期
			createTime = (TextView) view.findViewById(R.id.weibo_item_createTime);
			// AddDate is shown raw after the 发送日期： prefix.
			createTime.setText("发送日期："+jsonObject.optString("AddDate"));
			// 类型
			type = (TextView) view.findViewById(R.id.weibo_item_type);
			// Only TypeID 1 is shown as public. Any other value, including a missing key that
			// optInt turns into 0, is shown as private.
			if(jsonObject.optInt("TypeID")==1){
				type.setText("类型：公开");
			}else{
				type.setText("类型：私有");
			}
			// 标题
			title = (TextView) view.findViewById(R.id.weibo_item_name);
			title.setText(jsonObject.optString("Title"));
			// 发送人
			AddUser = (TextView) view.findViewById(R.id.AddUser);
			// A missing SendName leaves just the 发送人： prefix.
			AddUser.setText("发送人："+jsonObject.optString("SendName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
