/*
 * Binds insurance records to list rows, showing the company, the end time and a status label; for
 * status 1 it also reveals a "get" area. For those rows, the record id and row position are stored
 * as tags on both the area and its label, and onClick reads them back, so either view can be the
 * click target. The last clicked position is kept in the positon field.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.InsuranceModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MysafeAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater inflater;

	private List<InsuranceModel> mList;

	private final int mThreads = 4;
	private ExecutorService mExecutorService;

	/**
	 * Position of the row whose get control was clicked last; it stays 0 until onClick runs.
	 */
	private int positon = 0;

	public MysafeAdapter(Context ctx, List<InsuranceModel> list) {
		mContext = ctx;
		mExecutorService = Executors.newFixedThreadPool(mThreads);
		this.inflater = LayoutInflater.from(ctx);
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
		try {
			ViewHolder holder;
			// New rows are inflated and their views cached in a holder; recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mysafeitem, null);

				holder = new ViewHolder();
				// 设置界面Text和image
				holder.lblTitle = (TextView) convertView
						.findViewById(R.id.lblTitle);
				holder.lblstate = (TextView) convertView
						.findViewById(R.id.lblstate);
				holder.lbldate = (TextView) convertView
						.findViewById(R.id.lbldate);
				
				holder.llget = (LinearLayout) convertView
						.findViewById(R.id.llget);
				holder.lblget = (TextView) convertView.findViewById(R.id.lblget);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			InsuranceModel model = mList.get(position);

			String status = model.getStatus();

			String name = model.getCompany();
			String endtime = model.getEndTime();
			String id = model.getId();

			// The status must be a decimal integer string. A null status, or text such as "1.0",
			// makes parseInt throw, and the empty catch then leaves the title and date of this row
			// unchanged.
			if (Integer.parseInt(status) == 1) {
				holder.lblstate.setText("未领取");
				holder.llget.setVisibility(View.VISIBLE);
				
				// Tags are set on both views so the id and position are found whichever one
				// receives the click.
				holder.llget.setTag(R.id.tag_id, id);
				holder.lblget.setTag(R.id.tag_id, id);
				holder.llget.setTag(R.id.tag_position, position);
				holder.lblget.setTag(R.id.tag_position, position);
			} else {
				holder.lblstate.setText("已领取");
				// Hidden rows keep any tags from an earlier bind, but a GONE area cannot be
				// clicked, so onClick does not read them.
				holder.llget.setVisibility(View.GONE);
			}

			holder.lblTitle.setText(name);
			holder.lbldate.setText(endtime);

		} catch (Exception e) {
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llget:
		case R.id.lblget:
			String id = (String) (v.getTag(R.id.tag_id));
			// The position tag holds an Integer; String.valueOf and then parseInt turn it back
			// into an int, e.g. tag 3 gives "3" and then 3. A view without this tag yields "null",
			// and parseInt throws.
			positon = Integer.parseInt(String.valueOf(v
					.getTag(R.id.tag_position)));
			break;

		default:
			break;
		}

	}

	private void getSafe(String id) {

	}

	public class ViewHolder {
		public TextView lblTitle, lblstate, lbldate, lblget;
		public LinearLayout llget;
	}
}
