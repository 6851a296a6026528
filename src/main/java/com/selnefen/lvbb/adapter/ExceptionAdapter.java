/*
 * Binds exception-message records to list rows, showing the title, the content, a formatted time
 * with its last ":"-separated part dropped, and a type icon. The icon is chosen from the static
 * type field, which every instance shares. Callers therefore set it before the list binds, and it
 * applies to all rows alike. Row views are recycled through a holder kept in the view's tag.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.DateTimeHelper;
import com.selnefen.lvbb.model.ExceptionModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExceptionAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<ExceptionModel> mList;

	private final int mThreads = 4;
	private ExecutorService mExecutorService;
	/**
	 * Static, so one value serves every ExceptionAdapter instance; getView reads it at bind time
	 * for each row.
	 */
	public static int type = 0;
	
	

	public ExceptionAdapter(Context ctx, List<ExceptionModel> list) {
		mContext = ctx;
		mExecutorService = Executors.newFixedThreadPool(mThreads);
		this.inflater = LayoutInflater.from(ctx);
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty; getItem and getView still expect a non-null list.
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
		try {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.exceptionitem, null);

				holder = new ViewHolder();
				// 设置界面Text和image
				holder.lblTitle = (TextView) convertView
						.findViewById(R.id.lblTitle);
				holder.lblContent = (TextView) convertView
						.findViewById(R.id.lblContent);
				holder.lblDate = (TextView) convertView
						.findViewById(R.id.lblDate);
				holder.imgType = (ImageView) convertView
						.findViewById(R.id.imgType);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			ExceptionModel model = mList.get(position);
			String title = model.getMsgTitle();
			String time = model.getMsgTime();
			String content = model.getMsgContent();
			holder.lblTitle.setText(title);
			holder.lblContent.setText(content);

			String date = DateTimeHelper.formatLvbbExceptionDate(time);

			// Cuts the formatted text at its last colon, e.g. "12:34:56" becomes "12:34". With no
			// colon the index is -1, so substring throws, and the empty catch leaves the date
			// label and icon as they were.
			int index = date.lastIndexOf(":");

			date = date.substring(0, index);

			holder.lblDate.setText(date);
			// Values other than 0, 1 and 3 leave the background untouched, so a recycled row keeps
			// its earlier icon.
			switch (type) {
			case 0:
				holder.imgType.setBackgroundResource(R.drawable.exception);
				break;
			case 1:
				holder.imgType.setBackgroundResource(R.drawable.device);
				break;
			case 3:
				holder.imgType.setBackgroundResource(R.drawable.weather);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView lblTitle, lblContent, lblDate;
		public ImageView imgType;
	}
}
