package com.garlatro.ztdr.platform.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.menu.adpater.MainMenuItemAdapter;
import com.garlatro.ztdr.platform.menu.entity.MenuItem;
import com.garlatro.ztdr.platform.menu.interfaces.CascadingMenuViewOnSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 级联菜单：每一级一列，点有下级的项在右边一列展开下级，点没有下级的项即选中并回调。
 */
public class CascadingMenuView extends LinearLayout {

	private static final int LEVELS = 3;

	private final ListView[] mLists = new ListView[LEVELS];
	private final MainMenuItemAdapter[] mAdapters = new MainMenuItemAdapter[LEVELS];
	private CascadingMenuViewOnSelectListener mListener;

	public CascadingMenuView(Context context, ArrayList<MenuItem> menuItems) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		for (int i = 0; i < LEVELS; i++) {
			mLists[i] = new ListView(context);
			addView(mLists[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		showLevel(0, menuItems);
	}

	public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
		mListener = listener;
	}

	/** 第 level 列显示 items（选中状态重置），右边各列隐藏 */
	private void showLevel(final int level, List<MenuItem> items) {
		mAdapters[level] = new MainMenuItemAdapter(getContext(), items,
				R.drawable.widget_menu_item_selected, R.drawable.widget_menu_item_normal);
		mAdapters[level].setTextSize(16);
		mAdapters[level].setOnItemClickListener(new MainMenuItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				onPick(level, position);
			}
		});
		mLists[level].setAdapter(mAdapters[level]);
		mLists[level].setVisibility(View.VISIBLE);
		for (int i = level + 1; i < LEVELS; i++) {
			mLists[i].setVisibility(View.GONE);
		}
	}

	private void onPick(int level, int position) {
		MenuItem item = (MenuItem) mAdapters[level].getItem(position);
		ArrayList<MenuItem> sub = item.getSubMenu();
		if (sub != null && sub.size() > 0 && level + 1 < LEVELS) {
			showLevel(level + 1, sub);
		} else if (mListener != null) {
			mListener.getValue(item);
		}
	}
}
