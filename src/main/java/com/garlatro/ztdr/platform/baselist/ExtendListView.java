/*
 * A ListView with a pull-to-refresh header and a paging footer, driven by raw touch moves in
 * onTouchEvent. Dragging down at the top grows the header by the finger travel divided by 1.8.
 * Releasing past mHeaderReady calls onRefresh; otherwise the header collapses. Dragging up at the
 * bottom only adds to a virtual distance in mFootPull that changes the footer hint, and an
 * ACTION_UP past the same threshold calls onLoadMore. mRefreshing and mLoading block repeat
 * requests until the caller ends them with onRefreshComplete or setNoData. The adapter observer
 * clears mFirstPage, so the caller must call setFirstData after each first-page update.
 */
package com.garlatro.ztdr.platform.baselist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 分页列表：顶部下拉翻到上一页（第一页时为刷新），底部上拉或点击加载下一页，点击“首页”回到第一页。
 * The one header row makes item positions one ahead of the data index.
 */
public class ExtendListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onLoadFirstPage();
	}

	/**
	 * This is finger travel per pixel of pull; for example, 108 px of drag adds 60 px of header
	 * height.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is in progress, so the next event starts from its own Y with a zero
	 * delta.
	 */
	private float mLastY = -1;
	private float mFootPull = 0;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private boolean mFirstPage = true;
	private boolean mNoData = false;

	/**
	 * This pull distance, 60 dp in pixels, arms both the header release and the footer release.
	 */
	private int mHeaderReady;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooter;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// 新一页到了：是否第一页由随后的 setFirstData 决定
			mFirstPage = false;
			// A running refresh keeps its loading text until onRefreshComplete.
			if (!mRefreshing) {
				resetHeaderHint();
			}
			// 有了数据就去掉“暂无数据”
			if (mNoData && mAdapter != null && mAdapter.getCount() > 0) {
				mNoData = false;
				resetFooter();
			}
		}
	};

	public ExtendListView(Context context) {
		super(context);
		init(context);
	}

	public ExtendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExtendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private void init(Context context) {
		mHeaderReady = dp(60);
		// 头部：高度随下拉变化
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint = new TextView(context);
		mHeaderHint.setPadding(dp(8), 0, 0, 0);
		mHeaderContent.addView(mHeaderProgress);
		mHeaderContent.addView(mHeaderHint);
		// The content starts at height 0, so the header is invisible until pulled.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable, so it never fires item clicks.
		addHeaderView(header, null, false);
		resetHeaderHint();

		// 底部：首页 | 下一页
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER_VERTICAL);
		mFooter.setMinimumHeight(dp(48));
		TextView first = new TextView(context);
		first.setText("首页");
		first.setPadding(dp(16), dp(12), dp(16), dp(12));
		first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLoadFirstPage();
				}
			}
		});
		LinearLayout more = new LinearLayout(context);
		more.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding(dp(8), dp(12), dp(8), dp(12));
		more.addView(mFooterProgress);
		more.addView(mFooterHint);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooter.addView(first);
		mFooter.addView(more, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		addFooterView(mFooter, null, false);
		// The footer stays hidden until setPullLoadEnable(true).
		mFooter.setVisibility(View.GONE);
		resetFooter();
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
		super.setAdapter(adapter);
		// This runs once right away so the hints match the new adapter, and it marks the list as
		// not on the first page.
		mObserver.onChanged();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 打开或关闭底部的翻页栏 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 停止加载状态，收起头部 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mLoading = false;
		setHeaderHeight(0);
		resetHeaderHint();
		resetFooter();
	}

	/** 没有数据：底部显示“暂无数据” */
	public void setNoData() {
		mNoData = true;
		mLoading = false;
		resetFooter();
	}

	/** 当前是第一页：下拉为刷新 */
	public void setFirstData() {
		mFirstPage = true;
		resetHeaderHint();
	}

	private void resetHeaderHint() {
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(mFirstPage ? "已是第一页，下拉刷新" : "下拉返回上一页");
	}

	private void resetFooter() {
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(mNoData ? "暂无数据" : "加载下一页");
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// The height is clamped so an upward drag never gives a negative value.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在加载...");
		// The header is held open at the threshold height while loading.
		setHeaderHeight(mHeaderReady);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Taps and releases are ignored while a load is pending or paging is off; mLoading clears
		// only in onRefreshComplete or setNoData.
		if (mLoading || !mPullLoadEnable) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private boolean atBottom() {
		// getCount includes the header and footer rows, so the footer must be the last visible
		// item.
		if (getLastVisiblePosition() < getCount() - 1) {
			return false;
		}
		View last = getChildAt(getChildCount() - 1);
		// With no children laid out, the list counts as being at the bottom.
		return last == null || last.getBottom() <= getHeight() - getPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mFootPull = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header drag applies only while the first row is visible and the move is
				// either downward or the header is already open, so an upward move can shrink the
				// header back.
				if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
					setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
					if (getHeaderHeight() >= mHeaderReady) {
						mHeaderHint.setText(mFirstPage ? "松开刷新" : "松开返回上一页");
					} else {
						resetHeaderHint();
					}
					// This keeps the list pinned to the top while the header grows, and returning
					// true stops the ListView from also scrolling.
					setSelection(0);
					return true;
				}
				if (mPullLoadEnable && !mLoading && atBottom() && (mFootPull > 0 || deltaY < 0)) {
					// Upward moves have a negative deltaY, so this value grows; for example, 54 px
					// up adds 30.
					mFootPull = Math.max(0, mFootPull - deltaY / PULL_RATIO);
					mFooterHint.setText(mFootPull >= mHeaderReady ? "松开加载下一页" : (mNoData ? "暂无数据" : "加载下一页"));
				}
				break;
			// This branch covers UP, CANCEL and any other action, and each of them ends the
			// gesture.
			default:
				mLastY = -1;
				if (!mRefreshing && getHeaderHeight() > 0) {
					if (getHeaderHeight() >= mHeaderReady) {
						startRefresh();
					} else {
						setHeaderHeight(0);
						resetHeaderHint();
					}
				}
				// A CANCEL past the threshold does not trigger a load.
				if (mFootPull >= mHeaderReady && ev.getAction() == MotionEvent.ACTION_UP) {
					startLoadMore();
				} else if (!mLoading) {
					resetFooter();
				}
				mFootPull = 0;
				break;
		}
		return super.onTouchEvent(ev);
	}
}
