package com.garlatro.ztdr.platform.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 横向滚动的列表（附件条）：各项从左到右排开，拖动或快速滑动查看，点击触发 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged = true;
	private int mMaxScrollX = 0;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFling;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(Math.min(child.getLeft() - getPaddingLeft(), mMaxScrollX), 0);
		}
	}

	/** 按适配器重建子项，旧的子项按位置作为 convertView 复用 */
	private void rebuild() {
		ArrayList<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		mDataChanged = false;
	}

	private static int childSpec(int size, int parentSpec) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		return parentSpec;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			rebuild();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int vPadding = getPaddingTop() + getPaddingBottom();
		int parentHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - vPadding), MeasureSpec.AT_MOST);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			child.measure(childSpec(lp.width, unspecified), childSpec(lp.height, parentHeightSpec));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = maxHeight + vPadding;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mDataChanged) {
			rebuild();
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		if (getScrollX() > mMaxScrollX) {
			scrollTo(mMaxScrollX, 0);
		}
	}

	private void scrollByClamped(int dx) {
		scrollTo(Math.max(0, Math.min(mMaxScrollX, getScrollX() + dx)), 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	private void track(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	// 按下：停住滚动，记下起点
	private void down(MotionEvent ev) {
		mScroller.forceFinished(true);
		mDownX = ev.getX();
		mLastX = mDownX;
		mDragging = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				down(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					// 横向拖动由本控件处理
					mDragging = true;
					mLastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				down(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mDragging) {
					scrollByClamped((int) (mLastX - ev.getX()));
				}
				mLastX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000);
					int vx = (int) mVelocityTracker.getXVelocity();
					if (Math.abs(vx) > mMinFling) {
						mScroller.fling(getScrollX(), 0, -vx, 0, 0, mMaxScrollX, 0, 0);
						invalidate();
					}
				} else {
					clickAt(ev.getX());
				}
				recycleTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				recycleTracker();
				break;
		}
		return true;
	}

	private void recycleTracker() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void clickAt(float x) {
		int cx = (int) x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (cx >= child.getLeft() && cx < child.getRight()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
