/*
 * Turns a JSON array of task records into list rows, each a newly inflated task item showing a
 * time, a person name and a shortened content line. The Flag given at construction picks which
 * name field fills the title. setListSource swaps the backing array.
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

public class TaskListAdapter extends BaseAdapter {
	Context context;
	JSONArray listData;
	/**
	 * 0 selects "RePerName" for the title; any other value selects "PerName".
	 */
	private int Flag;
	/**
	 * Shared across rows; each getView call reassigns them, so they point only at the most
	 * recently built row.
	 */
	private TextView content, createTime,title;

	public TaskListAdapter(Context context, JSONArray jsonArray, int Flag) {
		this.context = context;
		this.listData = jsonArray;
		this.Flag = Flag;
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
		// Stays null when the element at this position is absent or not a JSON object, since
		// getJSONObject throws and the exception is only printed.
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
		View view = LayoutInflater.from(context).inflate(
				R.layout.base_listview_task_item, null);
		try {
			JSONObject jsonObject = listData.getJSONObject(position);

			createTime = (TextView) view.findViewById(R.id.weibo_item_createTime);
			createTime.setText(jsonObject.optString("ReTime"));
			
			title = (TextView) view.findViewById(R.id.weibo_item_name);
			
			title.setText(Flag == 0 ? jsonObject.optString("RePerName")
					: jsonObject.optString("PerName"));

			String Description = "";

			content = (TextView) view.findViewById(R.id.weibo_item_content);		
			
			// a JSON null comes back from optString as the text "null"
			if (!jsonObject.optString("ReContent").equals("null")) {
				Description = jsonObject.optString("ReContent");
			}
			
			// Text over 30 chars is cut to its first 29 plus "....", so 40 chars become 29 +
			// "...." while exactly 30 stays whole; eight leading spaces are always prepended as an
			// indent.
			Description ="        "+(Description.length() > 30 ? Description.substring(0, 29)
					+ "...." : Description);

			
			content.setText(Description);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
