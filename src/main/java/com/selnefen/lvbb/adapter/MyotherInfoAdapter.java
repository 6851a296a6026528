package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.SyncLoadImgHandler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The vehicle's pictures in a grid, loaded from their URLs.
 */
public class MyotherInfoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList mList;
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

	public MyotherInfoAdapter(Context ctx, ArrayList list) {
		mContext = ctx;
		inflater = LayoutInflater.from(ctx);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.images, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
		// The loader sets the picture only while the view still shows this position.
		image.setTag(position);
		image.setImageResource(R.drawable.xiangpian);
		mExecutorService.submit(new SyncLoadImgHandler(mContext, image, "" + mList.get(position),
				R.drawable.xiangpian, 6, true, position));
		return convertView;
	}
}
