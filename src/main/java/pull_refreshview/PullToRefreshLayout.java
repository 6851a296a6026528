/*
 * Adapts PullDownRefreshView to a single listener that receives this layout on both refresh and
 * load-more. refreshFinish shows the result text in the header and hides it half a second later.
 */
package pull_refreshview;

import android.content.Context;
import android.util.AttributeSet;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.util.pulldownlistview.PullDownRefreshView;

/**
 * 下拉刷新、上拉加载的容器，内容为 PullableScrollView
 */
public class PullToRefreshLayout extends PullDownRefreshView {
	public static final int SUCCEED = 0;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener, int id) {
		// The id is passed on unchanged, and both wrappers call the same listener object.
		setOnRefreshListener(new pullToRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh(PullToRefreshLayout.this);
			}
		}, id);
		setOnLoadMoreListener(new onLoadMoreListener() {
			@Override
			public void onLoadMore() {
				listener.onLoadMore(PullToRefreshLayout.this);
			}
		});
	}

	/**
	 * 刷新结束：头部显示结果，稍后收起
	 * 
	 * @param refreshResult
	 *            SUCCEED(0) 成功，其他失败
	 */
	public void refreshFinish(int refreshResult) {
		// Any result other than SUCCEED shows the failure text.
		mHeader.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		// finishRefreshing runs 500ms later and clears the refreshing flag, so new pulls stay
		// blocked until then.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				finishRefreshing();
			}
		}, 500);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
