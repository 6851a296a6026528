/*
 * Binds each LoseAllModel in the list to a recycled R.layout.all_lose row, fills its text fields,
 * and wires two taps per row. It loads the photo on a two-thread pool only when
 * UserStatic.isLoadImg is set. Tapping the row opens TrackMain with the model's fields as extras.
 * Tapping the track label posts a track request through trsck. Only a zero status reaches gotrack,
 * which drops the model from the list, publishes the list to PoliceMain and tells the static
 * PoliceAdapterLister to refresh.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.Police.IndexPolice;
import com.selnefen.lvbb.Police.PoliceMain;
import com.selnefen.lvbb.Police.TrackMain;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.commons.SyncLoadImgHandler;
import com.selnefen.lvbb.interfaces.PoliceAdapterLister;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.LoseAllModel;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.Timedp;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PoliceAllLoseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The backing rows are held by reference, so the removal in gotrack shrinks the caller's list
     * object too.
     */
    private List<LoseAllModel> mList;
    /**
     * This static listener is shared by every instance and must be assigned before a track request
     * succeeds, because gotrack calls it directly.
     */
    public static PoliceAdapterLister PoliceAdapterLister;
    private final int mThreads = 2;
    /**
     * Image loads for all rows of this adapter queue on this fixed pool of mThreads (2) threads,
     * so at most two load tasks run at once.
     */
    private ExecutorService mExecutorService;

    public PoliceAllLoseAdapter(Context context,
                                List<LoseAllModel> _data) {
        this.mContext = context;
        mExecutorService = Executors.newFixedThreadPool(mThreads);
        inflater = LayoutInflater.from(mContext);
        mList = _data;
    }

    public List<LoseAllModel> getmList() {
        return mList;
    }

    /**
     * Swaps the backing list without notifying the view, so the caller has to call
     * notifyDataSetChanged for the change to show.
     */
    public void setmList(List<LoseAllModel> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view asks for no items.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever earlier rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder holder;
            // Child views are inflated and looked up only for a fresh row; a recycled row gets its
            // holder back from the tag set below.
            if (convertView == null) {
                holder = new ViewHolder();
                // With a null parent, the layout root is inflated without parent layout params.
                convertView = inflater
                        .inflate(R.layout.all_lose, null);

                holder.layout_addPolice = (LinearLayout) convertView
                        .findViewById(R.id.tv_add_police_cricle);
                holder.ll_two = (LinearLayout) convertView
                        .findViewById(R.id.ll_two);
                holder.ver1 = (TextView) convertView
                        .findViewById(R.id.ver1);
                holder.ver2 = (TextView) convertView
                        .findViewById(R.id.ver2);
                holder.ver3 = (TextView) convertView
                        .findViewById(R.id.ver3);
                holder.ver4 = (TextView) convertView
                        .findViewById(R.id.ver4);
                holder.ver5 = (TextView) convertView
                        .findViewById(R.id.ver5);

                holder.image = (ImageView) convertView
                        .findViewById(R.id.img_lose);
                holder.tv_track = (TextView) convertView
                        .findViewById(R.id.tv_track);
                holder.la_back= (LinearLayout) convertView
                        .findViewById(R.id.item_back);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The model is captured as final so both click listeners act on the model bound here,
            // even if the list changes later.
            final LoseAllModel model = mList.get(position);
            String vehicleBrand = model.getVehicleBrand();
            String vehicleColor = model.getVehicleColor();
            String addresss = model.getAddresss();
            String imgUrl = model.getPhotoUrl();
            // Non-string fields are turned into text with String.valueOf before they are
            // displayed.
            String distance = String.valueOf(model.getDistance());
            String ownerName = model.getOwnerName();
            String plateNumber = String.valueOf(model.getPlateNumber());

            // Both visibilities are set on every bind rather than only at inflation, so recycled
            // and fresh rows look the same.
            holder.ll_two.setVisibility(View.VISIBLE);
            holder.ver1.setText(ownerName + " " + plateNumber);
            holder.ver2.setText(addresss);
            holder.ver3.setText(vehicleBrand + "  " + vehicleColor);
            holder.ver4.setText(Timedp.dataOrdata(model.getCreateTime()));
            holder.ver5.setText("距离 " + distance + " km");

            holder.layout_addPolice.setVisibility(View.GONE);
            // Tags the image with this row's position and, under R.id.tag_flag, its URL, so a
            // recycled view carries the row it is bound to when the loader task is submitted.
            holder.image.setTag(position);
            holder.image.setTag(R.id.tag_flag, imgUrl);
            // With loading off, the default drawable is set at once, so a recycled row does not
            // keep the picture of its earlier row.
            if (UserStatic.isLoadImg)
                mExecutorService.submit(new SyncLoadImgHandler(mContext,
                        holder.image, imgUrl,
                        R.drawable.lauchstationdefault, 7, true, position));

            else
                holder.image.setImageResource(R.drawable.lauchstationdefault);

            // Listeners are replaced on each bind, so a recycled view never acts on the model of
            // its previous row.
            holder.tv_track.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trsck(model.getId(),model);
                }
            });
            holder.la_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Every extra except from and photoUrl passes through String.valueOf, so
                        // TrackMain receives them as strings. claimTime and claimAddress come from
                        // the create time and the address.
                        Intent intent=new Intent(mContext,TrackMain.class);
                    intent.putExtra("from","main");
                    intent.putExtra("photoUrl", model.getPhotoUrl());
                    intent.putExtra("vehicleId", String.valueOf(model.getVehicleId()));
                    intent.putExtra("plateNumber", String.valueOf(model.getPlateNumber()));
                    intent.putExtra("lvbbId", String.valueOf(model.getLvbbId()));
                    intent.putExtra("id", String.valueOf(model.getId()));
                    intent.putExtra("missingId", String.valueOf(model.getMissingId()));
                    intent.putExtra("claimTime", String.valueOf(model.getCreateTime()));
                    intent.putExtra("claimAddress", String.valueOf(model.getAddresss()));
                    mContext.startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Any failure while binding is only logged. The view is returned as far as it got, or
            // null if a fresh row failed before inflation.
            Log.e("TAG", e + "");
        }

        return convertView;
    }

    /**
     * The params array holds the URL first, then "name,value" pairs. Status 0 leads to gotrack,
     * any other status shows the server message, and a null or unreadable body shows the network
     * error.
     */
    private void trsck(int case_id, final LoseAllModel model) {
        String url = "http://api.server.example:70/lvbb-api/case/track?";
        String[] params = {url, "case_id," + case_id,
                "user_id,"+ UserStatic.userid};
        // onFinish receives a pair, and only its second element is used, parsed as the reply body.
        new GetDataByPostTask(new Callback<Pair<String, String>>() {
            @Override
            public void onFinish(Pair<String, String> t) {
                Basebean bean = ParmsJson.stringToGson(t.second,
                        Basebean.class);
                if (bean != null) {
                    if (bean.getStatus() == 0)
                        gotrack(model);
                    else
                        ActivityHelper.ShowByStr(mContext,
                                bean.getReturnMessage());
                } else
                    ActivityHelper.ShowById(mContext, R.string.network);
            }
        }, mContext).execute(params);
    }

    /**
     * Removes the tracked row itself, wherever the list has moved it since it was bound. The same
     * list object is then shared with PoliceMain.
     */
    private void gotrack(final LoseAllModel model) {
        IndexPolice.mCur=8;
        mList.remove(model);
        PoliceMain.mList=mList;
        PoliceAdapterLister.adapternotify("");
    }

    /**
     * Holds the child views found once at inflation and is stored as the row's tag, so later binds
     * skip findViewById.
     */
    public class ViewHolder {
        private TextView ver1;
        private TextView ver2;
        private TextView ver3;
        private TextView ver4;
        private TextView ver5;
        private LinearLayout ll_two;
        private LinearLayout layout_addPolice;
        private ImageView image;
        private TextView tv_track;
        private LinearLayout la_back;


    }
}
