/*
 * Shows a paged list of charging stations near the device's current position. onCreate wires the
 * pull-down list and loading views and starts location, and the first location fix stores the
 * coordinates, calls doLoadMore and stops the location client. doLoadMore waits 500 ms, fetches
 * page pageindex on a worker thread and posts the raw reply to myHandler, which runs handDrvdata
 * and then onSuccess on the main thread; a failed request ends in onFail instead. Pull-to-refresh
 * and retry reset pageindex to 1, load-more adds one, and the shared isLoading flag keeps a second
 * request from starting while one is pending. Tapping a row stores its model in the static
 * chargeStation and opens the detail activity.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.adapter.ChargeStationAdapter;
import com.selnefen.lvbb.bll.ChargeStation;
import com.selnefen.lvbb.model.ChargeStationModel;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.pulldownlistview.LoadingHelper;
import com.selnefen.lvbb.util.pulldownlistview.PullDownRefreshView;
import com.selnefen.lvbb.util.pulldownlistview.RetryLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeStationActivity extends BaseActivity implements View.OnClickListener,RetryLoadingListener,PullDownRefreshView.onLoadMoreListener {
	private final String mTag = "ExceptionActivity";
	/**
	 * Holds the tapped row's model, set just before ChargeStationdetailActivity is started.
	 */
	public static ChargeStationModel chargeStation;
	private ChargeStationAdapter adapter;
	private ListView mlistView;
	private LinearLayout loading_empty_view;
	private LinearLayout loading_prompt_layout;
	private LoadingHelper loadingHelper;
	/**
	 * One-based page number sent with each request; refresh and retry set it to 1, load-more adds
	 * one, and onFail takes one back when it is above 1.
	 */
	public int pageindex = 1;
	/**
	 * The request sends the literal "10" rather than this field, so both must stay equal for the
	 * footer test in onSuccess to be right.
	 */
	public int DataSizePerPage = 10;
	private int totalCount;
	private PullDownRefreshView refreshView;
	/**
	 * Number of entries in the last successful page; it stays 0 when the reply has an empty
	 * result.
	 */
	private int localCount = 0;
	/**
	 * True from doLoadMore until onSuccess or onFail, so refresh and load-more are ignored while a
	 * request is pending.
	 */
	boolean isLoading = false;
	boolean isLoadMore = false;
	/**
	 * Makes onSuccess build a new adapter instead of updating the current one; it is cleared after
	 * that rebuild.
	 */
	boolean isRefreshed = false;
	private LinearLayout llBack;
	private ImageView imgChargeDetail;

	//////////////////////百度api获取地址信息////////////////
	 private LocationClient mLocationClient;
	 /**
	  * Both stay 0.0 until the first location fix, and the worker thread in doLoadMore reads them.
	  */
	 double mLatitude ;
	 double mLongtitude;
	 private List<ChargeStationModel>mList;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargestation);
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		loading_empty_view = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
		loading_prompt_layout = (LinearLayout) findViewById(R.id.loading_prompt_linear);
		mlistView = (ListView) findViewById(R.id.pulldown_listview);
		loadingHelper = new LoadingHelper(mContext, loading_prompt_layout,
				loading_empty_view);
		loadingHelper.ShowLoading();
		loadingHelper.SetRetryListener(this);
		refreshView = (PullDownRefreshView) findViewById(R.id.pulldown_refreshview);

		refreshView.setOnRefreshListener(pullrefreshListener, 2);
		refreshView.setOnLoadMoreListener(this);
		// Replaces the list found by id with the refresh view's second child, and the item
		// listener is attached to this one.
		mlistView = (ListView) refreshView.getChildAt(1);
		mlistView.setFocusable(false);
		mlistView.setOnItemClickListener(listener);
		imgChargeDetail=(ImageView) findViewById(R.id.imgChargeDetail);
		
		// The first data request is made by the location callback, not here, so no page loads
		// until a fix arrives.
		InitLocation();

	}
	/**
	 * 	 * 页面打开时调用
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	};
	
	private void initData() {
		ChargeStation station=new ChargeStation(mContext);
		String chargeData=station.getChargeStation();
		chargeData.equals("");
	}

	private PullDownRefreshView.pullToRefreshListener pullrefreshListener = new PullDownRefreshView.pullToRefreshListener() {
		@Override
		public void onRefresh() {
			refreshView.post(new Runnable() {
				@Override
				public void run() {
					// Marks loading state first, then starts a page-1 reload only if no request is
					// already pending.
					refreshView.setOnLoadState(false, true);
					if (!isLoading) {
						pageindex = 1;
						// Forces onSuccess to swap in a fresh adapter so the reloaded page
						// replaces the old rows instead of adding to them.
						isRefreshed =true;
						doLoadMore();
					}
				}
			});
		}
	};

	/**
	 * 延迟加载数据
	 */
	public void doLoadMore() {
			// Set before the 500 ms delay, so a refresh or load-more arriving during the wait is
			// ignored.
			isLoading = true;
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The request blocks, so it runs on a worker thread; myHandler takes its reply.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Coordinates go as decimal text, for example "0.0" if no fix
									// has come yet, together with the current page and a page size
									// of 10.
									String data = DataService.chargeStation("http://api.chargeapp.example:70/lvbb-api/chargeStation?",(String.valueOf(mLatitude)),String.valueOf(mLongtitude),String.valueOf(pageindex),"10");
									Message msg = Message.obtain();
									msg.what = GET_RECOMEND_DATA;
									msg.obj = data;
									myHandler.sendMessage(msg);
								} catch (Exception e) {
									// Any failure sends a null object, which the handler turns
									// into the text "null" and treats as a failed request.
									Message msg = Message.obtain();
									msg.what = GET_RECOMEND_DATA;
									msg.obj = null;
									myHandler.sendMessage(msg);
								}
							}
						}).start();
					}
				}, 500);
	}
	/*** 声明LocationClient类实例并配置定位参数 **/  
	  
	private void InitLocation(){  
	         mLocationClient = new LocationClient(this);  
	         MyLocationListener mLocationListener = new MyLocationListener();  
	         mLocationClient.registerLocationListener(mLocationListener);  
	         //注册监听函数  
	         LocationClientOption option = new LocationClientOption();  
	         // High-accuracy mode, bd09ll coordinates, a 1000 ms scan interval and address data.
	         option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  
	         //设置定位模式  
	         option.setCoorType("bd09ll");  
	         //返回的定位结果是百度经纬度,默认值gcj02  
	         option.setScanSpan(1000);  
	         //设置发起定位请求的间隔时间为1000ms  
	         option.setIsNeedAddress(true);  
	         //返回的定位结果包含地址信息  
	         mLocationClient.setLocOption(option);  
	         //设置定位参数  
	         mLocationClient.start();  
	         //启动定位  
	     }  
	      
	private class MyLocationListener implements BDLocationListener{  
	         @Override  
	         public void onReceiveLocation(BDLocation location) {  
	        	 // Each fix stores the position and asks for a page; stopping the client
	        	 // afterwards keeps the 1000 ms scan from starting a request every second.
	        	 mLatitude = location.getLatitude();  
		    	 mLongtitude = location.getLongitude();
		    	 doLoadMore();
	             if (mLocationClient != null){  
	                 mLocationClient.stop();  
	    		    //关闭定位   
	             }  
	         }  
	     }  
	 ///////////////////////////

	private void handDrvCachedata(String cacheData) {

		try {
			// Parses a bare JSON array, the same text that handDrvdata saves, into a new mList and
			// shows it with a fresh adapter; on a parse error the trace is printed and the loading
			// view stays up.
			mList = new ArrayList<ChargeStationModel>();
			JSONArray arr = new JSONArray(cacheData);
			for (int i = 0; i < arr.length(); i++){
				JSONObject obj = arr.getJSONObject(i);
				ChargeStationModel model = new ChargeStationModel();
				if(!obj.isNull("stationName")){
					model.setStationName(obj.getString("stationName"));	
				}
				if(!obj.isNull("city")){
					model.setCity(obj.getString("city"));
				}
				if(!obj.isNull("cost")){
					model.setCost(obj.getString("cost"));
				}
				if(!obj.isNull("stationName")){
					model.setStationName(obj.getString("stationName"));
				}
				if(!obj.isNull("stationAddress")){
					model.setStationAddress(obj.getString("stationAddress"));
				}
				if(!obj.isNull("imgUrl")){
					model.setImgUrl(obj.getString("imgUrl"));
				}
				if(!obj.isNull("distance")){
					model.setDistance(obj.getString("distance"));
				}
				if(!obj.isNull("lng")){
					model.setLng(obj.getString("lng"));
				}
				if(!obj.isNull("lat")){
					model.setLat(obj.getString("lat"));
				}
				if(!obj.isNull("businessHours")){
					model.setBusinessHours(obj.getString("businessHours"));
				}
				if(!obj.isNull("phoneNumber")){
					model.setPhoneNumber(obj.getString("phoneNumber"));
				}	
				mList.add(model);
			}
			loadingHelper.HideLoading(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
			adapter = new ChargeStationAdapter(mContext, mList);
			mlistView.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens IndexFragmentActivity and finishes this screen before the default back
		// handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack() {
		Intent intent = new Intent(mContext, IndexFragmentActivity.class);
		mContext.startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;

		default:
			break;
		}
		
		
	}
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes mList directly, which holds because every adapter is built from
			// this same list.
			chargeStation=mList.get(position);
			Intent intent = new Intent(ChargeStationActivity.this.mContext, ChargeStationdetailActivity.class);
			mContext.startActivity(intent);
		}
	};


	public void onFail() {
		isLoading = false;
		// A failed page is asked for again by the next load-more, and a failed refresh closes its
		// header.
		if (pageindex > 1) {
			pageindex--;
		}
		refreshView.finishRefreshing();
		loadingHelper.ShowError("显示网络出错信息!");
	}
	
	protected void handDrvdata(String drvData) {
		// A failed request reaches here as the text "null", because the handler passes msg.obj
		// through String.valueOf.
		if (drvData == null || drvData.equals("null")) {
			Toast.makeText(this.mContext, "获取数据异常", Toast.LENGTH_SHORT).show();;
			onFail();
			return;
		}else{
			// Page 1, or no list yet, starts a new list; later pages append to the current one.
			if (pageindex <= 1 || mList == null) {
				mList = new ArrayList<ChargeStationModel>();
			}
		}
		try {
			JSONObject objData = new JSONObject(drvData);
			int code = objData.getInt("status");
			switch (code) {
			case 0:
				// Reset before parsing so an empty result leaves 0, which makes onSuccess drop the
				// load-more footer.
				localCount = 0;
				String dataStr = objData.getString("result");
				if (dataStr.equals("")) {
					return;
				}
				ChargeStation station=new ChargeStation(mContext);
				// Stores the result array's JSON text before parsing, in the bare array form
				// handDrvCachedata reads.
				station.saveChargeStation(objData.getString("result"));
				JSONArray arr = objData.getJSONArray("result");
				for (int i = 0; i < arr.length(); i++) {
					// Assigned inside the loop, so an empty array leaves localCount at 0.
					localCount = arr.length();
					JSONObject obj = arr.getJSONObject(i);
					ChargeStationModel model = new ChargeStationModel();
					if(!obj.isNull("stationName")){
						model.setStationName(obj.getString("stationName"));	
					}
					if(!obj.isNull("city")){
						model.setCity(obj.getString("city"));
					}
					if(!obj.isNull("stationName")){
						model.setStationName(obj.getString("stationName"));
					}
					if(!obj.isNull("stationAddress")){
						model.setStationAddress(obj.getString("stationAddress"));
					}
					if(!obj.isNull("cost")){
						model.setCost(obj.getString("cost"));
					}
					if(!obj.isNull("distance")){
						model.setDistance(obj.getString("distance"));
					}
					if(!obj.isNull("imgUrl")){
						model.setImgUrl(obj.getString("imgUrl"));
					}
					if(!obj.isNull("lng")){
						model.setLng(obj.getString("lng"));
					}
					if(!obj.isNull("bigImgUrl")){
						model.setBigImgUrl(obj.getString("bigImgUrl"));
					}
					if(!obj.isNull("lat")){
						model.setLat(obj.getString("lat"));
					}
					if(!obj.isNull("businessHours")){
						model.setBusinessHours(obj.getString("businessHours"));
					}
					if(!obj.isNull("phoneNumber")){
						model.setPhoneNumber(obj.getString("phoneNumber"));
					}
					mList.add(model);
				}
			break;
			// Any non-zero status adds nothing, and onSuccess still runs with the list as it
			// stands.
			default:
				break;
			}
		} catch (JSONException e) {
		e.printStackTrace();
		}
	}

	

	@Override
	public void onLoadMore() {
		refreshView.setOnLoadState(false, false);
		isLoadMore = true;
		if(!isLoading){
			// The page advances only when no request is pending; otherwise the pull is ignored and
			// pageindex keeps its value.
			pageindex++;
			doLoadMore();
		}
	}
	
	public void onSuccess() {// list原来的数量是否大于一页的数量，如果是就显示加载更多
		isLoading = false;
		// Closes the refresh header only when a refresh is in progress and a list has been shown
		// before.
		if (refreshView.getRefreshState() && adapter != null) {
			refreshView.finishRefreshing();
		}
		refreshView.setOnLoadState(false, false);
		if (mList != null && mList.size() != 0) {
			if (mList == null) {
				Toast.makeText(mContext, R.string.loading_data_finished, Toast.LENGTH_SHORT).show();
				refreshView.removeListFootView();
			} else {
					// Load-more with an existing adapter hands it the grown list; the first load
					// or a refresh builds a new adapter.
					if (adapter != null && !isRefreshed) {//false 默认一个false
						//刷新第一次只执行这里，只需递加
						UserStatic.isLoadImg=true;
						adapter.setmList(mList);
						adapter.notifyDataSetChanged();
					} else {
						//再刷新进来的时候就走这了
						UserStatic.isLoadImg=true;
						adapter = new ChargeStationAdapter(this.mContext, mList);
						
						mlistView.setAdapter(adapter);
						isRefreshed = false;
					}
				refreshView.initListFootView(adapter);
				// A short page means there is no more data: for example 7 entries against 10
				// removes the footer, while exactly 10 keeps it so another load-more can fire.
				if(localCount < DataSizePerPage){
					refreshView.removeListFootView();
				}
			}
			loadingHelper.HideLoading(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
		} else {
			// An empty list on page 1 shows the empty-data view; on later pages only the footer is
			// removed.
			if(pageindex == 1){
				loadingHelper.ShowEmptyData();
			}
			refreshView.removeListFootView();
		}
	}
	
	private static final int GET_RECOMEND_DATA = 1;
	private static final int GET_RECOMEND_MORE_DATA = 2;
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RECOMEND_DATA:
				// String.valueOf turns a null reply into "null", which both handDrvdata and the
				// check below test for.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				// A failed request has already shown its error through onFail, which onSuccess
				// would hide again.
				if (!drvData.equals("null")) {
					onSuccess();
				}
				break;
		}
	}};
	

	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		if (adapter != null) {
			// Empties the shown list before page 1 is fetched again; isRefreshed stays false, so
			// onSuccess reuses the adapter with the new list.
			mList.clear();
		}
		refreshView.setOnLoadState(false, false);
		pageindex = 1;
		doLoadMore();
	}
	
	
}
