/*
 * Grid adapter over a raw list of image URLs. Each cell shows a placeholder at once, and a
 * two-thread pool fetches the real picture through SyncLoadImgHandler.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.SyncLoadImgHandler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import Common.CommonAdapter;
import Common.ViewHolder;

/**
 * The vehicle's pictures in a grid, loaded from their URLs.
 */
public class MyotherInfoAdapter extends CommonAdapter<Object> {

	private Context mContext;
	/**
	 * At most two downloads run at once; further jobs wait in the pool's queue.
	 */
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

	@SuppressWarnings("unchecked")
	public MyotherInfoAdapter(Context ctx, ArrayList list) {
		super(ctx, list, R.layout.images);
		mContext = ctx;
	}

	@Override
	public void convert(ViewHolder holder, Object url, int position) {
		ImageView image = holder.getView(R.id.imageView1);
		// The loader sets the picture only while the view still shows this position.
		image.setTag(position);
		image.setImageResource(R.drawable.xiangpian);
		// Each item is turned into text by joining it to an empty string, and that text is used as
		// the URL.
		mExecutorService.submit(new SyncLoadImgHandler(mContext, image, "" + url,
				R.drawable.xiangpian, 6, true, position));
	}
}
