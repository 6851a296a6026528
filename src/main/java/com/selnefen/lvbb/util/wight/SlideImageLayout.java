/*
 * Builds the views of an image carousel. getSlideImageLayout makes one clickable page per data
 * map, with the map's values stored as view tags for the shared click listener. The indicator dots
 * need a fixed order: setCircleImageLayout sizes the array, getCircleImageLayout fills each slot
 * and getLinearLayout wraps a dot for layout. After that, setPageIndex moves the highlight.
 */
package com.selnefen.lvbb.util.wight;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnefen.lvbb.R;

import java.util.Map;

/**
 * 轮播图的页面和圆点指示器
 */
public class SlideImageLayout {
	private final Context mContext;
	private final View.OnClickListener mListener;
	private ImageView[] mCircleViews;

	public SlideImageLayout(Context context, View.OnClickListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * 一页轮播图：显示本地缓存图片 imgUrlSmall，点击时监听器从标签读 url、title、imgUrl
	 */
	public View getSlideImageLayout(Map<String, String> map) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// imgUrlSmall is a local file path read with decodeFile; without that key the page has no
		// image but still carries its tags and listener.
		if (map.get("imgUrlSmall") != null) {
			image.setImageBitmap(BitmapFactory.decodeFile(map.get("imgUrlSmall")));
		}
		// The listener reads these tags from the clicked view, so all pages share one listener;
		// missing keys store null.
		image.setTag(R.id.tag_url, map.get("url"));
		image.setTag(R.id.tag_name, map.get("title"));
		image.setTag(R.id.tag_imgurl, map.get("imgUrl"));
		image.setOnClickListener(mListener);
		return image;
	}

	public void setCircleImageLayout(int count) {
		// Must run before getCircleImageLayout and setPageIndex; count fixes the array size, and
		// an index outside it throws.
		mCircleViews = new ImageView[count];
	}

	/** 第 index 个圆点，第一个为选中 */
	public ImageView getCircleImageLayout(int index) {
		mCircleViews[index] = new ImageView(mContext);
		mCircleViews[index].setBackgroundResource(index == 0 ? R.drawable.dot_selected : R.drawable.dot_none);
		return mCircleViews[index];
	}

	/** 把圆点放进 width x height dp、左右各留 5dp 的布局 */
	public View getLinearLayout(View view, int width, int height) {
		float density = mContext.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(mContext);
		// dp values are truncated, not rounded: 8dp at density 1.5 gives 12px, and 7dp gives 10px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * density),
				(int) (height * density));
		params.setMargins((int) (5 * density), 0, (int) (5 * density), 0);
		layout.addView(view, params);
		return layout;
	}

	/** 切换到第 index 页时更新圆点 */
	public void setPageIndex(int index) {
		// Every slot must have been filled by getCircleImageLayout first, or this loop hits a null
		// slot; an index outside the range leaves every dot unselected.
		for (int i = 0; i < mCircleViews.length; i++) {
			mCircleViews[i].setBackgroundResource(i == index ? R.drawable.dot_selected : R.drawable.dot_none);
		}
	}
}
