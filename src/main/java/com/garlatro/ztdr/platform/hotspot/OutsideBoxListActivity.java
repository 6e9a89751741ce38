/*
 * Shows a paged list of records fetched from the endpoint api/Photo/GetListByPage. It also has a
 * filter panel (name key, begin and end dates), an add button that opens OutsideBoxAddActivity,
 * and row taps that open a WebViewActivity page for the chosen record. Every fetch goes through
 * requestListSource, which reads the filter fields and the shared paging state currentPage and
 * pageSize and hands them to a SyncTask. The response comes back through initOutsideBoxSource,
 * which replaces the adapter data and recomputes totalPage. The pull-down, pull-up and first-page
 * gestures only move currentPage and call requestListSource again.
 */
package com.garlatro.ztdr.platform.hotspot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.HotSpotListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  他山之石
 */
public class OutsideBoxListActivity extends BaseActivity implements ExtendListView.IXListViewListener {

	private Activity mContext;

	public ExtendListView list;
	private HotSpotListAdapter listItemAdapter;

	/**
	 * Holds only the records of the most recently handled page and stays null until the first
	 * response arrives; row taps index into it.
	 */
	private JSONArray jsonArray = null;

	private LinearLayout select_layout; // 筛选页面
	private EditText BeginDateEditText, EndDateEditText, NameEditText;
	private TextView select; // 选择按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_hot_news_list_layout);

		mContext = this;
		initView();

	}

	private void initView() {
		// 指定左上角按钮执行前一个页面
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleName.setText(R.string.home_btn_tszs);
		ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
		ivTitleBtnText.setVisibility(View.VISIBLE);
		ivTitleBtnText.setText("");
		ivTitleBtnText.setOnClickListener(searchClickListener);

		ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
		ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
		ivTitleBtnText2.setVisibility(View.VISIBLE);
		ivTitleBtnText2.setText("");
		ivTitleBtnText2.setOnClickListener(addClickListener);

		BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
		EndDateEditText = (EditText) findViewById(R.id.EndDate);

		// The picker opens on ACTION_DOWN alone, so each touch gives one dialog rather than one
		// per move or up event. Returning false leaves the event unconsumed, so the EditText still
		// handles it.
		BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
					dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText, 1);
				}
				return false;
			}
		});

		EndDateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
					dateTimePicKDialog.dateTimePicKDialog(EndDateEditText, 1);
				}
				return false;
			}
		});

		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		NameEditText = (EditText) findViewById(R.id.Name);

		// 选择 按钮
		select = (TextView) findViewById(R.id.select);
		select.setOnClickListener(selectClickListener);

		// 列表控件
		list = (ExtendListView) findViewById(R.id.ListView);
		list.setPullLoadEnable(true); // 允许上拉加载更多
		list.setXListViewListener(this); // 设置列表监听
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listItemClick(view, position);
			}
		});

		listItemAdapter = new HotSpotListAdapter(mContext, new JSONArray());
		list.setAdapter(listItemAdapter);

	}

	// 选择列表增加按钮
	View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			listItemAdd();
		}
	};

	// 选择查询按钮
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (select_layout.getVisibility() == View.GONE) {
				select_layout.setVisibility(View.VISIBLE);
			} else {
				select_layout.setVisibility(View.GONE);
			}
		}
	};

	View.OnClickListener selectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			select_layout.setVisibility(View.GONE);
			currentPage = 1; // 新的查询从第一页起
			requestListSource();
		}
	};

	// 列表项增加的处理函数
	private void listItemAdd() {
		Intent intent = new Intent(this, OutsideBoxAddActivity.class);
		startActivity(intent);
	}

	// 列表项点击的处理函数
	private void listItemClick(View view, int position) {
		try {
			// List positions are shifted by one against the array, so position 1 maps to element
			// 0. A position with no matching element makes getJSONObject throw JSONException,
			// which is only logged, so the tap does nothing.
			JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
			jumpNextActivity(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到下一页面
	 * @param jsonObject
	 */
	public void jumpNextActivity(JSONObject jsonObject) {

		Intent intent = new Intent(this, WebViewActivity.class); // Intent定义 （当前上下文，对象名）
		intent.putExtra("RequestUrl", "http://" + UIUtils.BASE_IP + ":" + UIUtils.BASE_PORT + "/Pages/Photo/phoneinfo.html?id=" + jsonObject.optInt("ID"));
		intent.putExtra("TitleName", "他山之石");
		startActivity(intent);
	}

	public void requestListSource() {
		HashMap<String, Object> formParams = new HashMap<String, Object>();
		// Empty filter fields are left out rather than sent as empty values. Only the name is
		// URL-encoded; the dates go exactly as the picker wrote them.
		if (NameEditText.getText().toString().length() > 0) {
			formParams.put("key", URLEncoder.encode(NameEditText.getText().toString()));
		}
		if (BeginDateEditText.getText().toString().length() > 0) {
			formParams.put("starttime", BeginDateEditText.getText().toString());
		}
		if (EndDateEditText.getText().toString().length() > 0) {
			formParams.put("endtime", EndDateEditText.getText().toString());
		}
		formParams.put("resource", 1);
		formParams.put("appmenuid", 1437);
		formParams.put("pageindex", currentPage);
		formParams.put("pagesize", pageSize);
		new SyncTask(this, formParams, "api/Photo/GetListByPage", 112).execute();
	}

	/**
	 * 获取服务器返回的数据
	 * @param result
	 */
	public void initOutsideBoxSource(JSONObject result) {
		if (result != null) {
			if (result.has("Data")) {
				// Without a Data key, jsonArray keeps the previous page's records. A Data object
				// without a list array yields null, which is replaced by an empty array below.
				jsonArray = result.optJSONObject("Data") != null ? result.optJSONObject("Data").optJSONArray("list") : (new JSONArray());
			}
			if (jsonArray == null) {
				jsonArray = (new JSONArray());
			}

			int recordcount = result.optInt("RecordCount");
			// Ceiling division of RecordCount by pageSize. With 25 records and pageSize 10, 25 %
			// 10 is 5, so totalPage is 2 + 1 = 3; with 30 it is exactly 3. RecordCount is read
			// from the top level of result, not from Data.
			totalPage = (recordcount % pageSize == 0) ? (recordcount / pageSize) : (recordcount / pageSize + 1);
			// Zero records would give zero pages; forcing 1 keeps page 1 valid, so nextPage
			// reports the end instead of requesting page 2.
			if (totalPage == 0) {
				totalPage = 1;
			}
			// The adapter receives only this page, so loading another page replaces the shown rows
			// instead of appending to them.
			listItemAdapter.setJsonArroy(jsonArray);
			listItemAdapter.notifyDataSetChanged();

			if (recordcount == 0) {
				list.setNoData();
			}
		}
	}

	public void setDataCount(int count) {
		// nextPage uses dataCount to choose its end-of-list message; the list's first-data state
		// is set only while on page 1.
		this.dataCount = count;
		if (currentPage == 1)
			list.setFirstData();
	}

	// 加载下一页,当列表中的数据不够时会自动加载更多
	public void nextPage() {
		list.onRefreshComplete();
		if (currentPage < totalPage) {
			currentPage++;
			requestListSource();
		} else {
			// At the last page, a zero dataCount marks the list empty and shows the no-data toast;
			// otherwise it shows the end-of-pages toast.
			if (dataCount == 0) {
				list.setNoData();
				UIUtils.toast(mContext, R.string.no_data_return);
			} else {
				UIUtils.toast(mContext, R.string.next_error);
			}
		}
	}

	// 加载上一页
	public void prePage() {
		list.onRefreshComplete();
		// currentPage never drops below 1, so a pull-down on page 1 reloads page 1.
		if (currentPage > 1) {
			currentPage--;
		}
		requestListSource();
	}

	// 加载第一页
	public void firstPage() {
		list.onRefreshComplete();
		currentPage = 1;
		requestListSource();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate on first start and on every return to this screen, such as after
		// adding a record, reloading the current page with the current filter.
		requestListSource();
	}

	/**
	 * 列表下拉刷新
	 */
	@Override
	public void onRefresh() {
		prePage();
	}

	/**
	 * 列表上拉更多
	 */
	@Override
	public void onLoadMore() {
		nextPage();
	}

	/**
	 * 列表上拉第一页
	 */
	@Override
	public void onLoadFirstPage() {
		firstPage();
	}
}
