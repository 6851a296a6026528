package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.SyncLoadImgHandler;
import com.selnefen.lvbb.model.NewsModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The news list: picture, title, text and date of each item. It reads the caller's list itself,
 * so items the caller adds show after notifyDataSetChanged.
 */
public class NewsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<NewsModel> mList;
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

	public NewsAdapter(Context ctx, List<NewsModel> list) {
		mContext = ctx;
		inflater = LayoutInflater.from(ctx);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.newsitem, null);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
			holder.lblContent = (TextView) convertView.findViewById(R.id.lblContent);
			holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsModel model = mList.get(position);
		holder.lblTitle.setText(model.getTitle());
		holder.lblContent.setText(model.getContent());
		holder.lblDate.setText(model.getCreated());
		// The loader sets the picture only while the view still shows this position.
		holder.imageview.setTag(position);
		holder.imageview.setImageResource(R.drawable.xiangpian);
		mExecutorService.submit(new SyncLoadImgHandler(mContext, holder.imageview,
				model.getPicurl(), R.drawable.xiangpian, 2, true, position));
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView lblTitle, lblContent, lblDate;
	}
}
