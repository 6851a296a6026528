/*
 * Binds repair-station records to list rows, showing the name, city plus address, distance in km,
 * a charger indicator and a station image. A holder cached in each row's tag avoids repeated view
 * lookups on recycled rows. The charger indicator depends on the model's hasCharger text.
 * Depending on UserStatic.isLoadImg, the image is either queued for loading on a two-thread pool
 * or set to a default drawable.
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
import com.selnefen.lvbb.model.RepairStationModel;
import com.selnefen.lvbb.model.UserStatic;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MaintenanceStationAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<RepairStationModel> mList;

	public List<RepairStationModel> getmList() {
		return mList;
	}

	/**
	 * Replaces the list by reference only; getCount then reports zero for null, but getItem and
	 * getView expect a non-null list.
	 */
	public void setmList(List<RepairStationModel> mList) {
		this.mList = mList;
	}

	/**
	 * Size of this adapter's own pool for image-load tasks.
	 */
	private final int mThreads = 2;
	private ExecutorService mExecutorService;

	public MaintenanceStationAdapter(Context ctx, List<RepairStationModel> list) {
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
			// Only new rows are inflated and looked up; recycled rows take the holder from the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.maintenancestationitem, null);
				holder.lblrepairstationname = (TextView) convertView
						.findViewById(R.id.lblrepairstationname);
				holder.lbladdressdetail = (TextView) convertView
						.findViewById(R.id.lbladdressdetail);
				holder.lbldistance = (TextView) convertView
						.findViewById(R.id.lbldistance);
				holder.imgMainte = (ImageView) convertView
						.findViewById(R.id.imgMainte);
				
				holder.imgCharge = (ImageView) convertView
						.findViewById(R.id.imgCharge);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RepairStationModel model = mList.get(position);
			String imgUrl = model.getImgUrl();
			String repairname = model.getStationName();
			String city = model.getCity();
			String hascharge = model.getHasCharger();
			
			// Tags are rewritten on each bind, so a recycled image view carries the position and
			// URL of its current row.
			holder.imgMainte.setTag(position);
			holder.imgMainte.setTag(R.id.tag_flag, imgUrl);
			
			// Null or empty text leaves imgCharge's background as an earlier bind set it, so a
			// recycled row can keep the previous station's indicator. Text equal to the literal
			// below selects the "no" drawable, and any other non-empty text selects "yes".
			if (hascharge != null && !hascharge.equals("")) {
				if (!hascharge.equals("无"))
					holder.imgCharge.setBackgroundResource(R.drawable.yes);
				else
					holder.imgCharge.setBackgroundResource(R.drawable.no);
			}
			
			String address = model.getStationAddress();
			String distance = model.getDistance();
			holder.lblrepairstationname.setText(repairname);
			// String concatenation shows a null city or address as "null".
			holder.lbladdressdetail.setText(city + address);
			holder.lbldistance.setText(distance + "km");
			
			// Every bind with loading on submits a new task, including when a row is shown again.
			if (UserStatic.isLoadImg) {
				mExecutorService.submit(new SyncLoadImgHandler(mContext,
						holder.imgMainte, imgUrl,
						R.drawable.mainstantiondefault, 5, true, position));
			} else {
				holder.imgMainte.setImageResource(R.drawable.mainstantiondefault);
			}
				

		} catch (Exception e) {
			// Binding errors are logged, and the view built so far is returned.
			Log.e("TAG", "" + e);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView lblrepairstationname, lbladdressdetail, lbldistance;
		public ImageView imgMainte;
		public ImageView imgCharge;
	}
}
