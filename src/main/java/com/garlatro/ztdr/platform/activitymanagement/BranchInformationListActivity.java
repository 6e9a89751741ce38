/*
 * Shows a paged list of branch records for a department, filtered by an optional date range, a
 * state value and a department picked from a tree popup. Every query goes through
 * requestAllSource, which builds its parameters from the filter fields and the shared paging state
 * (currentPage, pageSize) and starts a SyncTask. initBranchInfoSource and setDataCount take a
 * response and a count and update the adapter, totalPage and dataCount, which the paging methods
 * then check. Two tabs set partyOrDept, which is sent with each query and decides what a row tap
 * does: drill into the row's department, or fetch that department's details.
 */
package com.garlatro.ztdr.platform.activitymanagement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.BranchInfoListAdapter;
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementFormActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支部信息列表
 */
public class BranchInformationListActivity extends BaseActivity implements
		View.OnClickListener, ExtendListView.IXListViewListener {
	/**
	 * Kept so the anonymous listeners can hand this activity to dialogs, popups and toasts.
	 */
	private Activity mContext;
	private EditText BeginDateEditText;
	private EditText EndDateEditText;
	private DropAutoEditText rate;
	private EditText DeptName;
	private TextView select;
	private BranchInfoListAdapter listItemAdapter;
	private JSONObject fromJsonObject;
	private LinearLayout select_layout;
	public ExtendListView list;
	private TextView tvTag1, tvTag2;
	/**
	 * tag and partyOrDept are set together by setCurrentItem to the same value; both start at 0,
	 * so first-tab behaviour applies before any tab is tapped.
	 */
	private int tag;
	private int partyOrDept;
	/**
	 * Holds the rows of the latest page, and row taps index into it. It starts empty, so a tap
	 * before any data arrives makes getJSONObject throw a JSONException, which is caught and
	 * printed.
	 */
	private JSONArray jsonArray = new JSONArray();

	PopupWindow popupWindow;
	SimpleTreeAdapter<FileBean> mAdapter;
	private ListView mTree;
	View contentView;

	/**
	 * Toggles the filter panel; selectClickListener hides it again when a query is run.
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (select_layout.getVisibility() == View.GONE) {
				select_layout.setVisibility(View.VISIBLE);
			} else {
				select_layout.setVisibility(View.GONE);

			}
		}
	};

	/**
	 * An empty DeptId is replaced by the user's department code at request time, so a missing
	 * start department still gives a valid query.
	 */
	private String DeptId = "";
	/**
	 * rated stays -1 until requestLTypeCode stores a value.
	 */
	private int rated = -1;
	private String InfoJson = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("InfoJson")) {
			try {
				InfoJson = bundle.getString("InfoJson");
				fromJsonObject = new JSONObject(InfoJson);
				// optString yields an empty string when DeptCode is absent, which triggers the
				// fallback in requestAllSource.
				DeptId = fromJsonObject.optString("DeptCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The layout must be set before initView, because initView looks up every view by id.
		setContentView(R.layout.activity_branch_info_list_layout);
		mContext = this;
		initView();
	}

	private void initView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ivTitleName = (TextView) this.findViewById(R.id.ivTitleName);
		ivTitleBtnText = (TextView) this.findViewById(R.id.ivTitleBtnRigh);
		ivTitleName.setText(R.string.home_btn_zbxx);
		ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
		ivTitleBtnText.setVisibility(View.VISIBLE);
		ivTitleBtnText.setText("");
		ivTitleBtnText.setOnClickListener(searchClickListener);

		tvTag1 = (TextView) findViewById(R.id.tvTag1);
		tvTag1.setOnClickListener(this);
		tvTag2 = (TextView) findViewById(R.id.tvTag2);
		tvTag2.setOnClickListener(this);

		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
		EndDateEditText = (EditText) findViewById(R.id.EndDate);
		// The picker opens on touch-down; returning false lets the EditText still handle the touch
		// itself.
		BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
							mContext);
					dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText, 1,
							1);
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
					dateTimePicKDialog.dateTimePicKDialog(EndDateEditText, 1, 1);
				}
				return false;
			}
		});

		rate = (DropAutoEditText) findViewById(R.id.rate);
		DropSpinnerListAdapter ratioAdapter = new DropSpinnerListAdapter(
				this, UIUtils.ratioArray);
		rate.setAdapter(this, ratioAdapter, 6);

		DeptName = (EditText) findViewById(R.id.DeptName);
		// Touch-down builds and shows a fresh department tree popup each time.
		DeptName.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showPopWindow();
				}
				return false;
			}
		});

		select = (TextView) findViewById(R.id.select);
		select.setOnClickListener(selectClickListener);
		list = (ExtendListView) this.findViewById(R.id.ListView);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				listItemClick(arg1, arg2);
			}

		});
		// The adapter starts empty and is refilled by initBranchInfoSource.
		listItemAdapter = new BranchInfoListAdapter(mContext, new JSONArray());
		list.setAdapter(listItemAdapter);
	}

	View.OnClickListener selectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			select_layout.setVisibility(View.GONE);
			currentPage = 1; // 新的查询从第一页起
			requestAllSource();
		}
	};

	public void requestLTypeCode(int type) {
		rated = type;
	}

	/**
	 * Tab 0 drills into the tapped row's department and reloads from page 1; tab 1 requests that
	 * department's details. With partyOrDept 0, a tab-0 tap does nothing.
	 */
	private void listItemClick(View view, int position) {
		if (tag == 0) {
			try {
				// The list position is one ahead of the array index: a tap at position 1 reads
				// jsonArray index 0.
				JSONObject jsonObject = jsonArray.getJSONObject((position - 1));
				if (partyOrDept == 0) {
					DeptId = jsonObject.optString("DeptCode");
					currentPage = 1; // 下级部门从第一页看起
					requestAllSource();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == 1) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject((position - 1));
				HashMap<String, Object> params = new HashMap<String, Object>();
				// optInt gives 0 when DeptId is absent, so that ID is sent.
				params.put("ID", jsonObject.optInt("DeptId"));
				new SyncTask(this, params, "api/PartyDepart/Get",
						76).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 跳转到支部表单页
	 * 
	 * @param jsonObject
	 */
	public void jumpNextActivity(JSONObject jsonObject) {
		// The whole row object travels to the form as a JSON string under the same InfoJson key
		// this activity reads in onCreate.
		Intent intent = new Intent(this, BranchManagementFormActivity.class);
		intent.putExtra("InfoJson", jsonObject.toString());
		UIUtils.isSavs = 10;
		this.startActivity(intent);
	}

	/**
	 * 请求支部信息列表
	 * 
	 */
	public void requestAllSource() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Fallback when DeptId was never set or came in empty.
		if (DeptId == null || DeptId.length() == 0)
			DeptId = UIUtils.getUserDeptCode();
		params.put("departcode", DeptId);
		// Empty date fields are left out of the parameters rather than sent as empty strings.
		if (BeginDateEditText.getText().toString().length() > 0) {
			params.put("starttime", BeginDateEditText.getText().toString());
		}
		if (EndDateEditText.getText().toString().length() > 0) {
			params.put("endtime", EndDateEditText.getText().toString());
		}
		// -1 ("全部") omits the state filter.
		if (rated != -1) {
			params.put("state", rated);
		}
		// Paging values come from the shared currentPage and pageSize, so callers must set
		// currentPage before calling.
		params.put("partyOrDept", partyOrDept);
		params.put("pageindex", currentPage);
		params.put("pagesize", pageSize);
		new SyncTask(this, params, "api/Activity/GetBracnchInfoListByPage",
				114).execute();
	}

	/**
	 * Replaces the shown rows with the response's Data array and recomputes totalPage from
	 * RecordCount. A null object is ignored.
	 */
	public void initBranchInfoSource(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				if (jsonObject.has("Data")) {
					// Without a Data key, the previous rows stay in jsonArray and are shown again.
					jsonArray = (JSONArray) jsonObject.get("Data");
				}
				int RecordCount = jsonObject.optInt("RecordCount");
				// 总页数
				totalPage = (RecordCount % pageSize == 0) ? (RecordCount / pageSize)
						: (RecordCount / pageSize + 1);
				// RecordCount 0 gives 0 pages, forced to 1 so currentPage 1 never exceeds
				// totalPage.
				if (totalPage == 0) {
					totalPage = 1;
				}
				listItemAdapter.setJsonArroy(jsonArray);
				listItemAdapter.notifyDataSetChanged();
				// An empty first tab switches to the second tab, which sends a new query; on the
				// second tab an empty result does not switch back.
				if (partyOrDept == 0) {
					if (jsonArray.length() == 0) {
						setCurrentItem(1);
					}
				}
				if (RecordCount == 0) {
					list.setNoData();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示总条数信息
	 * 
	 * @param dataCount
	 */
	public void setDataCount(int dataCount) {
		// The count is stored for nextPage, which uses it to choose between the no-data and
		// last-page messages.
		this.dataCount = dataCount;
		if (currentPage == 1) {
			list.setFirstData();
		}
	}

	/**
	 * Requests the following page only while pages remain: with currentPage 3 and totalPage 3, no
	 * request is sent and a toast is shown instead.
	 */
	public void nextPage() {
		list.onRefreshComplete();
		if (currentPage < totalPage) {
			currentPage++;
			requestAllSource();
		} else {
			if (dataCount == 0) {
				list.setNoData();
				UIUtils.toast(mContext, R.string.no_data_return);
			} else {
				UIUtils.toast(mContext, R.string.next_error);
			}
		}
	}

	/**
	 * On page 1 the page number stays 1 and page 1 is simply reloaded.
	 */
	public void prePage() {
		list.onRefreshComplete();
		if (currentPage > 1) {
			currentPage--;
		}
		requestAllSource();
	}

	public void firstPage() {
		list.onRefreshComplete();
		currentPage = 1;
		requestAllSource();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so returning from the form reloads
		// the current page with the current filters.
		requestAllSource();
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
	 * Fills the popup from the shared UIUtils.mDatas tree and shows it below the right title area.
	 */
	private void showPopWindow() {
		try {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.popwindow_orgdept_layout, null);
			mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
			mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this,
					UIUtils.mDatas, 1);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// A plain tap selects only leaf nodes; tapping a parent is left to the tree
					// adapter.
					if (node.isLeaf()) {
						UIUtils.bumenid = node.getId();
						popupWindow.dismiss();
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
						DeptName.setText(node.getName());
						DeptId = node.getCode();
					}
				}
			});
			// A long press selects any node, leaf or not, with the same effects as a leaf tap.
			mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
				@Override
				public boolean onLongClick(Node node, int position) {
					UIUtils.bumenid = node.getId();
					popupWindow.dismiss();
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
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
		// Width is the screen width minus 20 pixels, and the height fits the content.
		popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH - 20,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable, even an empty one, lets touches outside dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
	}

	/**
	 * Switches tab state, restarts from page 1 and queries at once. Tab 0 also resets the
	 * department to the user's own; tab 1 keeps the current DeptId.
	 */
	public void setCurrentItem(int tab) {
		partyOrDept = tab;
		currentPage = 1;
		switch (tab) {
		case 0:
			tag = 0;
			tvTag1.setBackgroundColor(getResources().getColor(R.color.white));
			tvTag2.setBackgroundColor(Color.TRANSPARENT);
			DeptId = UIUtils.getUserDeptCode();
			break;
		case 1:
			tag = 1;
			tvTag1.setBackgroundColor(Color.TRANSPARENT);
			tvTag2.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		default:
			break;

		}
		requestAllSource();
	}

	/**
	 * Only the two tab labels are routed here; other views have their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTag1:
			setCurrentItem(0);
			break;
		case R.id.tvTag2:
			setCurrentItem(1);
			break;
		default:
			break;

		}
	}
}
