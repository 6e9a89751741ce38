/*
 * Shows a paged list from the "GetNoMeetBracnchListByPage" endpoint, filtered by a department code
 * and a begin/end date range. The title bar search button shows and hides the filter panel. The
 * date fields open a picker, and the department field opens a popup tree. Every query goes through
 * requestListSource, which reads the edit texts and the paging fields currentPage, pageSize,
 * totalPage and dataCount; these are used here but not declared in this class. Results arrive
 * through initNoMeetBracnchSource and setDataCount. The list's pull gestures route to prePage,
 * nextPage and firstPage.
 */
package com.garlatro.ztdr.platform.activitymanagement;

import android.app.Activity;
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
import com.garlatro.ztdr.platform.adapter.NoMeetBracnchListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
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

public class NoMeetBracnchListActivity extends BaseActivity implements ExtendListView.IXListViewListener{
	/**
	 * Keeps this activity as a context that anonymous listeners and dialogs can reach.
	 */
	private Activity mContext;
	
	/**
	 * Holds the latest "Data" array. Each response that carries "Data" replaces it, and row clicks
	 * index into it.
	 */
	private JSONArray jsonArray = null;
	
	private LinearLayout select_layout;
	private EditText BeginDateEditText;
	private EditText EndDateEditText;
	private EditText DeptName;
	private TextView select;
	/**
	 * Sent as "departcode". It starts from the "DeptCode" extra, is filled from the user's own
	 * department when empty, and changes when a tree node is picked.
	 */
	private String DeptId = "";
	private String InfoJson = "";
	
	public ExtendListView list;
	private NoMeetBracnchListAdapter listItemAdapter;
	
	View contentView;
	private ListView mTree;
	SimpleTreeAdapter<FileBean> mAdapter;
	PopupWindow popupWindow;

	private JSONObject fromJsonObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras may be absent, so the bundle and key are checked first; otherwise DeptId stays
		// empty until request time.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("DeptCode")){
				DeptId = bundle.getString("DeptCode");
			}
		}
		
		setContentView(R.layout.activity_meeting_statistics_list_layout);
		mContext = this;

		// No data is requested here; onResume issues the first request once the views exist.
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
		ivTitleName.setText(R.string.home_btn_zbxx);
		ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
		ivTitleBtnText.setVisibility(View.VISIBLE);
		ivTitleBtnText.setText("");
		ivTitleBtnText.setOnClickListener(searchClickListener);
		
		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		
		BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
		EndDateEditText = (EditText) findViewById(R.id.EndDate);
		// The picker opens only on ACTION_DOWN, and returning false lets the EditText still handle
		// the touch itself.
		BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
					dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText,1,2);
				}
				return false;
			}
		});
		EndDateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
					dateTimePicKDialog.dateTimePicKDialog(EndDateEditText,1,2);
				}
				return false;
			}
		});
		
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
		// Pull-up loading reaches onLoadMore, and this activity receives all three list callbacks.
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setChoiceMode(ExtendListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listItemClick(view, position);
			}
		});
		// Starts with an empty array so the list has an adapter before the first response.
		listItemAdapter = new NoMeetBracnchListAdapter(mContext, new JSONArray());
		list.setAdapter(listItemAdapter);
	}
	
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any state other than GONE, including INVISIBLE, counts as shown, so the click hides
			// the panel.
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
			// The panel closes and the current filters are sent.
			select_layout.setVisibility(View.GONE);
			currentPage = 1; // 新的查询从第一页起
			requestListSource();
		}
	};
	
	private void listItemClick(View view, int position) {
		try {
			// The position is reduced by one before indexing, so list position 1 maps to item 0.
			// An index outside the array throws JSONException, which is printed, and the click
			// does nothing.
			JSONObject data = jsonArray.getJSONObject(position - 1);
			jumpNextActivity(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void jumpNextActivity(final JSONObject itemObject) {
	}
	
	
	/**
	 * 请求地址
	 */
	public void requestListSource() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Once filled from the user's department, DeptId keeps that value for all later pages and
		// queries.
		if (DeptId == null || DeptId.length() == 0) {
			DeptId = UIUtils.getUserDeptCode();
		}
		params.put("departcode", DeptId);
		params.put("type", "");
		// The dates go out as the fields' raw text, so empty fields send empty strings.
		params.put("starttime", BeginDateEditText.getText().toString());
		params.put("endtime", EndDateEditText.getText().toString());
		// The caller must set currentPage before calling, because this method only reads it.
		params.put("pageindex", currentPage);
		params.put("pagesize", pageSize);
		
		// Sends the request asynchronously with the endpoint path and the number 120; nothing here
		// waits for the result.
		new SyncTask(this, params, "api/Activity/GetNoMeetBracnchListByPage", 120).execute();
	}
	
	/**
	 * Applies one response: stores "Data" if present, derives totalPage from "RecordCount", and
	 * refreshes the adapter.
	 */
	public void initNoMeetBracnchSource(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				if (jsonObject.has("Data")) 
					jsonArray = (JSONArray) jsonObject.get("Data");
				// optInt yields 0 when "RecordCount" is missing, which leads to one page and the
				// no-data state.
				int size = jsonObject.optInt("RecordCount");
				// Ceiling division. If pageSize were 10, a RecordCount of 25 gives 25 % 10 = 5, so
				// totalPage is 2 + 1 = 3; a RecordCount of 20 gives exactly 2.
				totalPage = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
				// An empty result still counts as one page, so nextPage's currentPage < totalPage
				// check stops at page 1.
				if (totalPage == 0) {
					totalPage = 1;
				}
				// If the response had no "Data", the previous jsonArray is handed to the adapter
				// again; before any data, that is null.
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
	 * Stores the count for nextPage's no-data branch. On page 1 it also marks the list as showing
	 * first data.
	 */
	public void setDataCount(int count) {
		dataCount = count;
		if (currentPage == 1)
			list.setFirstData();
	}
	
	/**
	 * Requests the next page only while currentPage < totalPage. For example, at currentPage 3 of
	 * totalPage 3 no request is sent, and a toast appears instead.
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
	 * Steps back one page but never below 1, then always re-requests, so refreshing on page 1
	 * reloads page 1.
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
	 * Runs on first start and on every return to the screen, fetching the current page with the
	 * current filters.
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
	 * Builds a fresh department tree from the shared UIUtils.mDatas on each touch and shows it
	 * below the Right_Layout view.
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
					// A short click acts only on leaf nodes; clicks on branch nodes change nothing
					// here.
					if (node.isLeaf()) {
						UIUtils.bumenid = node.getId();
						// popupWindow is assigned after these listeners are created, but they fire
						// only once it is shown, so they close the current popup.
						popupWindow.dismiss();
						// Sets the window alpha back to fully opaque.
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
						DeptName.setText(node.getName());
						// The picked code becomes DeptId and is used on the next query, not sent
						// immediately.
						DeptId = node.getCode();
					}
				}
			});
			// A long click selects any node, leaf or branch, and returning true consumes the
			// press.
			mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
				@Override
				public boolean onLongClick(Node node, int position) {
					// UIUtils.bumenid is static, so the chosen node id stays visible beyond this
					// activity.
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
		// Focusable and outside-touchable settings let the popup take input and react to touches
		// outside it; a blank bitmap background is set with them.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
	}

}
