package com.garlatro.ztdr.platform.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.NoticeListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知列表：按UIUtils.serviceCode（收件箱/发件箱）、typeid（-1全部 1公开 0私有）
 * 及收件箱的noticeid（-1全部 0未读 1已读）分页加载，点一行打开NoticeLookActivity。
 * onResume（菜单换筛选后也直接调用）从第一页重新加载。
 */
public class NoticeViewPageFragment extends Fragment implements ExtendListView.IXListViewListener {

	public ExtendListView list;
	private NoticeListAdapter listItemAdapter;
	private JSONArray jsonArray = new JSONArray();
	private int currentPage = 1;
	private int totalPage = 1;
	private int pageSize = 20;
	private int dataCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notice_view_page_layout, container, false);
		list = (ExtendListView) v.findViewById(R.id.notice_list);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		listItemAdapter = new NoticeListAdapter(getActivity(), jsonArray);
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 为列表头
				JSONObject jsonObject = jsonArray.optJSONObject(position - 1);
				Intent intent = new Intent(getActivity(), NoticeLookActivity.class);
				intent.putExtra("ID", jsonObject.optInt("ID"));
				intent.putExtra("NoticeString", jsonObject.toString());
				intent.putExtra("TitleName", "通知公告");
				startActivity(intent);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		currentPage = 1;
		requestSource();
	}

	public void requestSource() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", UIUtils.getId());
		params.put("type", UIUtils.typeid);
		// 收件箱才有已读状态
		if (UIUtils.selectid == 0) {
			params.put("receivestatus", UIUtils.noticeid);
		}
		params.put("pageindex", currentPage);
		params.put("pagesize", pageSize);
		new SyncTask(this, getActivity(), 0, params, UIUtils.serviceCode, 81).execute();
	}

	public void initNoticeSource(JSONObject jsonObject) {
		jsonArray = jsonObject.optJSONArray("Data");
		if (jsonArray == null) {
			jsonArray = new JSONArray();
		}
		int count = jsonObject.optInt("RecordCount");
		totalPage = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
		if (totalPage == 0) {
			totalPage = 1;
		}
		listItemAdapter.setListSource(jsonArray);
		listItemAdapter.notifyDataSetChanged();
	}

	public void setDataCount(int RecordCount) {
		dataCount = RecordCount;
		if (currentPage == 1) {
			list.setFirstData();
		}
	}

	@Override
	public void onRefresh() {
		// 上一页，第一页时刷新
		list.onRefreshComplete();
		if (currentPage > 1) {
			currentPage--;
		}
		requestSource();
	}

	@Override
	public void onLoadMore() {
		list.onRefreshComplete();
		if (currentPage < totalPage) {
			currentPage++;
			requestSource();
		} else if (dataCount == 0) {
			list.setNoData();
			UIUtils.toast(getActivity(), R.string.no_data_return);
		} else {
			UIUtils.toast(getActivity(), R.string.next_error);
		}
	}

	@Override
	public void onLoadFirstPage() {
		list.onRefreshComplete();
		currentPage = 1;
		requestSource();
	}
}
