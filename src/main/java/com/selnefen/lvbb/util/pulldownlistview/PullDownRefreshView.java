/*
 * Wraps one content view, a ListView or a Pullable, and takes over vertical drags that start at
 * its edges. dispatchTouchEvent decides the drag direction once per gesture. A downward pull past
 * 60dp asks pullToRefreshListener to refresh and keeps the header showing until finishRefreshing.
 * An upward pull past 60dp, or a list footer scrolled into view, asks onLoadMoreListener for more.
 * mRefreshing and mLoading block repeat requests, and the caller clears them through
 * finishRefreshing and setOnLoadState.
 */
package com.selnefen.lvbb.util.pulldownlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnefen.lvbb.R;

/**
 * 下拉刷新、滚到底加载更多的容器。布局里只放内容（ListView，或实现 Pullable 的视图），
 * 头部提示作为第 0 个子视图加在它前面，内容就是第 1 个子视图。
 */
public class PullDownRefreshView extends LinearLayout {
	/** 下拉头部显示的图片，0 为不显示 */
	public static int overBitmap = 0;

	protected TextView mHeader;
	private TextView mFooter;
	private pullToRefreshListener mRefreshListener;
	private onLoadMoreListener mLoadMoreListener;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * The release threshold: 60dp, which is 120px at density 2.
	 */
	private final float mDistance;
	private final int mSlop;
	private float mDownY;
	/** 1 下拉中，-1 上拉中，0 没有拖动 */
	private int mPulling;

	public PullDownRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mDistance = 60 * getResources().getDisplayMetrics().density;
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeader = new TextView(getContext());
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		mHeader.setVisibility(GONE);
		// Inserting the header at index 0 puts the inflated content at index 1. Every
		// getChildAt(1) below depends on this, so none of them may run before inflation finishes.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooter = new TextView(getContext());
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 20, 0, 20);
		mFooter.setText(R.string.loading);
		// Only list content gets scroll-driven loading; onScroll then casts to ListView, so an
		// AbsListView of another kind, such as a GridView, would fail there.
		if (getChildAt(1) instanceof AbsListView) {
			((AbsListView) getChildAt(1)).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
					// 底部"加载中"露出来时加载下一页
					if (first + visible >= total && ((ListView) view).getFooterViewsCount() > 0
							&& !mLoading && !mRefreshing && mLoadMoreListener != null) {
						mLoading = true;
						mLoadMoreListener.onLoadMore();
					}
				}
			});
		}
	}

	public void setOnRefreshListener(pullToRefreshListener listener, int id) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreListener(onLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * The caller's way to clear mLoading after a page arrives; without it, scrolling never loads
	 * again.
	 */
	public void setOnLoadState(boolean loading, boolean refreshing) {
		mLoading = loading;
		mRefreshing = refreshing;
	}

	/** 是否正在刷新 */
	public boolean getRefreshState() {
		return mRefreshing;
	}

	public void finishRefreshing() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	/** 列表有数据时在底部加上"加载中" */
	public void initListFootView(ListAdapter adapter) {
		ListView list = (ListView) getChildAt(1);
		// Adds the footer at most once, and only when the adapter has rows; the false argument
		// makes the footer row unselectable.
		if (list.getFooterViewsCount() == 0 && adapter != null && adapter.getCount() > 0) {
			list.addFooterView(mFooter, null, false);
		}
	}

	public void removeListFootView() {
		((ListView) getChildAt(1)).removeFooterView(mFooter);
	}

	private boolean canPull(boolean down) {
		View content = getChildAt(1);
		if (content instanceof Pullable) {
			return down ? ((Pullable) content).canPullDown() : ((Pullable) content).canPullUp();
		}
		// Content that is not Pullable can only be pulled down, and only when it cannot scroll
		// further up; it is never pulled up.
		return down && !content.canScrollVertically(-1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Computed before the switch so that MOVE, UP and CANCEL all measure from the last DOWN;
		// on DOWN itself the value is unused.
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The direction is chosen once per gesture, after the finger passes the touch slop,
			// and never while refreshing; a drag that starts mid-content stays 0 and goes to the
			// content.
			if (mPulling == 0 && !mRefreshing && Math.abs(dy) > mSlop) {
				mPulling = dy > 0 && canPull(true) ? 1 : dy < 0 && canPull(false) ? -1 : 0;
				if (mPulling != 0) {
					// 拖动交给本视图，内容收到取消
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (mPulling > 0) {
					mHeader.setCompoundDrawablesWithIntrinsicBounds(overBitmap, 0, 0, 0);
					mHeader.setVisibility(VISIBLE);
				}
			}
			if (mPulling > 0) {
				// The text shows whether releasing now would refresh, and it follows the finger
				// back and forth across the threshold.
				mHeader.setText(dy > mDistance ? R.string.pulldown_release_to_refresh : R.string.pulldown_to_refresh);
			}
			if (mPulling != 0) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// mPulling is cleared before any listener runs, so the next gesture starts fresh even
			// if a listener throws.
			int pulling = mPulling;
			mPulling = 0;
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (pulling > 0) {
				// Only a real release past the threshold refreshes: with 120px needed, a 150px
				// pull refreshes, while a 100px pull or a CANCEL hides the header.
				if (release && dy > mDistance) {
					mRefreshing = true;
					mHeader.setText(R.string.pulldown_refreshing);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					mHeader.setVisibility(GONE);
				}
				return true;
			}
			if (pulling < 0) {
				// The upward pull calls onLoadMore directly, without checking or setting mLoading.
				if (release && -dy > mDistance && mLoadMoreListener != null) {
					mLoadMoreListener.onLoadMore();
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface pullToRefreshListener {
		void onRefresh();
	}

	public interface onLoadMoreListener {
		void onLoadMore();
	}
}
