/*
 * Shows a paged list of stations near the device, fetched by page number. Starting the location
 * client leads to the first page request. The first fix stores latitude and longitude, stops the
 * client and calls doLoadMore. doLoadMore fetches page pageindex on a worker thread and posts the
 * reply to myHandler, where handDrvdata parses it into mList and onSuccess binds the adapter and
 * decides whether the load-more footer stays. Refresh, retry and load-more reset or advance
 * pageindex and reuse doLoadMore. Tapping a row stores the chosen model in laucheModel and opens
 * the detail screen.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.adapter.LauchStationAdapter;
import com.selnefen.lvbb.bll.LauchStation;
import com.selnefen.lvbb.model.LaucheModel;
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

public class LauchStationActivity extends BaseActivity implements View.OnClickListener, RetryLoadingListener,
		PullDownRefreshView.onLoadMoreListener {
	private LinearLayout llBack;
	private final String mTag = "LauchStationActivity";
	private LoadingHelper loadingHelper = null;
	private LinearLayout loading_empty_view;
	private LinearLayout loading_prompt_layout;// 正在加载布局
	private PullDownRefreshView refreshView;// 下拉刷新控件
	private ListView mlistView;
	private List<LaucheModel> mList;
	private LauchStationAdapter adapter;
	/**
	 * One-based page number sent with each request: onLoadMore increments it, refresh and retry
	 * reset it to 1, and onFail steps it back.
	 */
	public int pageindex = 1;
	/**
	 * A reply with fewer rows than this is taken as the last page; the request itself passes the
	 * page size as the literal "10".
	 */
	public int DataSizePerPage = 10;// 每页数据条数
	private static final int GET_RECOMEND_DATA = 1;
	private static final int GET_RECOMEND_MORE_DATA = 2;
	private static final int GET_NEW_DATA_COMPLETE = 3;
	/**
	 * Row count of the latest status-0 reply, 0 when its result is empty; onSuccess compares it
	 * with DataSizePerPage.
	 */
	private int localCount = 0;
	private int totalCount;
	/**
	 * isLoading is set by doLoadMore and cleared by onSuccess or onFail; refresh and load-more
	 * skip their request while it is true.
	 */
	boolean isLoading = false;
	boolean isLoadMore = false;
	/**
	 * Set by a pull-down refresh so that onSuccess builds a new adapter instead of updating the
	 * old one.
	 */
	boolean isRefreshed = false;
	/**
	 * The tapped row is passed to the detail screen through this static field; the Intent that
	 * opens it carries no extras.
	 */
	public static LaucheModel laucheModel;
	private LocationClient mLocationClient;
	/**
	 * Filled by the location callback; until the first fix both stay 0.0 and a retry would send
	 * those values.
	 */
	double mLatitude;
	double mLongtitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lauchstation);
		init();

	}

	private void init() {
		llBack = (LinearLayout) this.findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		loading_empty_view = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
		loading_prompt_layout = (LinearLayout) findViewById(R.id.loading_prompt_linear);
		mlistView = (ListView) findViewById(R.id.pulldown_listview);
		loadingHelper = new LoadingHelper(mContext, loading_prompt_layout, loading_empty_view);
		loadingHelper.ShowLoading();
		loadingHelper.SetRetryListener(this);
		refreshView = (PullDownRefreshView) findViewById(R.id.pulldown_refreshview);
		refreshView.setOnLoadState(false, false);
		refreshView.setOnRefreshListener(pullrefreshListener, 3);
		refreshView.setOnLoadMoreListener(this);
		// Replaces the list found by id with child 1 of the refresh view; the click listener and
		// every adapter are bound to this one.
		mlistView = (ListView) refreshView.getChildAt(1);
		mlistView.setFocusable(false);
		mlistView.setOnItemClickListener(listener);
		// No page is requested here; the first request comes from the location callback.
		InitLocation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();

	}

	public void doLoadMore() {
		isLoading = true;
		// The Runnable runs on the looper of the thread that calls this method, after 500 ms, and
		// starts the blocking request on a worker thread. Its result always goes to myHandler. On
		// an exception the message carries a null obj, and handleMessage turns that into the text
		// "null".
		new Handler().postDelayed(new Runnable() {
			public void run() {
				new Thread(new Runnable() {
					public void run() {
						try {
							String data = "";
							String url="http://api.stations.example:70/station-api/fixStation?";
							// Coordinates are sent as decimal strings, together with the current
							// page number and the fixed page size.
							data = DataService.fixStation(url,String.valueOf(mLatitude), String.valueOf(mLongtitude), String.valueOf(pageindex), "10");
							Message msg = Message.obtain();
							msg.what = GET_RECOMEND_DATA;
							msg.obj = data;
							myHandler.sendMessage(msg);
						} catch (Exception e) {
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
	
	
	private void initData() {
		LauchStation entity = new LauchStation(mContext);
		entity.getLauchStation().equals("");
	}

	private void InitLocation() {
		mLocationClient = new LocationClient(this);
		MyLocationListener mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A fix is requested every 1000 ms, but onReceiveLocation stops the client after the first
		// fix, so each start leads to a single page request.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The coordinates are stored before doLoadMore runs, because the worker thread reads
			// these fields when it builds the request.
			mLatitude = location.getLatitude();
			mLongtitude = location.getLongitude();
			doLoadMore();
			if (mLocationClient != null)
				mLocationClient.stop();
		}
	}
	
	/**
	 * Expects a bare JSON array of station objects, not the status wrapper, and rebuilds mList
	 * from it. On malformed text it only prints the trace, leaving mList empty and the loading
	 * view shown.
	 */
	private void handDrvCachedata(String cacheData){
		try {
			mList = new ArrayList<LaucheModel>();
			JSONArray arr = new JSONArray(cacheData);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				LaucheModel model = new LaucheModel();
				if (!obj.isNull("stationName")) {
					model.setStationName(obj.getString("stationName"));
				}
				if (!obj.isNull("city")) {
					model.setCity(obj.getString("city"));
				}
				
				
				
				if (!obj.isNull("stationName")) {
					model.setStationName(obj.getString("stationName"));
				}
				if (!obj.isNull("stationAddress")) {
					model.setStationAddress(obj.getString("stationAddress"));
				}
				if (!obj.isNull("distance")) {
					model.setDistance(obj.getString("distance"));
				}
				if (!obj.isNull("phoneNumber")) {
					model.setPhoneNumber(obj.getString("phoneNumber"));
				}
				if (!obj.isNull("lng")) {
					model.setLng(obj.getString("lng"));
				} 
				
				if (!obj.isNull("lat")) {
					model.setLat(obj.getString("lat"));
				} 
				if (!obj.isNull("imgUrl")) {
					model.setImgUrl(obj.getString("imgUrl"));
				}
				if (!obj.isNull("businessHours")) {
					model.setBusinessHours(obj.getString("businessHours"));
				}
				mList.add(model);
			}
			loadingHelper.HideLoading(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
			adapter = new LauchStationAdapter(mContext, mList);
			mlistView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // goBack opens the index screen and finishes this one; the key event is still passed to
		 // the superclass afterwards.
		 if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		    {
			 goBack();
		    }
		return super.onKeyDown(keyCode, event);
	}

	protected void goLauchDetailActivity() {	
		Intent intent = new Intent(mContext,LauchStationdetailActivity.class);
		mContext.startActivity(intent);
	}
	
	private void goBack() {
		Intent intent = new Intent(mContext,IndexFragmentActivity.class);
		mContext.startActivity(intent);
		this.finish();
	
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llBack:
			goBack();
			break;
		}
		
		
	}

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
		// The literal "null" is what handleMessage makes of a failed request, so it is treated
		// like a missing reply.
		if (drvData != null && !drvData.equals("null")) {
			// Page 1 starts a fresh list and later pages append to it; for example, page 3 after
			// 20 rows grows mList to 30 if the reply holds 10.
			if (pageindex <= 1 || mList == null) {
				mList = new ArrayList<LaucheModel>();
			}
			;
			try {
				JSONObject objData = new JSONObject(drvData);
				// Only status 0 is parsed. Any other status leaves mList and localCount as they
				// were, and onSuccess still runs after this.
				if (objData.getInt("status") == 0) {
					localCount = 0;
					if ( !objData.getString("result").equals("")) {
						LauchStation entity = new LauchStation(mContext);
						// The raw result text is handed to LauchStation before parsing, so it is
						// stored even if a row then fails to parse.
						entity.saveLauchStation(objData.getString("result"));
						JSONArray arr = objData.getJSONArray("result");
						for (int i = 0; i < arr.length(); i++) {
							// Inside the loop this always equals the array length, so after it
							// localCount is this page's row count, e.g. 7, which is below 10 and
							// ends paging.
							localCount = arr.length();
							JSONObject obj = arr.getJSONObject(i);
							LaucheModel model = new LaucheModel();
						
							if (!obj.isNull("businessHours")) {
								model.setBusinessHours(obj.getString("businessHours"));
							}
							if (!obj.isNull("stationName")) {
								model.setStationName(obj.getString("stationName"));
							}
							if (!obj.isNull("city")) {
								model.setCity(obj.getString("city"));
							}
							if (!obj.isNull("stationName")) {
								model.setStationName(obj.getString("stationName"));
							}
							if (!obj.isNull("stationAddress")) {
								model.setStationAddress(obj.getString("stationAddress"));
							}
							if (!obj.isNull("imgUrl")) {
								model.setImgUrl(obj.getString("imgUrl"));
							}
							if (!obj.isNull("distance")) {
								model.setDistance(obj.getString("distance"));
							}
							if (!obj.isNull("phoneNumber")) {
								model.setPhoneNumber(obj.getString("phoneNumber"));
							}
							if (!obj.isNull("lng")) {
								model.setLng(obj.getString("lng"));
							}
							if (!obj.isNull("lat")) {
								model.setLat(obj.getString("lat"));
							}
							if (!obj.isNull("bigImgUrl")) {
								model.setBigImgUrl(obj.getString("bigImgUrl"));
							}
							if (!obj.isNull("businessHours")) {
								model.setBusinessHours(obj.getString("businessHours"));
							}
							mList.add(model);
						}
					}
				}
			} catch (JSONException e) {
				// A parse error is only printed; rows added before it stay in mList and onSuccess
				// still runs.
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
			// onFail clears isLoading, steps the page back and shows the error view.
			onFail();
		}
	}

	// 定义Handler解析数据
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RECOMEND_DATA:
				// String.valueOf(null) gives "null". handDrvdata checks for that exact text to
				// tell a failed request from a real reply; a failed one has already shown its
				// error through onFail, which onSuccess would hide again.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				if (!drvData.equals("null")) {
					onSuccess();
				}
				break;
			// 首页数据加载完成后显示列表
			case GET_NEW_DATA_COMPLETE:
				// Posted by onSuccess for page 1, so the list replaces the loading layout only
				// once its adapter has been set.
				loadingHelper.HideLoading(View.GONE);
				refreshView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onLoadMore() {
		// 加载更多数据接口
		refreshView.setOnLoadState(false, false);
		isLoadMore = true;
		// While a request is running, a load-more does nothing and pageindex is not advanced, so
		// no page is skipped.
		if (!isLoading) {
			pageindex++;
			doLoadMore();
		}
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
			laucheModel = mList.get(position);
			goLauchDetailActivity();

		}

	};

	public void onSuccess() {
		isLoading = false;
		// The refresh header is closed only when an adapter already exists.
		if (refreshView.getRefreshState()) {
			if (adapter != null) {
				refreshView.finishRefreshing();
			}

		}
		refreshView.setOnLoadState(false, false);
		// An empty result shows the empty prompt only on page 1; on later pages the rows already
		// shown stay and only the footer goes.
		if (mList == null || mList.size() == 0) {
			if (pageindex == 1) {
				loadingHelper.ShowEmptyData();
			}
			refreshView.removeListFootView();
		} else {
			if (mList == null) {
				Toast.makeText(mContext, R.string.loading_data_finished,
						Toast.LENGTH_SHORT).show();
				refreshView.removeListFootView();
			} else {
				// A new adapter is made for the first data or after a refresh; otherwise the
				// existing adapter gets the grown list and redraws.
				if (adapter == null || isRefreshed) {
					UserStatic.isLoadImg = true;
					adapter = new LauchStationAdapter(mContext, mList);
					mlistView.setAdapter(adapter);
					isRefreshed = false;
				} else if (adapter != null && !isRefreshed) {
					UserStatic.isLoadImg = true;
					adapter.setmList(mList);
					adapter.notifyDataSetChanged();
				}
				refreshView.initListFootView(adapter);
				// A short page, e.g. 4 rows against 10, removes the footer so no further load-more
				// is offered.
				if (localCount < DataSizePerPage) {
					refreshView.removeListFootView();
					Log.e(mTag, "finish");
				}
			}
			if (pageindex == 1) {
				// The message is sent from a new thread but handled on myHandler's looper, after
				// the current message has finished.
				new Thread(new Runnable() {
					public void run() {
						myHandler.sendEmptyMessage(GET_NEW_DATA_COMPLETE);
					}
				}).start();
			}
		}
	}

	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		// The list is cleared only when an adapter exists, so the adapter shows no old rows while
		// page 1 reloads.
		if (adapter != null)
			mList.clear();
		refreshView.setOnLoadState(false, false);
		// Retry restarts at page 1 without checking isLoading.
		pageindex = 1;
		doLoadMore();
	}

	private final PullDownRefreshView.pullToRefreshListener pullrefreshListener = new PullDownRefreshView.pullToRefreshListener() {
		@Override
		public void onRefresh() {
			// Posting defers the request to the view's message queue rather than running it inside
			// the refresh callback.
			refreshView.post(new Runnable() {
				@Override
				public void run() {
					// 刷新调用接口
					refreshView.setOnLoadState(false, true);
					if (!isLoading) {
						pageindex = 1;
						// Paired with pageindex 1, this makes handDrvdata start a new list and
						// onSuccess bind a new adapter.
						isRefreshed = true;
						doLoadMore();
					}
				}
			});
		}
	};

}
