/*
 * Shows party members one page at a time, with a filter panel for name, department and branch.
 * onResume and the filter button call requestAllSource, which builds query parameters and starts a
 * SyncTask against "api/Member/GetMemberListByPage". The response comes back through the public
 * callbacks initPartyManagementSource and setDataCount. The paging fields currentPage, totalPage,
 * pageSize and dataCount tie requests, responses and the list's pull and load-more gestures
 * together. Department and branch choices are stored in DeptId and PartyDepartID and only take
 * effect on the next request.
 */
package com.garlatro.ztdr.platform.partymanage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.PartyManagementListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementListActivity1;
import com.garlatro.ztdr.platform.service.SyncTask;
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

/**
 * @Description: 党员管理类表视图
 */
public class PartyManagementListActivity extends BaseActivity implements
		ExtendListView.IXListViewListener {
	private TextView select;// 筛选
	private Spinner PostSpinner;
	private EditText NameEditText;
	private LinearLayout select_layout;
	private EditText DeptName;
	/**
	 * Department code sent as departCode. It is set by the tree popup, and while null or empty
	 * requestAllSource replaces it with the user's own department code.
	 */
	private String DeptId;
	private EditText BranchName;
	/**
	 * Holds only the rows of the last loaded page. Each response replaces it rather than
	 * appending, and listItemClick indexes into it.
	 */
	private JSONArray jsonArray = null;
	private PartyManagementListAdapter listItemAdapter;
	public ExtendListView list;
    /**
     * Branch ID returned by the branch picker. Zero means no branch filter, and it is reset to
     * zero whenever a new department is picked so an old branch is not sent with a different
     * department.
     */
    private int PartyDepartID=0;

	SimpleTreeAdapter<FileBean> mAdapter;
	PopupWindow popupWindow;
	View contentView;

	private Activity mContext;
	private ListView mTree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_list_layout);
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
		ivTitleName.setText(R.string.home_btn_dygl);
		ivTitleBtnText.setBackgroundResource(com.garlatro.ztdr.platform.R.drawable.ic_title_search);
		ivTitleBtnText.setVisibility(View.VISIBLE);
		ivTitleBtnText.setText("");
		ivTitleBtnText.setOnClickListener(searchClickListener);
		ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
		ivTitleBtnText2.setBackgroundResource(com.garlatro.ztdr.platform.R.drawable.ic_title_add);
		ivTitleBtnText2.setVisibility(View.VISIBLE);
		ivTitleBtnText2.setText("");
		ivTitleBtnText2.setOnClickListener(addClickListener);
		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		NameEditText = (EditText) findViewById(R.id.Name);
		PostSpinner = (Spinner)findViewById(R.id.Post);
		DeptName = (EditText) findViewById(R.id.DeptName);
		DeptName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacting only to ACTION_DOWN opens one popup per tap. Returning false lets the
				// EditText go on handling the touch normally.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showPopWindow();
				}
				return false;
			}				
		});
		this.findViewById(R.id.MutilBranchSelect).setOnClickListener(new View.OnClickListener() {//多支部点击
			@Override
			public void onClick(View v) {
				goToBranchManagementListActivity();
			}
		});
		BranchName=(EditText)findViewById(R.id.BranchName);
		BranchName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					goToBranchManagementListActivity();
				}
				return false;
			}
		});
		// Only these two role codes see the department and branch pickers. Other users always
		// query with their own department code through the fallback in requestAllSource.
		if(UIUtils.getRoleCode().equals("xtgly")||UIUtils.getRoleCode().equals("DepartAdmin"))
		{
			findViewById(R.id.BranchName_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.DeptName_Layout).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.BranchName_layout).setVisibility(View.GONE);
			findViewById(R.id.DeptName_Layout).setVisibility(View.GONE);
		}
		select = (TextView) findViewById(R.id.select);
		select.setOnClickListener(selectClickListener);
		list = (ExtendListView) findViewById(R.id.ListView);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				listItemClick(view,i);
			}
		});
		// Starts with an empty array so the list has an adapter before the first response arrives.
		listItemAdapter = new PartyManagementListAdapter(mContext,
				new JSONArray());
		list.setAdapter(listItemAdapter);
	}

	// 搜索按钮点击事件
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (select_layout.getVisibility() == View.GONE) {
				select_layout.setVisibility(View.VISIBLE);
			} else {
				select_layout.setVisibility(View.GONE);
			}
		}
	};
	// 筛选按钮点击事件
	View.OnClickListener selectClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			select_layout.setVisibility(View.GONE);
			// Resets to page 1 so a filtered query does not start on a page number left over from
			// the previous result.
			currentPage = 1; // 新的查询从第一页起
			requestAllSource();
		}
	};

    //添加点击事件
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        Intent intent = new Intent(mContext,PartyFormActivity.class);
            startActivity(intent);
        }
    };

	private void listItemClick(View v,int position)
	{
		try {
			// The one-row offset means tapping position 1 opens jsonArray index 0. The record's
			// "ID" is passed so PartyFormActivity can load that member.
			JSONObject member = jsonArray.getJSONObject(position - 1);
			Intent intent = new Intent(PartyManagementListActivity.this,PartyFormActivity.class);
			intent.putExtra("ID", member.optInt("ID"));
			startActivity(intent);
		}catch (JSONException j){
			j.printStackTrace();
		}
	}

	// 拼装查询参数
	public void requestAllSource() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		if(DeptId==null||DeptId.length()==0)
		{
			DeptId = UIUtils.getUserDeptCode();
		}
		param.put("departCode", DeptId);
		// The name filter is URL-encoded and sent as "key" only when non-empty, so an empty box
		// searches without a name.
		if(NameEditText.getText().toString().length()>0)
		{
			param.put("key", URLEncoder.encode(NameEditText.getText().toString()));
		}
		// partyId is sent only after a branch has been picked. Otherwise the whole department is
		// queried.
		if(PartyDepartID>0)
		{
			param.put("partyId", PartyDepartID);
		}
		param.put("resource", 1);
		param.put("pageindex", currentPage);
		param.put("pagesize", pageSize);
		SyncTask load = new SyncTask(this, 0, param,
				"api/Member/GetMemberListByPage", 20);
		load.execute(new String[] {});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the branch picker's request code is handled here. A result without data throws, and
		// the catch leaves the current filter unchanged.
		if (requestCode == SELECT_BACK) {
			try {
				PartyDepartID=data.getIntExtra("ID", 0);
				select_names=data.getStringExtra("Name");
				BranchName.setText(select_names);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static final int SELECT_BACK = 10000;

	// 跳转至选择多支部
	private void goToBranchManagementListActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext,
				BranchManagementListActivity1.class);
		Bundle bundle = new Bundle();
		// Passes the current department code so the picker can offer branches of that department.
		bundle.putInt("Flag", 1);
		bundle.putString("DeptCode", DeptId);
		intent.putExtras(bundle);
		startActivityForResult(intent, SELECT_BACK);
	}

	public void initPartyManagementSource(JSONObject result) {
		try {
			if (result != null) {
				if (result.has("Data")) {
					// When "Data" is absent the previous page's array is kept and shown again.
					jsonArray = (JSONArray) result.get("Data");
				}
				int recordCount = result.optInt("RecordCount");
				// Ceiling division. With pageSize 20, 45 records give 45/20 + 1 = 3 pages and 40
				// records give exactly 2. Zero records would give 0, so it is clamped to 1 and
				// nextPage never pages past an empty result.
				totalPage = (recordCount % pageSize == 0) ? recordCount
						/ pageSize : recordCount / pageSize + 1;
				if(totalPage==0)
				{
					totalPage=1;
				}
				listItemAdapter.setAdapterSource(jsonArray);
				listItemAdapter.notifyDataSetChanged();
				if (recordCount==0)
				{
					list.setNoData();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
		// Only a first-page load resets the list footer, so paging further does not undo it.
		if (currentPage == 1) {
			list.setFirstData();
		}
	}

	public void nextPage() {
		list.onRefreshComplete();
		// Loads the next page while one remains. At the last page the toast depends on dataCount:
		// none means the query returned nothing, otherwise there is simply no further page.
		if (currentPage < totalPage) {
			currentPage++;
			requestAllSource();
		} else if (this.dataCount == 0) {
			list.setNoData();
			UIUtils.toast(mContext, R.string.no_data_return);
		} else {
			UIUtils.toast(mContext,R.string.next_error);
		}
	}

	public void prePage() {
		list.onRefreshComplete();
		// Pull-to-refresh steps back one page but never below 1, and it always reloads, so on page
		// 1 it just refreshes.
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
		// onCreate makes no request, so this call is also the first load. It also reloads whenever
		// the screen returns, for example after the member form closes.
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

	// 显示PopupWindow
	private void showPopWindow() {

		try {
		contentView = LayoutInflater.from(this).inflate(
					R.layout.popwindow_orgdept_layout, null);
		mTree = (ListView) contentView
					.findViewById(R.id.orgdept_listview);
		mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this,
					UIUtils.mDatas, 1);

			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// A short tap selects only leaf departments, while a long press below selects
					// any node. Both paths store the node id in UIUtils.bumenid, restore full
					// window alpha and clear the branch filter.
					if (node.isLeaf()) {
						UIUtils.bumenid = node.getId();
						popupWindow.dismiss();// PopupWindow消失
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
						DeptName.setText(node.getName());
						DeptId = node.getCode();
                        // The branch belonged to the previous department, so it is dropped along
                        // with its displayed name.
                        PartyDepartID=0;
						BranchName.setText("");
					}

				}
			});
			mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
				@Override
				public boolean onLongClick(Node node, int i) {
					UIUtils.bumenid = node.getId();
					popupWindow.dismiss();// PopupWindow消失
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					DeptName.setText(node.getName());
					DeptId = node.getCode();
					PartyDepartID=0;
					BranchName.setText("");
					return true;
				}
			});
		mTree.setAdapter(mAdapter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	// 创建PopupWindow
	popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH-20, LinearLayout.LayoutParams.WRAP_CONTENT);
	popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background drawable, even an empty one, lets a touch outside the popup
		// dismiss it on platform versions that require a background for outside-touch handling.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
	popupWindow.showAsDropDown(findViewById(R.id.DeptName_Layout));
}

}
