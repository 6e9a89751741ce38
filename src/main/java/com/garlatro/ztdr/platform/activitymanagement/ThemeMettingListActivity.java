/*
 * Lists the meetings of one theme from the "GetThemePartyList" endpoint, filtered by department
 * code and a begin date; the theme id comes from the "ID" int extra. The title search button
 * toggles the filter panel, and the department field opens a popup tree. requestListSource builds
 * each query from the fields and the paging state currentPage, pageSize, totalPage and dataCount,
 * which are used but not declared here. initMeetingSituationSource and setDataCount take in
 * results, and the list's pull gestures drive prePage, nextPage and firstPage. Clicking a row
 * opens a web page for that row's ID.
 */
package com.garlatro.ztdr.platform.activitymanagement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.MeetingSituationListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeMettingListActivity extends BaseActivity implements ExtendListView.IXListViewListener{
	/**
	 * Keeps this activity as a context for listeners and dialogs.
	 */
	private Activity mContext;
	/**
	 * Sent as "themeid" on every request. It stays 0 when the "ID" extra is absent.
	 */
	private int themeid;
	
	/**
	 * The latest "Data" array; row clicks index into it.
	 */
	private JSONArray jsonArray = null;
	
	private LinearLayout select_layout;
	private EditText BeginDateEditText;
	private EditText NameEditText;
	private EditText DeptName;
	private TextView select;
	/**
	 * Sent as "departcode". It is filled from the user's department when empty and replaced when a
	 * tree node is picked.
	 */
	private String DeptId = "";
	
	public ExtendListView list;
	private MeetingSituationListAdapter listItemAdapter;
	
	View contentView;
	private ListView mTree;
	SimpleTreeAdapter<FileBean> mAdapter;
	PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_situation_list_layout);
		
		// The bundle and key are checked, so a missing extra leaves themeid at 0.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("ID")){
				themeid = bundle.getInt("ID");
			}
		}
		
		mContext = this;
		// The first request is made in onResume, after these views exist.
		initView();
	}

	private void initView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleName.setText(R.string.home_btn_hyqk);
		ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
		ivTitleBtnText.setVisibility(View.VISIBLE);
		ivTitleBtnText.setText("");
		ivTitleBtnText.setOnClickListener(searchClickListener);
		
		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		
		BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
		// The picker opens on ACTION_DOWN only, and returning false keeps the EditText's own touch
		// handling.
		BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
					dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText,1,1);
				}
				return false;
			}
		});
		
		NameEditText = (EditText) findViewById(R.id.Name);
		// The shared layout's name field is hidden, and its text is never sent here.
		NameEditText.setVisibility(View.GONE);
		
		DeptName = (EditText) findViewById(R.id.DeptName);
		DeptName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showPopWindow();
				}
				return false;
			}
		});
		
		select = (TextView) findViewById(R.id.select);
		
		select.setOnClickListener(selectClickListener);
		
		list = (ExtendListView) findViewById(R.id.ListView);
		// Pull-up loading reaches onLoadMore; this activity also receives onRefresh and
		// onLoadFirstPage.
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setChoiceMode(ExtendListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listItemClick(view, position);
			}
		});
		// Starts empty so the list has an adapter before any data arrives.
		listItemAdapter = new MeetingSituationListAdapter(mContext, new JSONArray());
		list.setAdapter(listItemAdapter);
	}
	
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only GONE counts as hidden; any other state makes the click hide the panel.
			if(select_layout.getVisibility()==View.GONE){
				select_layout.setVisibility(View.VISIBLE);
			} else {
				select_layout.setVisibility(View.GONE);
			}
		}
	};
	
	View.OnClickListener selectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The panel closes before the request is sent.
			select_layout.setVisibility(View.GONE);
			currentPage = 1; // 新的查询从第一页起
			requestListSource();
		}
	};
	
	private void listItemClick(View view, int position) {
		try {
			// List position 1 maps to array item 0. An out-of-range index throws JSONException,
			// which is printed, and the click is ignored.
			JSONObject data = jsonArray.getJSONObject(position - 1);
			jumpNextActivity(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void jumpNextActivity(final JSONObject itemObject) {
		// Builds an http address from UIUtils.BASE_IP and BASE_PORT with the row's ID as the id
		// query value. optInt gives 0 for a row without ID, so id=0 is sent; the same ID, a tag
		// and a title also go in as extras.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("RequestUrl", "http://" + UIUtils.BASE_IP + ":" + UIUtils.BASE_PORT + "/Pages/ActivityManagement/MeetingInfo/phoneinfo.html?id="+itemObject.optInt("ID"));
		intent.putExtra("ID", itemObject.optInt("ID"));
		intent.putExtra("tag", "MeetingInfo");
		intent.putExtra("TitleName", "会议情况");
		startActivity(intent);
	}
	
	
	/**
	 * 请求地址
	 */
	public void requestListSource() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// An empty DeptId is replaced once by the user's department code and then kept for later
		// requests.
		if (DeptId == null || DeptId.length() == 0) {
			DeptId = UIUtils.getUserDeptCode();
		}
		params.put("departcode", DeptId);
		params.put("type", "");
		params.put("themeid", themeid);
		// The begin date is sent as raw field text; an empty field sends an empty string.
		params.put("starttime", BeginDateEditText.getText().toString());
		// currentPage must already be set by the caller, since it is only read here.
		params.put("pageindex", currentPage);
		params.put("pagesize", pageSize);
		
		// Runs asynchronously with the endpoint path and the number 127; no result is awaited
		// here.
		new SyncTask(this, params, "api/Activity/GetThemePartyList", 127).execute();
	}
	
	/**
	 * Stores "Data" when present, derives totalPage from "RecordCount", and refreshes the adapter.
	 */
	public void initMeetingSituationSource(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				if (jsonObject.has("Data")) 
					jsonArray = (JSONArray) jsonObject.get("Data");
				// A missing "RecordCount" reads as 0, giving one page and the no-data state.
				int size = jsonObject.optInt("RecordCount");
				// Rounds up. If pageSize were 10, a RecordCount of 31 gives 31 % 10 = 1, so
				// totalPage is 3 + 1 = 4.
				totalPage = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
				// Zero records still make one page, so paging forward stops at page 1.
				if (totalPage == 0) {
					totalPage = 1;
				}
				// Without "Data", the previous array is reused; before any data, that is null.
				this.listItemAdapter.setJsonArroy(jsonArray);
				this.listItemAdapter.notifyDataSetChanged();
				if (size == 0)
					list.setNoData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the count for nextPage's empty check, and on page 1 marks the list as having first
	 * data.
	 */
	public void setDataCount(int count) {
		dataCount = count;
		if (currentPage == 1)
			list.setFirstData();
	}
	
	/**
	 * Advances only while currentPage < totalPage. At the last page it shows no-data when
	 * dataCount is 0, or otherwise a toast.
	 */
	public void nextPage() {
		list.onRefreshComplete();
		if (currentPage < totalPage) {
			currentPage++;
			requestListSource();
		} else if (dataCount == 0) {
			list.setNoData();
			UIUtils.toast(mContext, R.string.no_data_return);
		} else {
			UIUtils.toast(mContext, R.string.next_error);
		}
	}

	/**
	 * Never goes below page 1 and always re-requests, so a refresh on page 1 reloads it.
	 */
	public void prePage() {
		list.onRefreshComplete();
		if (currentPage > 1) {
			currentPage--;
		}
		requestListSource();
	}

	public void firstPage() {
		list.onRefreshComplete();
		currentPage = 1;
		requestListSource();
	}

	/**
	 * Re-fetches the current page each time the screen resumes, including the first start.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestListSource();
	}
	
	@Override
	public void onRefresh() {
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
	
	/**
	 * Inflates a new tree from UIUtils.mDatas on every touch and anchors it under Right_Layout.
	 */
	private void showPopWindow() {
		try {
			contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_orgdept_layout, null);
			mTree = ((ListView) contentView.findViewById(R.id.orgdept_listview));
			// 设置adapter
			mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas, 1);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// Only leaf nodes are selected by a short click.
					if (node.isLeaf()) {
						UIUtils.bumenid = node.getId();
						// The listener runs after popupWindow has been assigned and shown, so it
						// closes that popup.
						popupWindow.dismiss();
						WindowManager.LayoutParams params = getWindow().getAttributes();
						// Sets the window alpha back to fully opaque.
						params.alpha = 1f;
						getWindow().setAttributes(params);
						DeptName.setText(node.getName());
						// Takes effect on the next query, not immediately.
						DeptId = node.getCode();
					}
				}
			});
			// A long click picks any node, and returning true consumes the press.
			mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
				@Override
				public boolean onLongClick(Node node, int position) {
					// bumenid is static on UIUtils, so the chosen id remains after this popup
					// closes.
					UIUtils.bumenid = node.getId();
					popupWindow.dismiss();
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
					DeptName.setText(node.getName());
					DeptId = node.getCode();
					return true;
				}
			});
			mTree.setAdapter(mAdapter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// 一个自定义的布局，作为显示的内容
		popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH - 20, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// Outside-touchable with focus lets the popup react to touches outside it; a blank bitmap
		// background is set along with these settings.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
	}

}
