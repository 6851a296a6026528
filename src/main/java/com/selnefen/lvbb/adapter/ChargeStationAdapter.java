/*
 * Binds a list of charge-station records to the rows of a list view, and reuses row views through
 * a holder stored as each view's tag. Each bind fills in the name, city plus address, distance
 * with a "km" suffix and the cost. It then either queues an image load on a two-thread pool or
 * shows the default station drawable, depending on the global UserStatic.isLoadImg flag. Callers
 * share the list reference through the getter and setter.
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
import com.selnefen.lvbb.model.ChargeStationModel;
import com.selnefen.lvbb.model.UserStatic;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChargeStationAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<ChargeStationModel> mList;

	public List<ChargeStationModel> getmList() {
		return mList;
	}

	/**
	 * Replaces the backing list by reference only, and nothing here asks the list view to redraw;
	 * a null list makes getCount report zero.
	 */
	public void setmList(List<ChargeStationModel> mList) {
		this.mList = mList;
	}

	/**
	 * Size of the fixed pool that runs the image-load tasks; each adapter instance creates its own
	 * pool.
	 */
	private final int mThreads = 2;
	private ExecutorService mExecutorService;

	public ChargeStationAdapter(Context ctx, List<ChargeStationModel> list) {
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
		// Unlike getCount, this does not check for a null list, so it expects a non-null list and
		// a position within range.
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
			// A null convertView means a new row, so the layout is inflated and its child views
			// are cached in a holder; otherwise the holder saved in the tag is reused and no
			// findViewById calls are made.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.chargetationitem, null);
				holder.lblrepairstationname = (TextView) convertView
						.findViewById(R.id.lblrepairstationname);
				holder.lbladdressdetail = (TextView) convertView
						.findViewById(R.id.lbladdressdetail);
				holder.lbldistance = (TextView) convertView
						.findViewById(R.id.lbldistance);
				holder.lblcost = (TextView) convertView
						.findViewById(R.id.lblcost);
				holder.imgChargeStation = (ImageView) convertView
						.findViewById(R.id.imgChargeStation);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChargeStationModel model = mList.get(position);

			String stationName = model.getStationName();
			String city = model.getCity();
			String address = model.getStationAddress();
			String distance = model.getDistance();
			String cost = model.getCost();
			String imgUrl = model.getImgUrl();
			
			// Position and URL are rewritten on every bind, so a recycled image view always
			// carries the tags of the row it now shows.
			holder.imgChargeStation.setTag(position);
			holder.imgChargeStation.setTag(R.id.tag_flag, imgUrl);
			
			holder.lblrepairstationname.setText(stationName);
			// Plain string concatenation: a null city or address shows as the text "null", e.g.
			// city "A" with address null gives "Anull".
			holder.lbladdressdetail.setText(city + address);
			holder.lbldistance.setText(distance + "km");
			holder.lblcost.setText(cost);
			
			// Every bind with loading on submits a new task, so scrolling back over a row queues
			// another load for it.
			if (UserStatic.isLoadImg) {
				mExecutorService.submit(new SyncLoadImgHandler(mContext,
						holder.imgChargeStation, imgUrl,
						R.drawable.chargedefault, 5, true, position));
			} else {
				holder.imgChargeStation.setImageResource(R.drawable.chargedefault);
			}
				

		} catch (Exception e) {
			// Any exception while binding is logged, and the view built so far is returned; it
			// stays null if inflation itself threw.
			Log.e("TAG", "" + e);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView lblrepairstationname, lbladdressdetail, lbldistance,
				lblcost;
		public ImageView imgChargeStation;
	}
}
