/*
 * Pager adapter over a fixed list of prebuilt views. Each page object is the view itself, added to
 * the pager when shown and removed when dropped.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The banner pages: one given view per page.
 */
public class SlideImageAdapter extends PagerAdapter {

	private ArrayList<View> mViews;

	public SlideImageAdapter(Context ctx, ArrayList<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the very view it added as the page object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
