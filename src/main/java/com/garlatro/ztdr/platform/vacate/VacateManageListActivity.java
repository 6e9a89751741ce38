/*
 * Lists the current user's leave requests one page at a time and opens either a request's details
 * or a new application. requestAllLeaveSource sends the user id, the optional date range and the
 * page counters to "Leave/GetPageList" through SyncTask. initLeaveSource builds the list from a
 * reply, and setDataCount records how many rows came back. The list's pull callbacks move
 * currentPage up or down or back to 1 and request again, and totalPage limits how far nextPage can
 * go. The title search button shows or hides the date filter panel, and its select button runs a
 * new query.
 */
package com.garlatro.ztdr.platform.vacate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.LeaveListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述: 请假管理/列表
 */

public class VacateManageListActivity extends BaseActivity implements
		ExtendListView.IXListViewListener {

	private Activity mContext;
	private LinearLayout leave_select_layout;
	private TextView select;
	private EditText BeginDateEditText, EndDateEditText;
	private LinearLayout wyqj_layout;
	public ExtendListView list;
	private LeaveListAdapter listItemAdapter;
	/**
	 * Rows of the most recent reply; tapped items are read from it by index.
	 */
	private JSONArray jsonArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_layout);
		mContext = this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen reloads the list, and this is also the first load, because
		// onCreate sends no request.
		requestAllLeaveSource();
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VacateManageListActivity.this.finish();
					}
				});

		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
		
		ivTitleName.setText("我的请假");
		ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
		ivTitleBtnText.setVisibility(View.VISIBLE);
		ivTitleBtnText.setText("");
		ivTitleBtnText.setOnClickListener(searchClickListener);

		leave_select_layout = (LinearLayout) findViewById(R.id.select_layout);
		wyqj_layout = (LinearLayout) findViewById(R.id.wyqj_layout);
		findViewById(R.id.wyqj_layout).setOnClickListener(addClickListener);

		BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
		EndDateEditText = (EditText) findViewById(R.id.EndDate);

		BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The picker opens on ACTION_DOWN, and returning false lets the EditText still
				// handle the touch itself.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
							mContext);
					dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText, 1);
				}
				return false;
			}
		});

		EndDateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
							mContext);
					dateTimePicKDialog.dateTimePicKDialog(EndDateEditText, 1);
				}
				return false;
			}
		});

		select = (TextView) findViewById(R.id.select);
		select.setOnClickListener(selectClickListener);

		list = (ExtendListView) findViewById(R.id.List);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setChoiceMode(ExtendListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				leaveListItemClick(arg1, arg2);
			}
		});

	}

	/**
	 * 请假列表点击事件
	 * 
	 * @param itemView
	 * @param position
	 */

	private void leaveListItemClick(View itemView, int position) {
		JSONObject jsonObject;
		try {
			// List positions run one ahead of jsonArray indexes: tapping position 1 opens element
			// 0.
			jsonObject = jsonArray.getJSONObject(position - 1);
			Intent intent = new Intent(this, VacateLookActivity.class);
			// The whole row goes over as JSON text under "InfoJson", the key VacateLookActivity
			// reads.
			intent.putExtra("InfoJson", jsonObject.toString());
			startActivity(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加事假申请
	 */
	View.OnClickListener addClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(mContext,VacateActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 按日期查询
	 */
	View.OnClickListener selectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			leave_select_layout.setVisibility(View.GONE);
			currentPage = 1; // 新的查询从第一页起
			requestAllLeaveSource();
		}
	};
	/**
	 * 显示搜索框
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (leave_select_layout.getVisibility() == View.GONE) {
				leave_select_layout.setVisibility(View.VISIBLE);
			} else {
				leave_select_layout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 从服务器获取个人请假申请列表信息
	 */
	public void requestAllLeaveSource() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("perid", UIUtils.getId());
		map.put("like", "");
		// The times added here widen a picked day D to the range from "D 00:00:00" to "D
		// 23:59:59". URLEncoder turns the space into '+' and each colon into %3A.
		if (BeginDateEditText.getText().toString().trim().length() > 0) {
			map.put("begindate", URLEncoder.encode(BeginDateEditText.getText().toString()
					+ " 00:00:00"));
		} else {
			map.put("begindate", "");
		}
		if (EndDateEditText.getText().toString().trim().length() > 0) {
			map.put("enddate", URLEncoder.encode(EndDateEditText.getText().toString()
					+ " 23:59:59"));
		} else {
			map.put("enddate", "");
		}
		map.put("pageindex", currentPage);
		map.put("pagesize", pageSize);
		map.put("flag", true);
		map.put("ltype", "");
		map.put("state", -1);
		new SyncTask(this, map, "Leave/GetPageList",
				60).execute();
	}

	/**
	 * 初始化个人请假列表信息
	 * 
	 * @param jsonObject
	 */
	public void initLeaveSource(JSONObject jsonObject) {
		// Both date fields are cleared after every reply. Later paging requests read these fields
		// again, so they go out with no date range.
		BeginDateEditText.setText("");
		EndDateEditText.setText("");
		try {
			if (jsonObject != null) {
				if (jsonObject.has("Data")) {
					// When Data is missing, the previous jsonArray is kept and bound again.
					jsonArray = (JSONArray) jsonObject.get("Data");
				}
				int size = jsonObject.optInt("RecordCount");
				// This is ceiling division, so with pageSize 10, RecordCount 25 gives 2 + 1 = 3
				// pages and 20 gives exactly 2. Zero records still counts as one page.
				totalPage = size % pageSize == 0 ? size / pageSize : size
						/ pageSize + 1;
				if (totalPage == 0) {
					totalPage = 1;
				}
				// A new adapter is built for each reply, so each page replaces the rows shown
				// before rather than adding to them.
				listItemAdapter = new LeaveListAdapter(mContext, jsonArray);
				list.setAdapter(listItemAdapter);
				if (size == 0) {
					list.setNoData();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the row count that nextPage uses to pick its message; on the first page it also calls
	 * list.setFirstData.
	 */
	public void setDataCount(int count) {
		dataCount = count;
		if (currentPage == 1) {
			list.setFirstData();
		}
	}

	public void nextPage() {
		list.onRefreshComplete();
		// At the last page no request is sent. The toast says there is no data if the last reply
		// had zero rows, and otherwise shows next_error.
		if (currentPage < totalPage) {
			currentPage++;
			requestAllLeaveSource();
		} else {
			if (dataCount == 0) {
				list.setNoData();
				UIUtils.toast(mContext, R.string.no_data_return);
			} else {
				UIUtils.toast(mContext, R.string.next_error);
			}
		}
	}

	public void prePage() {
		list.onRefreshComplete();
		// The page never drops below 1, and a request is always sent, so a pull to refresh on page
		// 1 just reloads page 1.
		if (currentPage > 1) {
			currentPage--;
		}
		requestAllLeaveSource();
	}

	public void firstPage() {
		list.onRefreshComplete();
		currentPage = 1;
		requestAllLeaveSource();
	}

	@Override
	public void onRefresh() {
		// A pull down goes back one page, not to the first page.
		prePage();
	}

	@Override
	public void onLoadMore() {
		nextPage();
	}

	@Override
	public void onLoadFirstPage() {
		firstPage();
	}
}
