/*
 * Full-screen popup wrapping a CascadingMenuView that is built from the menu items given at
 * construction. A selection in the view reaches the inner listener, which forwards the item to the
 * externally set listener and then dismisses the popup.
 */
package com.garlatro.ztdr.platform.menu;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garlatro.ztdr.platform.menu.entity.MenuItem;
import com.garlatro.ztdr.platform.menu.interfaces.CascadingMenuViewOnSelectListener;

import java.util.ArrayList;

public class CascadingMenuPopWindow extends PopupWindow {

	private ArrayList<MenuItem> menuItems = null;

	private CascadingMenuView cascadingMenuView;
	private CascadingMenuViewOnSelectListener menuViewOnSelectListener;

	private Context context;

	public CascadingMenuPopWindow(Context context, ArrayList<MenuItem> menuItems) {
		super(context);
		this.context = context;
		this.menuItems = menuItems;
		init();
	}

	/**
	 * This only stores the list, because the view built in init keeps the list it was given, so
	 * the new items appear only after init runs again.
	 */
	public void setMenuItems(ArrayList<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	public void setMenuViewOnSelectListener(CascadingMenuViewOnSelectListener menuViewOnSelectListener) {
		this.menuViewOnSelectListener = menuViewOnSelectListener;
	}

	public void init() {
		cascadingMenuView = new CascadingMenuView(context, menuItems);
		this.setContentView(cascadingMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		cascadingMenuView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
	}

	class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

		@Override
		public void getValue(MenuItem item) {
			// With no outer listener set, a selection is neither forwarded nor closes the window.
			if (menuViewOnSelectListener != null) {
				menuViewOnSelectListener.getValue(item);
				CascadingMenuPopWindow.this.dismiss();
			}
		}
	}
}
