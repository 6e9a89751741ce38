/*
 * Lets the user pick people from a paged user list filtered by department, and returns the picks
 * as comma-separated ID and name strings. Queries go through initDataSource, which reads the name
 * box, the current page and UIUtils.bumenCodeid. setOrgPersonArray appends each returned page to
 * jsonArray and shows it through CheckboxAdapter. Checked rows are tracked in UIUtils.state, and
 * the confirm button merges them into UIUtils.select_ids and select_names. The overridden finish
 * returns those two strings as the ID and Name result extras whenever the screen closes.
 */
package com.garlatro.ztdr.platform.tablet;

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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.CheckboxAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MutilPersonSelectActivity extends BaseActivity implements ExtendListView.IXListViewListener, View.OnClickListener {
	private EditText Name, DeptName;
	private String Service = "User/GetDepartUser";
	
	private CheckboxAdapter listItemAdapter;
	public ExtendListView list;
	/**
	 * Rows gathered across loaded pages; null means the next response starts a fresh list.
	 */
	JSONArray jsonArray = null;
	private boolean is = true;
	
	/**
	 * Read from the IsMutilSelect extra in onCreate and handed to CheckboxAdapter; it stays false
	 * when the extra is absent.
	 */
	private boolean IsMutilSelect; // false：是单选 true：是多选
	private ListView mTree;
	SimpleTreeAdapter<FileBean> mAdapter;
	PopupWindow popupWindow;
	View contentView;
	private TextView bar_save;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_hot_search_pop);

		// Clears checked-row state left over from an earlier use before any list is built.
		UIUtils.state.clear();

		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();

			if (bundle != null && bundle.containsKey("IsMutilSelect")) {
				IsMutilSelect = bundle.getBoolean("IsMutilSelect");
			}
		}
		
		// initView must run first, because initDataSource reads the Name field that initView
		// assigns.
		initView();
		initDataSource();
	}

	private void initView() {
		((TextView) findViewById(R.id.ivTitleName)).setText("相关人员");
		
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleBtnText.setVisibility(View.VISIBLE);
		ivTitleBtnText.setText(R.string.button_add_reciever);
		ivTitleBtnText.setBackgroundResource(0);// 去掉背景
		ivTitleBtnText.setOnClickListener(this);

		Name = (EditText) findViewById(R.id.Name);
		DeptName = (EditText) findViewById(R.id.DeptName);
		
		// The department tree opens on touch down; returning false lets the EditText still handle
		// the touch normally.
		DeptName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showPopWindow();
				}
				return false;
			}
		});
		
		findViewById(R.id.select).setOnClickListener(this);

		list = (ExtendListView) findViewById(R.id.search_list);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		listItemAdapter = new CheckboxAdapter(this, IsMutilSelect, new JSONArray());
		list.setAdapter(listItemAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.select:
			// A new search drops the loaded rows, returns to page 1 and clears the checks, since
			// checks are tracked by row position.
			jsonArray = null;
			currentPage = 1;
			UIUtils.state.clear();

			initDataSource();

			break;
		case R.id.ivTitleBtnRigh:

			// Split before the trailing comma is added, so these are only the IDs chosen earlier.
			String[] select_ids = UIUtils.select_ids.split(",");
			// 接在已选的人后面
			if (UIUtils.select_ids.length() > 0) {
				UIUtils.select_ids += ",";
				UIUtils.select_names += ",";
			}
			// Worked example: select_ids 3,7 has become 3,7, in the step above. If rows with IDs 7
			// and 9 are checked, 7 matches an earlier ID and is skipped while 9 is appended,
			// giving 3,7,9, and the trim below leaves 3,7,9.
			for (int j = 0; j < listItemAdapter.getCount(); j++) {
				// A non-null entry at position j marks that row as checked.
				if (UIUtils.state.get(j) != null) {
					JSONObject person = listItemAdapter.getItem(j);
					int matches = 0;
					for (int i = 0; i < select_ids.length; i++) {
						if (person.optString("ID").equals(select_ids[i])) {
							matches++;
						}
					}
					if (matches == 0) {

						UIUtils.select_ids = UIUtils.select_ids + person.optInt("ID") + ",";
						UIUtils.select_names = UIUtils.select_names + person.optString("Name") + ",";
					}

				}
			}
			// Removes the single trailing comma; when nothing was chosen earlier or now, the
			// string is empty and is left alone.
			if (UIUtils.select_ids.length() > 0) {
				UIUtils.select_ids = UIUtils.select_ids.substring(0, UIUtils.select_ids.length() - 1);
				UIUtils.select_names = UIUtils.select_names.substring(0, UIUtils.select_names.length() - 1);
			}
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据集
	 */
	private void initDataSource() {
		HashMap<String, Object> formParams = new HashMap<String, Object>();
		// A department picked in the popup tree overrides the user's own department code.
		if (UIUtils.bumenCodeid.equals("")) {
			formParams.put("departcode", UIUtils.getUserDeptCode());
		} else {
			formParams.put("departcode", UIUtils.bumenCodeid);
		}
		formParams.put("roleid", 0);
		formParams.put("departkey", "");
		// The name keyword is URL-encoded with the platform default charset; an empty box sends an
		// empty key.
		formParams.put("key", URLEncoder.encode(Name.getText().toString()));
		formParams.put("pageindex", currentPage);
		formParams.put("pagesize", pageSize);
		new SyncTask(this, 0, formParams, "api/User/GetListByPage", 13).execute();
	}

	
	public void setOrgPersonArray(JSONObject jsonObject) {
		JSONArray sjsonArray = null;
		if (sjsonArray == null) {
			sjsonArray = new JSONArray();
		}
		if (jsonObject != null && jsonObject.has("Data")) {
			sjsonArray = jsonObject.optJSONArray("Data");
		}

		if (jsonArray == null) {
			jsonArray = new JSONArray();
		}

		int size = jsonObject.optInt("RecordCount");
		// Ceiling division with a floor of one page: RecordCount 25 with pageSize 10 gives 2
		// remainder 5, so 3 pages; 0 records gives 0, which is raised to 1.
		totalPage = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
		if (totalPage == 0)
			totalPage = 1;
		// New rows are appended after those already in jsonArray, so pages pile up until a reset
		// sets it to null.
		for (int i = 0; i < sjsonArray.length(); i++) {
			jsonArray.put(sjsonArray.optJSONObject(i));
		}

		// The adapter gets the whole gathered array plus the currently selected ID string.
		listItemAdapter.setSource(jsonArray,UIUtils.select_ids);
		listItemAdapter.notifyDataSetChanged();

		// An empty result switches the list to its no-data display.
		if (size == 0) {
			list.setNoData();
		}
	}

	@Override
	public void finish() {

		// Overridden so every close, including the title back button and the confirm button,
		// reports RESULT_OK with the current selection strings.
		Intent intent = new Intent();

		intent.putExtra("ID", UIUtils.select_ids);
		intent.putExtra("Name", UIUtils.select_names);

		setResult(RESULT_OK, intent);
		UIUtils.listIndex = -1;
		super.finish();
	}

	public void setDataCount(int count) {
		this.dataCount = count;

		// Only the first page triggers the list's first-data state.
		if (currentPage == 1) {
			list.setFirstData();
		}
	}

	public void nextPage() {
		list.onRefreshComplete();
		// 如果有新的数据可以加载
		if (currentPage < totalPage) {
			currentPage++;
			initDataSource();
		} else {
			if (dataCount == 0) {
				list.setNoData();
				UIUtils.toast(this, R.string.no_data_return);
			} else {
				UIUtils.toast(this, R.string.next_error);
			}
		}
	}

	public void prePage() {
		list.onRefreshComplete();
		// Pull-to-refresh: unlike firstPage, it also drops the loaded rows, so page 1 replaces the
		// list.
		jsonArray = null;
		currentPage = 1;
		initDataSource();
	}

	public void firstPage() {
		list.onRefreshComplete();
		// Resets only the page number; jsonArray is kept, so the page 1 rows are added after those
		// already loaded.
		currentPage = 1;
		initDataSource();
	}

	/**
	 * The three list callbacks map to prePage, nextPage and firstPage.
	 */
	@Override
	public void onRefresh() {
		this.prePage();
	}

	@Override
	public void onLoadMore() {
		this.nextPage();
	}

	@Override
	public void onLoadFirstPage() {
		this.firstPage();
	}
	
	protected void initBumenListSource() {
		new SyncTask(this, 0, "", "/api/Depart/GetList", 52).execute();// 自定义资源包,部门信息	
	}
	
	/**
	 * 部门选择器，显示部门树
	 */
	private void showPopWindow() {
		try {
			contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_orgdept_layout, null);
			mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
			// The tree is rebuilt from UIUtils.mDatas on every touch of the department field.
			mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas, 1);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// A tap selects only leaf departments, while the long press below selects any
					// node. Both store the node ID and code, show its name, dismiss the popup and
					// restore full window opacity.
					if (node.isLeaf()) {
						UIUtils.bumenid = node.getId();
						popupWindow.dismiss();
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
						DeptName.setText(node.getName());
						UIUtils.bumenCodeid = node.getCode();
					}
				}
			});
			mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
				@Override
				public boolean onLongClick(Node node, int position) {
					UIUtils.bumenid = node.getId();
					popupWindow.dismiss();
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
					DeptName.setText(node.getName());
					UIUtils.bumenCodeid = node.getCode();
					return true;
				}
			});
			mTree.setAdapter(mAdapter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Width is two thirds of the screen, with the integer division done first: 1280 gives 426
		// times 2, which is 852.
		popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so the outside-touch setting can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
	}
	
}
