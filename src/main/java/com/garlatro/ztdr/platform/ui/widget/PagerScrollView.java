package com.garlatro.ztdr.platform.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 首页的 ScrollView：横向滑动不拦截，留给里面的轮播 ViewPager。
 */
public class PagerScrollView extends ScrollView {

	private float mDownX;
	private float mDownY;

	public PagerScrollView(Context context) {
		super(context);
	}

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
