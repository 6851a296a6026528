/*
 * Binds launch-station records to list rows: the name, city joined with address, distance with
 * "km" appended, and a station image. Rows are recycled through a holder kept in the view's tag.
 * At each bind, UserStatic.isLoadImg decides whether the image is queued on a two-thread pool
 * through SyncLoadImgHandler or replaced by a default drawable. The list can be read or swapped
 * through the getter and setter.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.SyncLoadImgHandler;
import com.selnefen.lvbb.model.LaucheModel;
import com.selnefen.lvbb.model.UserStatic;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LauchStationAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<LaucheModel> mList;

	
	private final int mThreads = 2;
	private ExecutorService mExecutorService;
	public static int type = 0;
	
	
	
	public List<LaucheModel> getmList() {
		return mList;
	}

	/**
	 * Swaps the list reference only; getCount treats a null list as empty, while getItem and
	 * getView expect a non-null list.
	 */
	public void setmList(List<LaucheModel> mList) {
		this.mList = mList;
	}

	public LauchStationAdapter(Context ctx, List<LaucheModel> list) {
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
			// Child views are inflated and cached only for new rows; recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.lauchtationitem, null);
				holder.lbllauchname = (TextView) convertView
						.findViewById(R.id.lbllauchname);
				holder.lbllauchaddress = (TextView) convertView
						.findViewById(R.id.lbllauchaddress);
				holder.lbllauchdistance = (TextView) convertView
						.findViewById(R.id.lbllauchdistance);
				holder.imgLauchStation = (ImageView) convertView
						.findViewById(R.id.imgLauchStation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LaucheModel model = mList.get(position);

			String lauchname = model.getStationName();
			String address = model.getStationAddress();
			String city = model.getCity();
			String imgUrl = model.getImgUrl();
			String distance = model.getDistance();
			
			holder.lbllauchname.setText(lauchname);
			// Concatenation turns a null city or address into the text "null".
			holder.lbllauchaddress.setText(city + address);
			holder.lbllauchdistance.setText(distance + "km");
			
			// Both tags are overwritten on each bind, so a reused image view names the position
			// and URL of its current row.
			holder.imgLauchStation.setTag(position);
			holder.imgLauchStation.setTag(R.id.tag_flag, imgUrl);
			// The flag is read on every bind, so a change takes effect as rows are redrawn; each
			// bind with loading on queues a fresh task.
			if (UserStatic.isLoadImg) {
				mExecutorService.submit(new SyncLoadImgHandler(mContext,
						holder.imgLauchStation, imgUrl,
						R.drawable.lauchstationdefault, 5, true, position));
			} else {
				holder.imgLauchStation.setImageResource(R.drawable.lauchstationdefault);
			}
				
			
				

		} catch (Exception e) {
			// Binding errors are logged, and the view built so far is returned.
			Log.e("TAG", "" + e);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView lbllauchname, lbllauchaddress, lbllauchdistance;
		public ImageView imgLauchStation;
	}
}
