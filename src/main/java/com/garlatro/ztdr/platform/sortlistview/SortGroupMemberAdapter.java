/*
 * ListView adapter for contacts grouped by first letter. It builds each row in code and acts as a
 * SectionIndexer whose sections are the char values of sortLetters. getView shows the letter
 * header only on the first row of each group, found by mapping the position to its section and
 * back. Rows sharing a letter should be contiguous, as PinyinComparator orders them; otherwise
 * only the first of them gets a header.
 */
package com.garlatro.ztdr.platform.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * 按首字母分组的通讯录列表：每组第一行上方显示该组字母。
 */
public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer {

	private List<GroupMemberBean> list;
	private Context mContext;

	/**
	 * The list is kept by reference, so outside changes to it show after notifyDataSetChanged.
	 */
	public SortGroupMemberAdapter(Context mContext, List<GroupMemberBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 换成新数据并刷新 */
	public void updateListView(List<GroupMemberBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mContext.getResources().getDisplayMetrics());
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: the header, title and info views are built once and retrieved through
		// the tag afterwards.
		if (view == null) {
			holder = new ViewHolder();
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			holder.tvLetter = new TextView(mContext);
			holder.tvLetter.setBackgroundColor(0xFFE8E8E8);
			holder.tvLetter.setTextColor(0xFF454545);
			holder.tvLetter.setPadding(dp(12), dp(4), dp(12), dp(4));
			layout.addView(holder.tvLetter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.tvTitle = new TextView(mContext);
			holder.tvTitle.setTextColor(Color.BLACK);
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.tvTitle.setPadding(dp(12), dp(10), dp(12), 0);
			layout.addView(holder.tvTitle);
			holder.tvInfo = new TextView(mContext);
			holder.tvInfo.setTextColor(0xFF888888);
			holder.tvInfo.setPadding(dp(12), dp(2), dp(12), dp(10));
			layout.addView(holder.tvInfo);
			view = layout;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		GroupMemberBean member = list.get(position);
		// 该组第一个才显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(member.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(member.getName());
		holder.tvInfo.setText(join(member.getPost(), member.getMobile()));
		return view;
	}

	/**
	 * Null or empty parts are dropped, and two spaces separate the parts only when both are
	 * present, e.g. ("Manager", null) gives "Manager".
	 */
	private static String join(String post, String mobile) {
		post = post == null ? "" : post;
		mobile = mobile == null ? "" : mobile;
		return post.length() > 0 && mobile.length() > 0 ? post + "  " + mobile : post + mobile;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvInfo;
	}

	/** 该位置所在组的字母（char 值） */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the first char as it is, without changing its case.
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 首字母为 section 的第一行位置，没有返回 -1 */
	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan, so each header check in getView can cost one pass over the list.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// Returns null, so only the position-to-section mapping above is provided.
		return null;
	}
}
