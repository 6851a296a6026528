/*
 * Shows a paged list of nearby repair stations, loaded from a remote service around the device's
 * position. Baidu location starts in init; the first fix stores the coordinates and calls
 * doLoadMore, which fetches the current page on a worker thread and posts the raw text to
 * myHandler. On the UI thread, handDrvdata parses it into mList and onSuccess binds the list and
 * footer, or onFail shows an error. Pull-down refresh and retry reset pageindex to 1, load-more
 * advances it, and isLoading keeps these from starting overlapping requests.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.selnefen.lvbb.adapter.MaintenanceStationAdapter;
import com.selnefen.lvbb.bll.MaintenanceStation;
import com.selnefen.lvbb.model.RepairStationModel;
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

public class MaintenanceStationActivity extends BaseActivity implements View.OnClickListener,
		RetryLoadingListener ,PullDownRefreshView.onLoadMoreListener{
	
	private final String mTag = MaintenanceStationActivity.class.getSimpleName();

	private LoadingHelper loadingHelper;
	private LinearLayout llBack;
	private LinearLayout loading_empty_view;
	private LinearLayout loading_prompt_layout;

	private List<RepairStationModel> mList;
	private MaintenanceStationAdapter adapter;
	
	/**
	 * The only message code the handler acts on; success and failure both send it, told apart by
	 * obj being null.
	 */
	private static final int GET_RECOMEND_DATA = 1;
	private static final int GET_RECOMEND_MORE_DATA = 2;
	
	private ListView mlistView;
	private PullDownRefreshView refreshView;
	
	private LocationClient mLocationClient;
	
	
	/**
	 * Stays at zero until the first location fix arrives, and is sent as text with every page
	 * request.
	 */
	double mLatitude,mLongtitude;
	
	/**
	 * Static, so the tapped station stays reachable after this activity starts the detail screen;
	 * set just before that launch.
	 */
	public static RepairStationModel repairModel;
	
	/**
	 * One-based page number: onLoadMore raises it, refresh and retry reset it to 1, and onFail
	 * lowers it back after a failed later page.
	 */
	public int pageindex = 1;
	/**
	 * Compared with localCount to decide whether another page can exist; the request itself sends
	 * a literal "10", so the two must match.
	 */
	public int DataSizePerPage = 10;
	/**
	 * Item count of the last page parsed; for example, 7 is below 10, so onSuccess drops the
	 * load-more footer.
	 */
	private int localCount = 0;
	/**
	 * Set by doLoadMore and cleared by onSuccess or onFail; load-more and pull refresh do nothing
	 * while it is true.
	 */
	boolean isLoading = false;
	/**
	 * Set by pull refresh so onSuccess builds a fresh adapter instead of updating the old one.
	 */
	boolean isRefreshed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.maintenancestation);
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);

		// 提示相关
		loading_empty_view = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
		loading_prompt_layout = (LinearLayout) findViewById(R.id.loading_prompt_linear);
		mlistView = (ListView) findViewById(R.id.pulldown_listview);

		// Starts in the loading prompt; its retry button calls OnRetryClick.
		loadingHelper = new LoadingHelper(mContext, loading_prompt_layout, loading_empty_view);
		loadingHelper.ShowLoading();
		loadingHelper.SetRetryListener(this);
		//refreshView代表整个加载view
		refreshView = (PullDownRefreshView) findViewById(R.id.pulldown_refreshview);
		//设置下拉刷新监听
		refreshView.setOnRefreshListener(pullrefreshListener , 1);
		//设置加载更多监听
		refreshView.setOnLoadMoreListener(this);
		//重新赋值，
		mlistView = (ListView) refreshView.getChildAt(1);	
		//设置该listView不能获取焦点
		mlistView.setFocusable(false);
		//设置列表项点击监听
		mlistView.setOnItemClickListener(listener);
		refreshView.setOnLoadState(false, true);

		// No data is requested here; the first page is fetched only once a location fix comes in.
		InitLocation();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}
	
    public void doLoadMore()
    {
    	
    	isLoading = true;

        // This Handler binds to the calling thread's Looper, so after a 500 ms delay the request
        // starts there, on a worker thread of its own. The result is posted to myHandler, and all
        // list and view updates happen there.
        new Handler().postDelayed(new Runnable(){
			@Override
			public void run()
			{
				new Thread(new Runnable(){
					@Override
					public void run()
					{
						try
						{
							//获取附近维修站数据，交给handler处理
							String data = DataService.repairStation("http://api.service.example:70/lvbb-api/repairStation?", String.valueOf(mLatitude), String.valueOf(mLongtitude), String.valueOf(pageindex), "10");
							Message msg = Message.obtain();
							msg.what = GET_RECOMEND_DATA;
							msg.obj = data;
							myHandler.sendMessage(msg);
						} catch (Exception e)
						{
							Message msg = Message.obtain();
							msg.what = GET_RECOMEND_DATA;
							msg.obj = null;
							myHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}, 500L);
    }
	
	private void initData()
	{
	}
	
	/**
	 * get location
	 */
	private void InitLocation() {
		mLocationClient = new LocationClient(this);
		MyLocationListener mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Fixes would repeat every 1000 ms, but the listener stops the client after the first, so
		// only one location-driven load happens.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites the coordinates and starts a fetch for the current page before
			// the client is stopped.
			mLatitude = location.getLatitude();
			mLongtitude = location.getLongitude();
			doLoadMore();
		    if (mLocationClient != null) {
				mLocationClient.stop();
			}
			
		}

	}
	
	/**
	 * Parse the data from the cache
	 * 
	 * @param maintenanceStation
	 */
	private void handDrvCachedata(String maintenanceStation) {

		try {

			mList = new ArrayList<RepairStationModel>();
			JSONArray arr = new JSONArray(maintenanceStation);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				RepairStationModel model = new RepairStationModel();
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
				
				if (!obj.isNull("hasCharger")) {
					model.setHasCharger(obj.getString("hasCharger"));
				}
				
				if (!obj.isNull("distance")) {
					model.setDistance(obj.getString("distance"));
				}
				if (!obj.isNull("phoneNumber")) {
					model.setPhoneNumber(obj.getString("phoneNumber"));
				}
				if (!obj.isNull("lng")) {
					model.setLng(obj.getString("lng"));
				}if (!obj.isNull("lat")) {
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
			adapter = new MaintenanceStationAdapter(mContext, mList);
			mlistView.setAdapter(adapter);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		

	}	
	
	
	/**
	 * Created on the main thread, so handleMessage and all parsing and view updates below run on
	 * the UI thread.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GET_RECOMEND_DATA:
				// A failed request sends a null obj, and String.valueOf turns it into the text
				// "null". handDrvdata tests for that text, so both must stay in step. A failed
				// request has already shown its error through onFail, which onSuccess would hide.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				if (!drvData.equals("null"))
				{
					onSuccess();
				}
				break;
			default:
				break;
			}
			
		}
	};

	/* click Android own back key Process */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the index screen and finishes this one; super still receives the
		// event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void goMaintenanceDetailActivity()
	{
		Intent intent = new Intent(mContext,MaintenanceStationdetailActivity.class);
		mContext.startActivity(intent);
		
	}
	private void goBack() 
	{

		Intent intent = new Intent(mContext, IndexFragmentActivity.class);
        mContext.startActivity(intent);  
        finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.llBack:
			goBack();
			break;
		default:
			break;
		}
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// position indexes straight into mList, which the adapter was built from.
			repairModel = mList.get(position);
			goMaintenanceDetailActivity();
		}
	};
	
	
	/**
	 * Image data acquisition processing error and the load more
	 * data error
	 */
	public void onFail()
	{
		// Clearing the flag lets the next load-more or refresh start a new request.
		this.isLoading = false;
		// A failed page is asked for again by the next load-more, and a failed refresh closes its
		// header.
		if (pageindex > 1)
		{
			// For example, a failed page 3 goes back to 2, and the next onLoadMore raises it to 3
			// again; page 1 is never lowered.
			pageindex--;
		}
		refreshView.finishRefreshing();
		loadingHelper.ShowError("显示网络出错信息!");

	}
	
	/**
	 * data handle
	 * 
	 * @param drvData
	 */
	protected void handDrvdata(String drvData)
	{
		// A missing result shows a toast and goes through onFail; the handler then skips
		// onSuccess.
		if(drvData!=null&&!drvData.equals("null")){
    		// A later page is appended to the existing list; page 1, or a missing list, starts a
    		// new one, so a refresh drops old items.
    		if(pageindex>1&&mList!=null){
    		}else
    		{
				mList = new ArrayList<RepairStationModel>();
    		}
    		try
    		{
    			JSONObject objData = new JSONObject(drvData);
    			// Only status 0 resets localCount; any other status leaves the list unchanged,
    			// which for page 1 is the new empty list, so onSuccess shows the empty prompt.
    			if(objData.getInt("status")==0)
    			{
    				localCount = 0;
    				// An empty result leaves localCount at 0, so onSuccess removes the footer.
    				if (!objData.getString("result").equals(""))
    				{

						MaintenanceStation maintenanceStation = new MaintenanceStation(mContext);
						// The raw result text is saved for each page before it is parsed.
						maintenanceStation.saveMaintenanceStation(objData.getString("result"));

						JSONArray arr = objData.getJSONArray("result");
    					for(int i = 0;i<arr.length();i++){
    						// Ends as the number of stations in this page; for example, 10 keeps
    						// load-more available.
    						localCount = arr.length();
    						JSONObject obj =arr.getJSONObject(i);
    						RepairStationModel model = new RepairStationModel();
    						if(!obj.isNull("stationName"))
    						{
    							model.setStationName(obj.getString("stationName"));
    						}

    						if(!obj.isNull("city"))
    						{
    							model.setCity(obj.getString("city"));
    						}
    						
    						if(!obj.isNull("stationName"))
    						{
    							model.setStationName(obj.getString("stationName"));
    						}
    						
    						if(!obj.isNull("stationAddress"))
    						{
    							model.setStationAddress(obj.getString("stationAddress"));
    						}
    						
							if(!obj.isNull("imgUrl"))
							{
								model.setImgUrl(obj.getString("imgUrl"));
							}

    						if(!obj.isNull("hasCharger"))
    						{
    							model.setHasCharger(obj.getString("hasCharger"));
    						}
    						
    						if(!obj.isNull("distance"))
    						{
    							model.setDistance(obj.getString("distance"));
    						}
    						if(!obj.isNull("phoneNumber"))
    						{
    							model.setPhoneNumber(obj.getString("phoneNumber"));
    						}
							if(!obj.isNull("hasCharger"))
							{
								model.setHasCharger(obj.getString("hasCharger"));
							}
    						if(!obj.isNull("lng"))
    						{
    							model.setLng(obj.getString("lng"));
    						}if(!obj.isNull("lat"))
    						{
    							model.setLat(obj.getString("lat"));
    						}
							if(!obj.isNull("bigImgUrl"))
							{
								model.setBigImgUrl(obj.getString("bigImgUrl"));
							}
    						if(!obj.isNull("businessHours"))
    						{
    							model.setBusinessHours(obj.getString("businessHours"));
    						}

    						mList.add(model);
    					}
    				}
    			}
    			
    		}		
    		catch (JSONException e)
    		{
        		// A JSON error is only printed; the handler still calls onSuccess, so whatever was
        		// parsed so far is shown.
        		e.printStackTrace();
    		}}else
    		{
    			Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
    			onFail();
    		}
	}	


	@Override
	public void onLoadMore()
	{
		// While a request is running, pageindex is not raised, so one page is never skipped.
		refreshView.setOnLoadState(false, false);
    	if(!isLoading)
    	{
    		pageindex++;
    		doLoadMore();
    	}
		
	}
	
	public void onSuccess(){
   		this.isLoading = false;
   		loadingHelper.HideLoading(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
   		// The refresh header is closed only when a pull refresh is active and an adapter already
   		// exists.
   		if(refreshView.getRefreshState()&&adapter!=null){
   			refreshView.finishRefreshing();
   		}
		refreshView.setOnLoadState(false, false);
   		if(mList==null||mList.size()==0)
		{
			// The empty prompt appears only on page 1; an empty later page just removes the
			// footer.
			if (pageindex == 1)
				loadingHelper.ShowEmptyData();
   			refreshView.removeListFootView();
		}
   		else {
   			if(mList!=null)
   			{
   				// A first load or a pull refresh builds a new adapter; other loads hand the grown
   				// list to the existing one.
   				if(adapter==null||isRefreshed)
   				{
   					UserStatic.isLoadImg = true;
   			    	adapter = new MaintenanceStationAdapter(mContext, mList);
   			    	mlistView.setAdapter(adapter);
   			    	isRefreshed = false;
   	   			}else {
   	   				UserStatic.isLoadImg = true;
   	   				//设置新的data
   					adapter.setmList(mList);
   					//刷新
   					adapter.notifyDataSetChanged();
   	   			}
   				refreshView.initListFootView(adapter);
   				// A full page of 10 keeps the footer for another load-more; fewer, such as 7,
   				// means the last page was reached.
   				if (localCount < DataSizePerPage)
   					refreshView.removeListFootView();   			}
   			else 
   			{
   				Toast.makeText(mContext, R.string.loading_data_finished, Toast.LENGTH_SHORT).show();
   				refreshView.removeListFootView();   			
   			}

		}   		

}
	  
    /*监听事件*/
    private final PullDownRefreshView.pullToRefreshListener pullrefreshListener
    										= new PullDownRefreshView.pullToRefreshListener()
    {
	      // Posted to the refresh view so the reset runs on the UI thread; a refresh during a
	      // running load is ignored.
	      public void onRefresh()
	      {
	    	//刷新整个对象
	          refreshView.post(new Runnable()
	          {
	            public void run()
	            {
	              refreshView.setOnLoadState(false, true);
	              //如果不在加载中，从第一页重新加载
	              if(!isLoading){
	            	  pageindex = 1;
		              isRefreshed = true;
		              doLoadMore();
	              }
	            }
	          });
	      }
    };
    
    @Override
	public void OnRetryClick() {
		// Unlike load-more and refresh, retry does not check isLoading, and since isRefreshed
		// stays false, an existing adapter is reused with the cleared list.
		loadingHelper.ShowLoading();
		if(adapter!=null){
			mList.clear();
		}
		refreshView.setOnLoadState(false, false);
		pageindex = 1;
		doLoadMore();
	}

}
