/*
 * Shows a paged, filterable list of party branches from the api/PartyDepart endpoints, in one of
 * two modes. isFlag 0 is branch management and opens BranchManagementFormActivity; any other value
 * is the red-flag list and opens RedFlagFormActivity. Each query goes through requestListSource,
 * which sends the filter fields, the department code and currentPage to a SyncTask.
 * initBranchManagementSource then puts the returned page into the adapter and works out totalPage.
 * The pull and load-more callbacks move currentPage and query again, and a department tree popup
 * sets the DeptId used by later queries.
 */
package com.garlatro.ztdr.platform.branchmanagement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.BranchManagementListAdapter;
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchManagementListActivity extends BaseActivity implements
		ExtendListView.IXListViewListener {
	public ExtendListView list;
	private BranchManagementListAdapter listItemAdapter;
	/**
	 * Holds only the records of the page last loaded, not every page so far; listItemClick indexes
	 * into it.
	 */
	private JSONArray jsonArray = null;
	private Activity mContext;
	/**
	 * Read once from the launch extras; 0 selects the branch-management title, add button and
	 * form, and any other value selects the red-flag screens.
	 */
	public int isFlag;
	/**
	 * When 1, tapping a row returns that record's ID and Name to the caller instead of opening its
	 * details.
	 */
	public int Flag;
	private LinearLayout select_layout;
	private TextView select;
	private LinearLayout MutilPerson_layout2;
	public int flagType = -1;
	private EditText NameEditText;
	private DropAutoEditText Post;
	private DropAutoEditText isFlagEX;
	/**
	 * Sent as a filter only when above 0, so the starting value 0 adds no PartyDepartType
	 * parameter.
	 */
	private int PartyDepartType = 0;
	SimpleTreeAdapter<FileBean> mAdapter;
	/**
	 * Department code for queries; starts from the DeptCode extra, falls back to the user's
	 * department when empty and is replaced by a tree pick.
	 */
	private String DeptId = "";
	PopupWindow popupWindow;
	private ListView mTree;
	private EditText DeptName;
	View contentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbxx_list_layout);
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if(bundle.containsKey("isFlag")){
					isFlag=bundle.getInt("isFlag");
				}
				if (bundle.containsKey("Flag")) {
					Flag = bundle.getInt("Flag");
				}
				if (bundle.containsKey("DeptCode")) {
					DeptId = bundle.getString("DeptCode");
				}
			}
		}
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
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
		// The add button is set up only in mode 0 and is hidden for the DepartAdmin role.
		if(isFlag==0){
			ivTitleName.setText(R.string.zbgl);
			ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
			ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
			String roleCode =UIUtils.getRoleCode();
			if(roleCode.equals("DepartAdmin")){
				ivTitleBtnText2.setVisibility(View.GONE);
			}
			else
				ivTitleBtnText2.setVisibility(View.VISIBLE);
			ivTitleBtnText2.setText("");
			ivTitleBtnText2.setOnClickListener(addClickListener);
		}
		else
			ivTitleName.setText(R.string.hqzb);
		ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
		ivTitleBtnText.setVisibility(View.VISIBLE);
		ivTitleBtnText.setText("");
		ivTitleBtnText.setOnClickListener(searchClickListener);

		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		
		NameEditText = (EditText) findViewById(R.id.Name);
		Post = (DropAutoEditText) findViewById(R.id.Post);
		DropSpinnerListAdapter partyTypeAdapter = new DropSpinnerListAdapter(
				this, UIUtils.PartyTypeArray);
		Post.setAdapter(this, partyTypeAdapter, 7);
		isFlagEX = (DropAutoEditText) findViewById(R.id.isFlag);
		DropSpinnerListAdapter isFlagAdapter = new DropSpinnerListAdapter(
				this, UIUtils.isFlagArray);
		isFlagEX.setAdapter(this, isFlagAdapter, 8);
		// The extra filter row is shown only when isFlag is exactly 1, so a value such as 2 gets
		// red-flag titles without this row.
		if( isFlag==1){
			findViewById(R.id.MutilPerson_layout2).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.MutilPerson_layout2).setVisibility(View.GONE);
		}
		DeptName = (EditText) findViewById(R.id.DeptName);
		// Returning false lets the EditText still handle the touch; each ACTION_DOWN builds and
		// shows a new popup.
		DeptName.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					showPopWindow();
				}
				return false;
			}
		});
		
		select = (TextView) findViewById(R.id.select);
		select.setOnClickListener(selectClickListener);

		list = (ExtendListView) findViewById(R.id.ListView);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listItemClick(view, position);
			}
		});

		// Starts with an empty array so the list has an adapter before the first reply; onResume
		// then makes the first request.
		listItemAdapter = new BranchManagementListAdapter(mContext,
				new JSONArray());
		list.setAdapter(listItemAdapter);

	}

	/**
	 * Only shows or hides the filter panel; the query runs when the select button is pressed.
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (select_layout.getVisibility() == View.GONE) {
				select_layout.setVisibility(View.VISIBLE);
			} else {
				select_layout.setVisibility(View.GONE);
			}
		}
	};

	View.OnClickListener addClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			listItemAdd();
		}
	};

	View.OnClickListener selectClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			select_layout.setVisibility(View.GONE);
			currentPage = 1; // 新的查询从第一页起
			requestListSource();
		}
	};

	public void requestLTypeCode(int type) {
		PartyDepartType = type;
	}

	public void requestIsFlagCode(int flagType) {
		this.flagType = flagType;
	}

	/**
	 * The tapped position is shifted down by one before indexing, so position 1 maps to record 0
	 * of the current page.
	 */
	private void listItemClick(View view, int position) {
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
			// Outside picker mode the full record is fetched again by ID, using request code 105
			// rather than the list's 100.
			if (Flag != 1) {
				HashMap<String, Object> formParams = new HashMap<String, Object>();
				formParams.put("ID", jsonObject.optInt("ID"));
				new SyncTask(this, formParams, "api/PartyDepart/Get", 105)
						.execute();
			} else {
				Intent intent = new Intent();
				intent.putExtra("ID", jsonObject.optInt("ID")); 
				intent.putExtra("Name", jsonObject.optString("Name"));
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the whole record into the InfoJson extra; in mode 0 it also sets flag 1, while
	 * listItemAdd sets flag 0 for a new entry.
	 */
	public void jumpNextActivity(JSONObject jsonObject ) {
		Intent intent;
		if(this.isFlag==0){
			intent = new Intent(this,BranchManagementFormActivity.class);
			intent.putExtra("InfoJson", jsonObject.toString());
			intent.putExtra("flag", 1);
		}else{
			intent = new Intent(this,RedFlagFormActivity.class);
			intent.putExtra("InfoJson", jsonObject.toString());
		}
		startActivity(intent);
	}

	private void listItemAdd() {
		Intent intent;
		if(this.isFlag==0){
			intent = new Intent(this,BranchManagementFormActivity.class);
			intent.putExtra("flag", 0);
		}else{
			intent = new Intent(this,RedFlagFormActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * All filters are read at call time, so any change in the panel or the tree takes effect on
	 * the next page request too.
	 */
	public void requestListSource() {
		HashMap<String, Object> formParams = new HashMap<String, Object>();
		if(DeptId==null || DeptId.length()== 0)
			DeptId=UIUtils.getUserDeptCode();
		formParams.put("departcode", DeptId); 
		if (NameEditText.getText().toString().length() > 0) {
			// The search text is URL-encoded with the platform default charset before it goes into
			// the form parameters.
			formParams.put("key", URLEncoder.encode(NameEditText.getText().toString()));
		}

		if (PartyDepartType > 0) {
			formParams.put("PartyDepartType", PartyDepartType);
		}

		formParams.put("resource", 1);
		formParams.put("IsRedFlag", isFlag);
		// 是/否 choice of the red-flag list (-1 all)
		formParams.put("flagType", flagType);
		formParams.put("pageindex", currentPage);
		formParams.put("pagesize", pageSize);
		new SyncTask(this, formParams, "api/PartyDepart/GetListByPageApp", 100)
				.execute();
	}

	/**
	 * Each reply replaces the list rather than appending to it. If the reply has no Data key, the
	 * previous array is passed to the adapter again.
	 */
	public void initBranchManagementSource(JSONObject jsonObject) {

		try {
			if (jsonObject != null) {
				if (jsonObject.has("Data"))
					jsonArray = (JSONArray) jsonObject.get("Data");
				int allRecordCount = jsonObject.optInt("RecordCount");
				// Rounds up: RecordCount 25 with pageSize 10 gives 25 % 10 = 5, so 25 / 10 + 1 = 3
				// pages; RecordCount 20 gives exactly 2.
				totalPage = allRecordCount % pageSize == 0 ? allRecordCount
						/ pageSize : allRecordCount / pageSize + 1;
				// With no records the count would be 0; forcing 1 keeps nextPage's currentPage <
				// totalPage check treating the result as a single last page.
				if (totalPage == 0) {
					totalPage = 1;
				}
				listItemAdapter.setJsonArroy(jsonArray);
				listItemAdapter.notifyDataSetChanged();
				if (allRecordCount == 0) {
					list.setNoData();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps the row count of the latest page so nextPage can tell an empty result from the end of
	 * the list.
	 */
	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
		if (currentPage == 1) {
			list.setFirstData();
		}
	}

	/**
	 * Stops the list's loading indicator first, then requests the next page only when one remains;
	 * on the last page it shows a toast instead.
	 */
	public void nextPage() {
		list.onRefreshComplete();
		if (currentPage < totalPage) {
			currentPage++;
			requestListSource();
		} else {
			// dataCount 0 means the current page came back empty, so the empty state is shown
			// rather than the end-of-list message.
			if (dataCount == 0) {
				list.setNoData();
				UIUtils.toast(mContext, R.string.no_data_return);
			} else {
				UIUtils.toast(mContext, R.string.next_error);
			}
		}
	}

	/**
	 * Never goes below page 1; on page 1 the same page is simply loaded again, so pulling down
	 * refreshes it.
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
	 * Runs after onCreate and after every return from a form screen, so the list is reloaded at
	 * the current page each time.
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
	 * 弹出机构部门树，选中后填入部门名称并记录部门编码
	 */	
	private void showPopWindow() {

				// SimpleTreeAdapter declares the two reflection exceptions caught below; it builds
				// its tree from UIUtils.mDatas.
				try {
					contentView = LayoutInflater.from(BranchManagementListActivity.this).inflate(
								R.layout.popwindow_orgdept_layout, null);
						mTree = (ListView) contentView
								.findViewById(R.id.orgdept_listview);
						mAdapter = new SimpleTreeAdapter<FileBean>(mTree,
								BranchManagementListActivity.this, UIUtils.mDatas, 1);
						mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

							@Override
							public void onClick(Node node, int position) {
								// A plain tap accepts leaf nodes only; tapping a parent node does
								// not select it.
								if (node.isLeaf()) {
									UIUtils.bumenid = node.getId();
									popupWindow.dismiss();
									
									// Sets the window's alpha back to fully opaque as the popup is
									// dismissed.
									WindowManager.LayoutParams lp = getWindow().getAttributes();
							    	lp.alpha = 1f;
							    	getWindow().setAttributes(lp);
									
									DeptName.setText(node.getName());
									// Only records the code; no query is sent until the select
									// button is pressed.
									DeptId=node.getCode();

								}
							}

						});
						// A long press accepts any node, including one with children, and does the
						// same updates as the leaf tap.
						mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {

							@Override
							public boolean onLongClick(Node node, int position) {
								UIUtils.bumenid = node.getId();
								popupWindow.dismiss();
								
								WindowManager.LayoutParams lp = getWindow().getAttributes();
						    	lp.alpha = 1f;
						    	getWindow().setAttributes(lp);
								
								DeptName.setText(node.getName());
								DeptId=node.getCode(); 
								
								return true;
							}
						});
						mTree.setAdapter(mAdapter);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
				
			// Built after the adapter so that contentView holds the newly inflated layout; the
			// popup is 10 pixels narrower than the screen and as tall as its content.
			popupWindow = new PopupWindow(contentView,
					 UIUtils.SCREEN_WIDTH -10,  ViewGroup.LayoutParams.WRAP_CONTENT );
				
				// 设置是否能获取焦点
				popupWindow.setFocusable(true);
				// 是否可触摸
				popupWindow.setTouchable(true);
				// 允许在外点击
				popupWindow.setOutsideTouchable(true);
				// 响应返回键消失
				popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
						(Bitmap) null));
				// Anchored under the Right_Layout view rather than under the DeptName field that
				// opened it.
				popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
	}
   
}
