/*
 * Binds a JSON array of tasks to list rows showing the title, the issuer's name, and labelled
 * issue date, completion status and completion date. Each getView call inflates a new row. The
 * completion block is hidden when the record has no completion date. setListSource swaps the
 * backing array.
 */
package com.garlatro.ztdr.platform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskToMeListAdapter extends BaseAdapter {
	BaseActivity context;
	JSONArray listData;
	/**
	 * Shared across rows and rebound on every getView call.
	 */
	private TextView Title, AddDate, AddUserName, FinishDate, IsFinish;

	public TaskToMeListAdapter(BaseActivity context, JSONArray jsonArray) {
		this.context = context;
		this.listData = jsonArray;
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
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_worklog_task_items, null);
		JSONObject jsonObject = listData.optJSONObject(position);
		Title = (TextView) view.findViewById(R.id.Title);
		IsFinish = (TextView) view.findViewById(R.id.IsFinish);
		// The issuer's name goes into the view whose id is PerName.
		AddUserName = (TextView) view.findViewById(R.id.PerName);
		FinishDate = (TextView) view.findViewById(R.id.FinishDate);
		AddDate = (TextView) view.findViewById(R.id.AddDate);
		Title.setText(jsonObject.optString("Title"));
		AddDate.setText("下达日期:" + jsonObject.optString("AddDate"));
		IsFinish.setText("完成情况:" + jsonObject.optString("Completion"));
		FinishDate.setText("完成日期:" + jsonObject.optString("ComDate"));
		AddUserName.setText(jsonObject.optString("AddUserName"));
		// trim() makes a whitespace-only "ComDate" count as empty, as does a missing key because
		// optString returns ""; either way the whole finish_layout is hidden instead of showing a
		// bare label.
		if (jsonObject.optString("ComDate").trim().length() == 0) {
			view.findViewById(R.id.finish_layout).setVisibility(View.GONE);
		}

		return view;
	}

}
