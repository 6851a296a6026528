package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.LvbbTrackModel;

import java.util.List;

/**
 * The riding records: day, start and end time, mileage and minutes of each.
 */
public class LvbbTrackAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LvbbTrackModel> mList;

	public LvbbTrackAdapter(Context ctx, List<LvbbTrackModel> list) {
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
			convertView = inflater.inflate(R.layout.lvbbtrackitem, null);
			holder = new ViewHolder();
			holder.lbldate = (TextView) convertView.findViewById(R.id.lbldate);
			holder.lbltime = (TextView) convertView.findViewById(R.id.lbltime);
			holder.lblmile = (TextView) convertView.findViewById(R.id.lblmile);
			holder.lblMinutes = (TextView) convertView.findViewById(R.id.lblMinutes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LvbbTrackModel model = mList.get(position);
		holder.lbldate.setText(model.getTime());
		holder.lbltime.setText(model.getStart() + "-" + model.getEnd());
		holder.lblmile.setText(model.getSumMiles());
		holder.lblMinutes.setText(model.getSumMinutes());
		return convertView;
	}

	class ViewHolder {
		TextView lbldate, lbltime, lblmile, lblMinutes;
	}
}
