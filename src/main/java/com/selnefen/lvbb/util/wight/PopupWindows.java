/*
 * Base popup for a caller-supplied content view: it fills the width and wraps its height unless a
 * height in dp is given. It closes on touches above the content or outside it. Subclasses build
 * their content in init, which the constructor calls last, and react to every close in isShow.
 * Because init runs inside this constructor, a subclass's own field initializers have not run yet
 * when init is called.
 */
package com.selnefen.lvbb.util.wight;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.util.DensityUtils;

/**
 * 自定义PopupWindow
 * 
 */
public abstract class PopupWindows extends PopupWindow implements
		View.OnClickListener {
	private View mMenuView;
	private Activity mActivity;

	public PopupWindows(Activity activity, View view,
			int height) {
		super(activity);
		this.mMenuView = view;
		this.mActivity = activity;
		Display d = activity.getWindowManager().getDefaultDisplay();
		int h = d.getHeight();
		int w = d.getWidth();
		int hei = DensityUtils.dip2px(activity, height);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.mystyle2);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		// Zero means "keep the current size", so this keeps MATCH_PARENT width, and WRAP_CONTENT
		// height unless a height was given.
		winHei(0, hei);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
				}
				return true;
			}
		});
		// isShow runs on every dismissal, whether from a touch, a subclass call or the framework.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShow();
			}
		});
		init(view);

	}

	/**
	 * 设窗体大小
	 * 
	 * 
	 */
	public void winHei(int wid, int hei) {
		// Values are pixels or LayoutParams constants such as MATCH_PARENT (-1), since only 0 is
		// skipped; winHei(0, 300) sets the height to 300 and keeps the width.
		if (wid != 0) {
			setWidth(wid);
		}
		if (hei != 0) {
			setHeight(hei);
		}
	}

	public abstract void init(View view);

	public abstract void isShow();

	/**
	 * The constructor never registers this listener, so it only receives clicks if a subclass sets
	 * it on its views.
	 */
	@Override
	public void onClick(View arg0) {

	}
}
