/*
 * Adds no behavior of its own: each of its three constructors passes straight to the matching
 * ui.widget.ScrollListView constructor.
 */
package com.garlatro.ztdr.platform.baselist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 同 ui.widget.ScrollListView，供以此包名引用的布局使用。
 */
public class ScrollListView extends com.garlatro.ztdr.platform.ui.widget.ScrollListView {

	public ScrollListView(Context context) {
		super(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
