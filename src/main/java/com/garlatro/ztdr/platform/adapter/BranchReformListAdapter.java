/*
 * Lists reform problems from a JSONArray, showing problem, measure, goal and the year taken from
 * AddTime. Each row's delete button checks that year against the current calendar year. It opens a
 * confirmation dialog only for items of the current year and shows a toast otherwise. Confirming
 * calls the activity's deleteBranchReform with the row position. The same activity is kept twice:
 * as a BaseActivity for inflating, toasts and the dialog, and as a BranchReformListActivity for
 * the delete callback.
 */
package com.garlatro.ztdr.platform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.communityservice.BranchReformListActivity;
import com.garlatro.ztdr.platform.ui.widget.AlertDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchReformListAdapter extends BaseAdapter {
	private BaseActivity myActivity;
	private BranchReformListActivity branchReformListActivity;
	LinearLayout base_listview_visitsign_layout;
	Context context;
	JSONArray listData;
    /**
     * These view fields are overwritten on each getView and hold only the last row's views.
     */
    private TextView name;
    private TextView deptName;
    private TextView type;
    private TextView year;
    
	public BranchReformListAdapter(BranchReformListActivity branchReformListActivity,JSONArray listData) {
		this.branchReformListActivity = branchReformListActivity;
		myActivity = branchReformListActivity;
		this.listData = listData;
	}
	
	public void setJsonArroy(JSONArray listData){
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// getItem returns null for a non-object element, since the JSONException is caught.
			jsonObject =  listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated every time, so every call sets a new click listener on that row's
		// delete view.
		View view = LayoutInflater.from(myActivity).inflate(R.layout.base_listview_branch_reform_item, null);
		JSONObject jsonObject = null;
		try {
			jsonObject =  listData.getJSONObject(position);
			name = (TextView) view.findViewById(R.id.name);
			name.setText(jsonObject.optString("Problem"));
			deptName = (TextView) view.findViewById(R.id.deptName);
			deptName.setText(jsonObject.optString("Measure"));
			type = (TextView) view.findViewById(R.id.type);
			type.setText(jsonObject.optString("Goal"));
			year = (TextView) view.findViewById(R.id.year);
            // AddTime is cut at the first space, and the date part is split on "-", so "YYYY-MM-DD
            // hh:mm" gives "YYYY" as Dates[0]. A missing AddTime gives "", so Dates[0] is "" and
            // the year shows blank.
            final String[] Dates=jsonObject.optString("AddTime").split(" ")[0].split("-");  
			year.setText(Dates[0]);
			
			view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The device calendar's year is compared as a string. A blank or differently
					// formatted year never matches, so the toast is shown instead of the dialog.
					Calendar c = Calendar.getInstance();
					String NowYear = c.get(Calendar.YEAR)+"";
					if(Dates[0].equals(NowYear)){
						// position is final so this listener passes the index of the row it
						// belongs to.
						delDialog(position);
					}else{
						Toast.makeText(myActivity, "只能删除该年度的问题", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * Builds a confirm/cancel dialog. Only the confirm button acts, passing the row index on to
	 * the activity.
	 */
	public void delDialog(final int index){
		AlertDialog alertDialog = new AlertDialog(myActivity);
		alertDialog.builder().setTitle("删除")
				.setMsg("确认删除该问题吗？")
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guards the callback in case the activity reference is null.
						if(branchReformListActivity!=null){
							branchReformListActivity.deleteBranchReform(index);
						}
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

}
