/*
 * Shows departments from a JSONArray, one DeptName per row. A row is coloured red when its
 * DeptCode is contained in the code returned by UIUtils.getUserDeptCode(), and gray otherwise.
 * setListSource replaces the array, and the caller must refresh the list.
 */
package com.garlatro.ztdr.platform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组织结构树形数据显示
 */
public class OrgDeptTreeListAdapter extends BaseAdapter {
	private BaseActivity context;
	private JSONArray listData;
	public OrgDeptTreeListAdapter(BaseActivity context, JSONArray listData) {
		this.context = context;
		this.listData = listData;
	}
	@Override
	public int getCount() {
		// Requires a non-null array.
		return listData.length();
	}
	@Override
	public Object getItem(int arg0) {
		// optJSONObject returns null instead of throwing for an out-of-range or non-object entry.
		return listData.optJSONObject(arg0);
	}
	public void setListSource(JSONArray jsonArray){
		this.listData=jsonArray;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Reassigned per getView call and read by no other method.
	 */
	private TextView DeptName;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final View view = LayoutInflater.from(context).inflate(
				R.layout.base_listview_orgdept_items, null);
		//名字
		DeptName = (TextView) view.findViewById(R.id.DeptName);
		try {
			final JSONObject jsonObject = this.listData.getJSONObject(position);
			DeptName.setText(jsonObject.optString("DeptName"));
			
			// 用户所在部门标红
			if((UIUtils.getUserDeptCode()!=null)&&(UIUtils.getUserDeptCode().contains(jsonObject.optString("DeptCode")))){
				DeptName.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				DeptName.setTextColor(context.getResources().getColor(R.color.gray));
			}
		} catch (Exception e) {}
		return view;
	}

}
