package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.NewsModel;

import java.util.List;

/**
 * The news list of the home tab: title and date of each item.
 */
public class NewsMainAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewsModel> mList;

	public NewsMainAdapter(Context ctx, List<NewsModel> list) {
		inflater = LayoutInflater.from(ctx);
		mList = list;
	}

	/** Shows the given list at once. */
	public void setmList(List<NewsModel> mList) {
		this.mList = mList;
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.newsmainitem, null);
			holder = new ViewHolder();
			holder.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
			holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsModel model = mList.get(position);
		holder.lblTitle.setText(model.getTitle());
		holder.lblDate.setText(model.getCreated());
		return convertView;
	}

	class ViewHolder {
		TextView lblTitle, lblDate;
	}
}
