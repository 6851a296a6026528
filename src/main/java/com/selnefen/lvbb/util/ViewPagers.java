/*
 * Extends ViewPager without changing any behaviour; the inflation constructor only passes its
 * arguments on.
 */
package com.selnefen.lvbb.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页轮播图的 ViewPager
 */
public class ViewPagers extends ViewPager {

	public ViewPagers(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
