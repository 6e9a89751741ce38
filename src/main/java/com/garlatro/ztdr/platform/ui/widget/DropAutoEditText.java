package com.garlatro.ztdr.platform.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.garlatro.ztdr.platform.activitymanagement.BranchInformationListActivity;
import com.garlatro.ztdr.platform.activitymanagement.ThemeRegulationListActivity;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementFormActivity;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementListActivity;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementListActivity1;
import com.garlatro.ztdr.platform.learningdata.LearningDataAddActivity;
import com.garlatro.ztdr.platform.learningdata.LearningDataListActivity;
import com.garlatro.ztdr.platform.partytheme.PartyThemeAddActivity;
import com.garlatro.ztdr.platform.partytheme.PartyThemeManagementListActivity;
import com.garlatro.ztdr.platform.vacate.VacateActivity;

import org.json.JSONObject;

/**
 * 下拉选择框：点击弹出 [{ID,Name}] 选项，选中后显示 Name，并按 flag 把 ID 回传给所在页面。
 */
public class DropAutoEditText extends EditText {

	private Activity mActivity;
	private ListAdapter mAdapter;
	private int mFlag;
	private ListPopupWindow mPopup;

	public DropAutoEditText(Context context) {
		super(context);
		init();
	}

	public DropAutoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DropAutoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 只能从下拉中选，不能输入
		setFocusable(false);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDrop();
			}
		});
	}

	public void setAdapter(Activity activity, ListAdapter adapter, int flag) {
		mActivity = activity;
		mAdapter = adapter;
		mFlag = flag;
	}

	private void showDrop() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mPopup = new ListPopupWindow(getContext());
		mPopup.setAnchorView(this);
		mPopup.setAdapter(mAdapter);
		mPopup.setModal(true);
		mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject item = (JSONObject) mAdapter.getItem(position);
				setText(item.optString("Name"));
				onPick(item);
				mPopup.dismiss();
			}
		});
		mPopup.show();
	}

	/** 按 flag 回调所在页面 */
	private void onPick(JSONObject item) {
		int id = item.optInt("ID");
		switch (mFlag) {
			case 2:
				((VacateActivity) mActivity).requestLTypeCode(item.optString("ID"));
				break;
			case 3:
				((PartyThemeAddActivity) mActivity).requestLTypeCode(id);
				break;
			case 5:
				((BranchManagementFormActivity) mActivity).requestLTypeCode(id);
				break;
			case 6:
				((BranchInformationListActivity) mActivity).requestLTypeCode(id);
				break;
			case 7:
				((BranchManagementListActivity) mActivity).requestLTypeCode(id);
				break;
			case 8:
				((BranchManagementListActivity) mActivity).requestIsFlagCode(id);
				break;
			case 9:
				((LearningDataListActivity) mActivity).requestLTypeCode(id);
				break;
			case 10:
				((LearningDataListActivity) mActivity).requestStateCode(id);
				break;
			case 11:
				((LearningDataAddActivity) mActivity).requestLTypeCode(id);
				break;
			case 12:
				((ThemeRegulationListActivity) mActivity).requestLTypeCode(id);
				break;
			case 13:
				((PartyThemeManagementListActivity) mActivity).requestLTypeCode(id);
				break;
			case 14:
				((BranchManagementListActivity1) mActivity).requestLTypeCode(id);
				break;
			case 15:
				((BranchManagementListActivity1) mActivity).requestIsFlagCode(id);
				break;
		}
	}
}
