/*
 * Shows themes as list rows whose action button depends on each theme's claim and report flags and
 * on two counts supplied through setAdapterSource. Each row shows the title, type, adding
 * department and a year-month theme date. A visible button calls the owning activity's
 * requestActivityPopWindow with that row's JSON and a mode number. Until setAdapterSource is
 * called, both counts are 0 and the current record is null.
 */
package com.garlatro.ztdr.platform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.conferencereport.ThemeClaimManagementListActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeClaimManagementListAdapter extends BaseAdapter {

	ThemeClaimManagementListActivity context;
	JSONArray listData;
	private TextView name, deptName, ThemeClaim, ThemeClaimed, TypeName;
	private TextView themeDate;
	LinearLayout base_listview_visitsign_layout;
	/**
	 * Compared with currentCount in getView; while the two are equal, unclaimed themes get no
	 * claim button.
	 */
	private int claimCount = 0;
	private int currentCount = 0;

	public ThemeClaimManagementListAdapter(ThemeClaimManagementListActivity context, JSONArray jsonArray) {
		this.context = context;
		this.listData = jsonArray;
	}

	@Override
	public int getCount() {
		return listData.length();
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

	/**
	 * Its "ThemeID" picks the reported theme that gets the reported label; null until
	 * setAdapterSource sets it.
	 */
	JSONObject CurrentJson;
	int IsReport;

	/**
	 * Replaces data and state together but does not call notifyDataSetChanged, so rows already
	 * built keep their old buttons until the list redraws.
	 */
	public void setAdapterSource(JSONArray jsonArray, int claimCount, int currentCount, JSONObject CurrentJson) {
		this.listData = jsonArray;
		this.claimCount = claimCount;
		this.currentCount = currentCount;
		this.CurrentJson = CurrentJson;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_theme_claim_list_item, null);
		try {
			JSONObject jsonObject = listData.getJSONObject(position);
			name = (TextView) view.findViewById(R.id.Title);
			name.setText(jsonObject.optString("Title"));
			TypeName = (TextView) view.findViewById(R.id.TypeName);
			TypeName.setText(jsonObject.optString("TypeName"));
			deptName = (TextView) view.findViewById(R.id.AddDeptName);
			deptName.setText(jsonObject.optString("AddDeptName"));
			ThemeClaim = (TextView) view.findViewById(R.id.ThemeClaim);
			ThemeClaimed = (TextView) view.findViewById(R.id.ThemeClaimed);
			themeDate = (TextView) view.findViewById(R.id.ThemeDate);
			// The date is reformatted as "yyyy-MM-dd" and its first 7 chars are kept, which is the
			// year-month part; an empty "ThemeDate" shows nothing.
			themeDate.setText(jsonObject.optString("ThemeDate").length() > 0 ? UIUtils.getDateTimeByFormat(jsonObject.optString("ThemeDate"), "yyyy-MM-dd").substring(0, 7) : "");
			// An "IsRL" of 1 marks the theme as claimed; any other value, or a missing key (optInt
			// gives 0), counts as unclaimed.
			boolean isClaim = (jsonObject.optInt("IsRL") == 1);
			// Shows the reported state only when "IsReport" is 1 and "ID" equals the current
			// record's "ThemeID"; this check takes priority over both count branches.
			if (jsonObject.optInt("IsReport") == 1 && CurrentJson != null && CurrentJson.optInt("ThemeID") == jsonObject.optInt("ID")) {
				ThemeClaim.setVisibility(View.GONE);
				view.findViewById(R.id.claimed_layout).setVisibility(View.VISIBLE);
				ThemeClaimed.setText("已上报");
			} else if (claimCount == currentCount) {
				if (isClaim) {
					ThemeClaim.setVisibility(View.VISIBLE);
					ThemeClaim.setText(R.string.thmem_change);
					view.findViewById(R.id.ThemeClaim).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the array at click time, so the callback gets whatever element
							// is at this position in the current listData.
							JSONObject jsonObject = listData.optJSONObject(position);
							context.requestActivityPopWindow(jsonObject, 1);
						}
					});
				} else {
					ThemeClaim.setVisibility(View.GONE);
					view.findViewById(R.id.claimed_layout).setVisibility(View.GONE);
				}
			} else {
				if (isClaim) {
					ThemeClaim.setVisibility(View.VISIBLE);
					ThemeClaim.setText(R.string.thmem_change);
					view.findViewById(R.id.ThemeClaim).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject jsonObject = listData.optJSONObject(position);
							context.requestActivityPopWindow(jsonObject, 1);
						}
					});
				} else {
					ThemeClaim.setVisibility(View.VISIBLE);
					ThemeClaim.setText(R.string.thmem_claim);
					view.findViewById(R.id.ThemeClaim).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject jsonObject = listData.optJSONObject(position);
							context.requestActivityPopWindow(jsonObject, 0);
						}
					});
					view.findViewById(R.id.claimed_layout).setVisibility(View.GONE);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
