/*
 * Shows a list of tracked vehicle cases for the signed-in user after getting a device location
 * fix. Each resume, pull-to-refresh or retry calls InitLocation; the first fix triggers intershow,
 * which posts the user id and parses the reply into mList. The reply reaches onSuccess through
 * myHandler, which either feeds the existing adapter or builds a new one with adaters. isLoading,
 * isRefreshed and pageindex are shared between these paths and decide whether a refresh may start
 * and whether the adapter is reused.
 */
package com.selnefen.lvbb.Police;

import Common.CommonAdapter;
import Common.ViewHolder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.BaseFragment;
import com.selnefen.lvbb.commons.SyncLoadImgHandler;
import com.selnefen.lvbb.model.PoliceTrackModel;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.DensityUtils;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.Timedp;
import com.selnefen.lvbb.util.pulldownlistview.LoadingHelper;
import com.selnefen.lvbb.util.pulldownlistview.PullDownRefreshView;
import com.selnefen.lvbb.util.pulldownlistview.RetryLoadingListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PoliceMain2 extends BaseFragment implements View.OnClickListener, RetryLoadingListener, PullDownRefreshView.onLoadMoreListener{
	/**
	 * Written by each location fix, in the bd09ll coordinate type set in InitLocation.
	 */
	double mLatitude,mLongtitude;
	private LocationClient mLocationClient;
	private ListView mlistView;
	private ArrayList<PoliceTrackModel.Trackbean> mList;
	private LoadingHelper loadingHelper;
	private PullDownRefreshView refreshView;
	private ExecutorService mExecutorService;
	/**
	 * Scratch value holding the current row's count while that row is bound.
	 */
	private int trackPolice=0;
	/**
	 * pageindex is only reset to 1 here; it gates dismissing the loader and sending
	 * GET_NEW_DATA_COMPLETE in onSuccess.
	 */
	public int pageindex = 1, DataSizePerPage =100;
	private int localCount=0;
	/**
	 * True from the start of intershow until onSuccess or onFail; a pull refresh is ignored while
	 * it is set.
	 */
	boolean isLoading=false;
	private LinearLayout loading_empty_view, loading_prompt_layout;
	/**
	 * Set by a pull refresh so onSuccess rebuilds the adapter instead of updating it.
	 */
	boolean isRefreshed = false;
	private static final int ALLlOSE = 1, GET_NEW_DATA_COMPLETE = 2;
	/**
	 * Stays null until adaters first runs; several branches use null to mean no list has been
	 * shown yet.
	 */
	CommonAdapter<PoliceTrackModel.Trackbean> adapter2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so full-size layout params are set by hand on the next lines.
		mView=inflater.inflate(R.layout.plic_lose_all,null);
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(params);
		// Must be assigned before init, because LoadingHelper and later requests use mContext.
		mContext=getActivity();
		 init(mView);
		return mView;
	}
	private void init(View view) {
		  // Two worker threads run the row image loads submitted from the adapter.
		  mExecutorService = Executors.newFixedThreadPool(2);
		  loading_empty_view = (LinearLayout) view.findViewById(R.id.loading_empty_prompt_linear);
	      loading_prompt_layout = (LinearLayout) view.findViewById(R.id.loading_prompt_linear);
		  mlistView=(ListView)view.findViewById(R.id.pulldown_listview);
		  loadingHelper = new LoadingHelper(mContext, loading_prompt_layout, loading_empty_view);
		  loadingHelper.ShowLoading();
		  loadingHelper.SetRetryListener(this);
	      refreshView = (PullDownRefreshView) view.findViewById(R.id.pulldown_refreshview);
	      refreshView.setOnRefreshListener(pullrefreshListener, 7);
		  refreshView.setOnLoadMoreListener(this);
		  // The list used from here on is the refresh view's second child, replacing the view
		  // found by id above.
		  mlistView = (ListView) refreshView.getChildAt(1);
		  mlistView.setFocusable(false);
		  mlistView.setOnItemClickListener(listener);
	}
	@Override
	public void onResume() {
		     super.onResume();
		     // Every resume asks for a new fix, and that fix leads to a fresh data request.
		     InitLocation();
		     
	}
	@Override
	public void onPause() {
		// onResume starts a new client, so the running one stops here.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onPause();
	}
	/***
	 * 非上拉加载,下拉刷新数据
	 */
	private void intershow() {
		isLoading = true;
		// No request is made without a stored phone number.
		if(!UserStatic.phone.equals("")){
			 // Throws NumberFormatException if the stored user id is not numeric.
			 long user_id = Long.parseLong(UserStatic.userid);
			    String[] params = new String[3];
			    params[0] = "http://api.service.example:70/app-api/case/myTrack?";
			    // The parameter is a name and value joined by a comma, so user id 42 gives
			    // "user_id,42".
			    params[1] = "user_id," + user_id;
			   
				new GetDataByPostTask(new Callback<Pair<String, String>>() {
				@Override
				public void onFinish(Pair<String, String> t) {
					// A reply that cannot be parsed gives null and is treated as a network
					// failure.
					PoliceTrackModel bean=ParmsJson.stringToGson(t.second, PoliceTrackModel.class);
			
				
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							   }
							
							if(bean==null){
								onFail();
							}else{
								// Each reply builds a new list, so the adapter only sees it
								// through setmDatas or a rebuild in onSuccess.
								mList=new ArrayList<PoliceTrackModel.Trackbean>();
							// Status 0 is handled as success; any other status goes to onFail.
							if(bean.getStatus()==0){
								  if(bean.getResult()!=null&&bean.getResult().size()>0){
								    	 mList.addAll(bean.getResult()); 
								    	 Message msg=Message.obtain();
								    	 msg.what=ALLlOSE;
								    	 myHandler.sendMessage(msg); 
									}else{
										loadingHelper.HideLoading(View.GONE);
										  refreshView.setVisibility(View.VISIBLE);
										loadingHelper.ShowEmptyData();
										refreshView.removeListFootView();
										refreshView.finishRefreshing();
										if(bean.getResult()!=null){
											mList.addAll(bean.getResult());
										}
						    	    	Message msg=Message.obtain();
						    	    	msg.what=ALLlOSE;
						    	     	myHandler.sendMessage(msg); 
									}
							}else{
								onFail();
								}
				              }
					 }
				}, mContext).execute(params);
		}
		
     }
	private final PullDownRefreshView.pullToRefreshListener pullrefreshListener =new PullDownRefreshView.pullToRefreshListener() {
		@Override
		public void onRefresh() {
			// Posted so the work runs on the refresh view's message queue after the gesture
			// returns.
			refreshView.post(new Runnable() {
				
				@Override
				public void run() {
					refreshView.setOnLoadState(false, true);
					// A refresh while a request is in flight only resets the load state and starts
					// nothing new.
					if (isLoading == false) {
						isRefreshed = true;
						InitLocation();
					}
				}
			});
		}
	};
	@Override
	public void onLoadMore() {
	}
	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		// An adapter is only built from mList, so mList is non-null whenever adapter2 exists.
		if (adapter2 != null) {
			mList.clear();
		}
		refreshView.setOnLoadState(false, false);
		pageindex = 1;
		InitLocation();
	}
	@Override
	public void onClick(View v) {
	}
	private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
	};

	/**
	 * 开启LocationClient
	 */
	public void InitLocation() {
		// A client still waiting for its first fix is stopped, so only the newest one reports.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(mContext); // 声明LocationClient类
		MyLocationListener mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();

		// High accuracy with a 1000 ms scan span; the listener stops the client after a fix, so
		// the span does not keep firing requests.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(true); // 需要地址信息，设为true
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	private class MyLocationListener implements BDLocationListener {
		  @Override
		  public void onReceiveLocation(BDLocation location) {
		   // Each fix stores the coordinates, starts one data request, then stops the client.
		   mLatitude = location.getLatitude();
	       mLongtitude = location.getLongitude();
		   intershow();
		   if (mLocationClient != null) {
		    mLocationClient.stop();
		   }
		  }
	}
	// 显示数据成功
	public void onSuccess() {
		isLoading = false;
		// On the first load no adapter exists yet, so there is no refresh header to close.
		if (refreshView.getRefreshState() && adapter2 != null) {
			refreshView.finishRefreshing();
		}
		refreshView.setOnLoadState(false, false);
		if (mList == null || mList.size() == 0) {
			if (adapter2 != null) {
				// Rebuilding with an empty list clears rows left from a previous load.
				adaters();
			}
			if (pageindex == 1) {
				loadingHelper.dismiss();
			}
			loadingHelper.ShowEmptyData();
			refreshView.removeListFootView();
		} else {
			if (mList == null) {
				Toast.makeText(mContext, R.string.loading_data_finished,
						Toast.LENGTH_SHORT).show();
				refreshView.removeListFootView();
			} else {
				// A plain reload reuses the adapter; after a pull refresh the adapter is replaced
				// and the flag cleared.
				if (adapter2 != null&& isRefreshed == false) {
					loadingHelper.dismiss();
					UserStatic.isLoadImg = true;
					adapter2.setmDatas(mList);
					adapter2.notifyDataSetChanged();
				} else {
					loadingHelper.dismiss();
					UserStatic.isLoadImg = true;
					adaters();
					isRefreshed = false;
				}
			}
			refreshView.initListFootView(adapter2);
			// localCount is not changed elsewhere in this class, so with DataSizePerPage at 100
			// this test holds and the footer just attached is removed.
			if (localCount < DataSizePerPage) {
				refreshView.removeListFootView();
				Log.e(mTag, "finish");
			}
			if (pageindex == 1) {
				// The completion message goes through myHandler, so the list is revealed in the
				// handler's own queue after onSuccess returns.
				new Thread(new Runnable() {
					@Override
					public void run() {
						myHandler.sendEmptyMessage(GET_NEW_DATA_COMPLETE);
					}
				}).start();
			}
		  }
	}
	/*
	 * 显示网络出错信息
	 */
	public void onFail() {
		isLoading = false;
		loadingHelper.ShowError("显示网络出错信息!");
	}
	
	 /**
	  * Created with the fragment, so handleMessage runs on the looper of the thread that built it;
	  * both codes come from intershow or onSuccess.
	  */
	 private Handler myHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
       switch (msg.what) {
       case ALLlOSE:
         onSuccess();
        break;
       case GET_NEW_DATA_COMPLETE:
        loadingHelper.HideLoading(View.GONE);
        refreshView.setVisibility(View.VISIBLE);

        break;
       }
      }
     };
       
	/**
	 * Each call makes a new adapter over the current mList and attaches it to the list view.
	 */
	private void adaters() {
		 adapter2 = new CommonAdapter<PoliceTrackModel.Trackbean>(mContext, mList, R.layout.all_lose) {
	         int d=mList.size();	
				@Override
				public void convert(ViewHolder helper, PoliceTrackModel.Trackbean item,
						final int position) {

					     TextView tv_track=(TextView) helper.getView(R.id.tv_track);
						LinearLayout layout=(LinearLayout)helper.getView(R.id.lin_aquare);
						LinearLayout layout_addPolice=(LinearLayout)helper.getView(R.id.tv_add_police_cricle);
						RelativeLayout layout_circle=(RelativeLayout)helper.getView(R.id.re_circle);
						layout_circle.setVisibility(View.VISIBLE);
					    layout.setVisibility(View.GONE);
						tv_track.setVisibility(View.GONE);
						trackPolice=item.getCounts();
						// Rows are recycled, so dots from an earlier item are removed before this
						// item's count is drawn.
						int len=layout_addPolice.getChildCount();
						if(len!=0){
							layout_addPolice.removeAllViews();
						}
						criclePOLIC(layout_addPolice,trackPolice);
						TextView ver1=(TextView)helper.getView(R.id.ver1);
						TextView ver2=(TextView)helper.getView(R.id.ver2);
						TextView ver3=(TextView)helper.getView(R.id.ver3);
						TextView tv_time=(TextView)helper.getView(R.id.cricle_left);
						LinearLayout ll_back=(LinearLayout)helper.getView(R.id.item_back);
						// All extras are strings built with +"", so a null field arrives in
						// TrackMain as the text "null".
						ll_back.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								  Intent intent=new Intent(mContext,TrackMain.class);
								  intent.putExtra("from","main2");
								  intent.putExtra("photoUrl",item.getPhotoUrl()+"");
								  intent.putExtra("vehicleId",item.getVehicleId()+"");
								  intent.putExtra("plateNumber",item.getPlateNumber()+"");
								  intent.putExtra("id",item.getId()+"");
								  intent.putExtra("lvbbId",item.getLvbbId()+"");
								  intent.putExtra("missingId",item.getMissingId()+"");
								  intent.putExtra("claimTime",item.getCreateTime()+"");
								  intent.putExtra("claimAddress",item.getAddresss()+"");
								  mContext.startActivity(intent);
							}
						});
						
						tv_time.setText(Timedp.getStandardDate(item.getStartTime()+""));
						final ImageView image  = (ImageView)helper.getView(R.id.img_lose);
						ver1.setText(item.getOwnerName()+" "+item.getVehicleId());
						ver2.setText(item.getAddresss()+" "+"距我： "+item.getDistance()+" km");
						ver3.setText(item.getVehicleBrand()+"  "+item.getPlateNumber());
						 
						final String imgUrl = item.getPhotoUrl();
						
						// The row position and image url are stored on the view, and the same
						// position goes to SyncLoadImgHandler.
						image.setTag(position);
						image.setTag(R.id.tag_flag, imgUrl);

						// onSuccess sets isLoadImg before showing data, so rows bound after a load
						// fetch their images; otherwise the default picture is shown.
						if (UserStatic.isLoadImg) {
							mExecutorService.submit(new SyncLoadImgHandler(mContext,
									image, imgUrl, R.drawable.lauchstationdefault, 7,
									true, position));
						} else {
							image.setImageResource(R.drawable.lauchstationdefault);
						}

					}
		          };
		     mlistView.setAdapter(adapter2);
	}
	/**
	 * Adds one 15 dp square view with the blue background per counted item, so a count of 3 adds
	 * three views and zero or a negative count adds none.
	 */
	private void criclePOLIC(View view,int police){
		
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DensityUtils.dip2px(mContext, 15), DensityUtils.dip2px(mContext, 15));
	            int ml=DensityUtils.dip2px(mContext, 15);
	            int mb=DensityUtils.dip2px(mContext, 8);
		        
		        for(int i =1;i<=police;i++){
		        	if(i==1){
		        		  layoutParams.setMargins(ml, mb, 0, mb);
		      	        TextView tv=new TextView(getActivity());
		      	        tv.setBackgroundResource(R.drawable.polic_bule);
		      	        ((ViewGroup) view).addView(tv, layoutParams);
		        	}else{
		        		  layoutParams.setMargins(mb, mb, 0, mb);
			      	        TextView tv=new TextView(getActivity());
			      	        tv.setBackgroundResource(R.drawable.polic_bule);
			      	        ((ViewGroup) view).addView(tv, layoutParams);
		        	}
		      	        
				}
	}

 
}
