/*
 * Fills each row of the lvbbtrackitem layout from one LvbbTrackModel.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.LvbbTrackModel;

import java.util.List;

import Common.CommonAdapter;
import Common.ViewHolder;

/**
 * The riding records: day, start and end time, mileage and minutes of each.
 */
public class LvbbTrackAdapter extends CommonAdapter<LvbbTrackModel> {

	public LvbbTrackAdapter(Context ctx, List<LvbbTrackModel> list) {
		super(ctx, list, R.layout.lvbbtrackitem);
	}

	@Override
	public void convert(ViewHolder holder, LvbbTrackModel model, int position) {
		holder.<TextView>getView(R.id.lbldate).setText(model.getTime());
		// Start and end are joined with a hyphen into one label, so start 08:10 and end 08:45 show
		// as 08:10-08:45.
		holder.<TextView>getView(R.id.lbltime).setText(model.getStart() + "-" + model.getEnd());
		// Mileage and minutes are set as given; no units or formatting are added here.
		holder.<TextView>getView(R.id.lblmile).setText(model.getSumMiles());
		holder.<TextView>getView(R.id.lblMinutes).setText(model.getSumMinutes());
	}
}
