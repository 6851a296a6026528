/*
 * A ScrollView that allows pulling down at its top and pulling up at its bottom, but only after
 * setReLoad(true).
 */
package pull_refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selnefen.lvbb.util.pulldownlistview.Pullable;

/**
 * 可下拉、上拉的 ScrollView：setReLoad(false) 时都不可以
 */
public class PullableScrollView extends ScrollView implements Pullable {
	/**
	 * Defaults to false, so a new view cannot be pulled either way until setReLoad(true) is
	 * called.
	 */
	private boolean reLoad;

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReLoad(boolean reLoad) {
		this.reLoad = reLoad;
	}

	@Override
	public boolean canPullDown() {
		return reLoad && getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		// canScrollVertically(1) being false means the content is already scrolled to its bottom,
		// or is too short to scroll at all.
		return reLoad && !canScrollVertically(1);
	}
}
