// Stand-in for the SlidingMenu library's SlidingMenu: a small side menu laid over the activity's content, opened and closed by calls (no swiping).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;
	private int mode;
	private int offset;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Nothing to do: this menu never opens by swiping. */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setSecondaryMenu(View menu) {
		this.menu = menu;
	}

	public void setBehindOffsetRes(int res) {
		offset = getResources().getDimensionPixelSize(res);
	}

	/** Moves the activity's content into this view and puts the hidden menu over it. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mode == RIGHT) {
			lp.leftMargin = offset;
		} else {
			lp.rightMargin = offset;
		}
		menu.setVisibility(GONE);
		addView(menu, lp);
		parent.addView(this);
	}

	public void showSecondaryMenu() {
		// Shows at once, unlike the library, which slides the menu in.
		menu.setVisibility(VISIBLE);
	}

	public void showContent() {
		menu.setVisibility(GONE);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}
}
