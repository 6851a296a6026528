/*
 * Fills news rows with title, content and date text at once. The picture loads in the background:
 * each row shows a placeholder and queues a SyncLoadImgHandler job on a two-thread pool.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.SyncLoadImgHandler;
import com.selnefen.lvbb.model.NewsModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import Common.CommonAdapter;
import Common.ViewHolder;

/**
 * The news list: picture, title, text and date of each item. It reads the caller's list itself,
 * so items the caller adds show after notifyDataSetChanged.
 */
public class NewsAdapter extends CommonAdapter<NewsModel> {

	private Context mContext;
	/**
	 * Shared by all rows of this adapter. With only two threads, fast scrolling queues jobs for
	 * rows that may be reused before those jobs run.
	 */
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

	public NewsAdapter(Context ctx, List<NewsModel> list) {
		super(ctx, list, R.layout.newsitem);
		mContext = ctx;
	}

	@Override
	public void convert(ViewHolder holder, NewsModel model, int position) {
		holder.<TextView>getView(R.id.lblTitle).setText(model.getTitle());
		holder.<TextView>getView(R.id.lblContent).setText(model.getContent());
		holder.<TextView>getView(R.id.lblDate).setText(model.getCreated());
		// The loader sets the picture only while the view still shows this position.
		ImageView imageview = holder.getView(R.id.imageview);
		imageview.setTag(position);
		// The placeholder is set before queuing, so a reused row does not keep the previous item's
		// picture while it loads.
		imageview.setImageResource(R.drawable.xiangpian);
		mExecutorService.submit(new SyncLoadImgHandler(mContext, imageview,
				model.getPicurl(), R.drawable.xiangpian, 2, true, position));
	}
}
