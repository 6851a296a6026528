/*
 * Shows one repair station's details next to a Baidu map, taking the first station from
 * MaintenanceStationActivity.repairModel into the field model. onStart starts a background fetch
 * of nearby stations, then fills the labels from model. The fetch thread posts message 17 to
 * myHander, which parses the reply into list_bean and draws one marker per station, highlighting
 * the station in model. Tapping another marker replaces model with that station and refreshes the
 * labels. Tapping the highlighted marker opens an info window with navigation and call actions.
 * Worker threads hand results to the UI only through myHander, so views are touched on the main
 * thread.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.LauchStation;
import com.selnefen.lvbb.model.OpenMapModel;
import com.selnefen.lvbb.model.RepairStationModel;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.wight.PopupMapSelect;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *   维修站信息页面
 */
public class MaintenanceStationdetailActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener{

	/**
	 * Static, so it is reachable without an instance. Each initData call replaces it with the
	 * current station's coordinates, and the reverse-geocode callback adds the address.
	 */
	public static OpenMapModel Mapmodel;
	private ImageView imgMaintendetail,imgCharge;
	private TextView lblCharge,lblRepariName,lbltopname, lblAddressDetail, lblPhoneNum, lblTime, lbldistance;
	private LinearLayout llphone,llBack;
	/** 大图维修站的路径 */
	private String bigImgUrl;
	/**
	 * Message code for a downloaded thumbnail; the nearby-station reply uses the literal code 17
	 * instead.
	 */
	private final int GET_BITMAP = 1;
	/**
	 * Written by the download thread, shown by myHander and recycled in onDestroy.
	 */
	private Bitmap mBitmap;
	/** 维修站名称*/
	private String name;
	
	//直接传递的对象
	RepairStationModel model = MaintenanceStationActivity.repairModel;
	//地图类
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * The marker drawn with the map_location icon, which stands for the station in model. It stays
	 * null until playMarker finds a station whose coordinates match exactly.
	 */
	private Marker thisMarker;
	/**
	 * Kept parallel to list_bean: the marker at index i belongs to the station at index i, because
	 * playMarker builds it in list_bean order.
	 */
	private ArrayList<Marker> list_marker;
    //定位相关
    public MyLocationListenner myListener = new MyLocationListenner();
    private com.baidu.mapapi.map.MyLocationConfiguration.LocationMode mCurrentMode;
  //地理编码
    private GeoCoder mSearch = null;
    //maopupview
    private InfoWindow mInfoWindow;
    private ArrayList<RepairStationModel> list_bean;
    /**
     * Only the first location fix recenters the map on the user, so later fixes do not pull the
     * view away from the stations.
     */
    boolean isFirstLoc = true;//是否首次定位
  //点击监听--弹出窗
    private InfoWindow.OnInfoWindowClickListener listener = null;
	//点击监听
	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener(){
		// Finds the tapped marker by reference in list_marker and takes the station at the same
		// index from list_bean. That station becomes model, and the icons and labels are
		// refreshed. It returns true for every tap.
		@Override
		public boolean onMarkerClick(final Marker marker) {
			mBaiduMap.hideInfoWindow();
			//判断是哪个maoker被点击
        	for(int i = 0;i<list_marker.size();i++){
        		Marker mark = list_marker.get(i);
        		if(mark==marker){
        			model = list_bean.get(i);
        			chageMarker(marker,thisMarker);//改变安点
        			initData();
        		}
        	}
			return true;
		}
	};
	BitmapDescriptor mCurrentMarker; 
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.maintenancestationdetail);
			init();
		}
	 /**
	  * Binds the views, sets the starting zoom to 18 and turns on the my-location layer. It then
	  * starts a LocationClient that feeds myListener, and registers the map and marker tap
	  * handlers.
	  */
	 private void init() {
		 imgMaintendetail = (ImageView) findViewById(R.id.imgMaintendetail);
		 imgMaintendetail.setOnClickListener(this);
		 imgCharge=(ImageView) findViewById(R.id.imgCharge);//是否充电图标
		 lblCharge=(TextView) findViewById(R.id.lblCharge);//标签
		 lblRepariName = (TextView) findViewById(R.id.lblRepariName);//修理站名称
		 lbltopname=(TextView) findViewById(R.id.lbltopname);
		 lblAddressDetail = (TextView) findViewById(R.id.lblAddressDetail);
		 lblPhoneNum = (TextView) findViewById(R.id.lblPhoneNum);
		 lblTime = (TextView) findViewById(R.id.lblTime);
		 lbldistance = (TextView) findViewById(R.id.lbldistance);
		 llphone = (LinearLayout) findViewById(R.id.llphone);
		 llphone.setOnClickListener(this);
		 llBack = (LinearLayout) findViewById(R.id.llBack);
		 llBack.setOnClickListener(this);
		 mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		 mMapView = (MapView) findViewById(R.id.bmapView);
		 mBaiduMap = mMapView.getMap();
		 mMapView.showZoomControls(false);
		 MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		 mBaiduMap.setMapStatus(msu);
		 mBaiduMap.setMyLocationEnabled(true);
		 // 定位初始化：手机自己的位置
		 LocationClient mLocClient = new LocationClient(mContext);
		 // Each location fix goes to myListener, which moves the my-location dot.
		 mLocClient.registerLocationListener(myListener);
		 mLocClient.start();
		 mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {

				// Returning false leaves taps on map POIs unhandled here.
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// A tap on bare map closes any open info window.
				mBaiduMap.hideInfoWindow();
			}
			
		});
		 mBaiduMap.setOnMarkerClickListener(markerClickListener);
	}
	
	 /**
	  * Runs on every start, including a return from the dialer or PicActivity, so both the fetch
	  * and the label refresh repeat. doLoadMore only starts a thread, so the labels are filled
	  * before the nearby list arrives.
	  */
	 protected void onStart() {
	        super.onStart();
	        doLoadMore();
	        initData();
	 }
	@SuppressWarnings("deprecation")
	private void initData() {
		try{
		if(model!=null){
			// 地图初始化
			mSearch = GeoCoder.newInstance();
	        mSearch.setOnGetGeoCodeResultListener(this);
	        LatLng ptCenter = new LatLng(Double.parseDouble(model.getLat()),
					Double.parseDouble(model.getLng()));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));	
			// The charger icon and label show only when the value is exactly "有".
			if(!model.getHasCharger().equals("有")){
				imgCharge.setVisibility(View.GONE);
				lblCharge.setVisibility(View.GONE);
			}else{
				imgCharge.setVisibility(View.VISIBLE);
				lblCharge.setVisibility(View.VISIBLE);
			}
			// Holds only coordinates at this point; the address is filled in by the
			// reverse-geocode callback.
			Mapmodel =new OpenMapModel();
			Mapmodel.setLat(model.getLat());
			Mapmodel.setLng(model.getLng());
			lblRepariName.setText(model.getStationName());
			lbltopname.setText(model.getStationName());
			// City and street address are joined with no separator.
			lblAddressDetail.setText(model.getCity()+model.getStationAddress());
			lblPhoneNum.setText(model.getPhoneNumber());//number
			lblTime.setText(model.getBusinessHours());
			// The raw distance string gets a "km" suffix, so "2.5" shows as "2.5km".
			lbldistance.setText(model.getDistance() + "km");
			name = model.getStationName();
			bigImgUrl = model.getBigImgUrl();
			// The thumbnail is fetched and decoded on a worker thread. It is handed over through
			// mBitmap and a GET_BITMAP message because only the main thread may set the image.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL(model.getImgUrl());
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						// decodeStream yields null for data it cannot decode, which is why the
						// handler checks for null before showing it.
						mBitmap = BitmapFactory.decodeStream(is);
						Message msg = new Message();
						// An IOException sends no message, so the image view keeps whatever it
						// already shows.
						msg.what = GET_BITMAP;
						myHander.sendMessage(msg);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
					}
				}
			}).start();
		}
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
	}
	  
		/**
		 * Rebuilds list_marker from list_bean, so myHander must call it after chargeDrvdata. A
		 * station at exactly the current coordinates gets the map_location icon, becomes
		 * thisMarker and is centered. Every other station gets the iconplace icon.
		 */
		private void playMarker() {
			list_marker = new ArrayList<Marker>();
			mBaiduMap.clear(); // an earlier start's markers go, so each station keeps one
			BitmapDescriptor bitmapmain = BitmapDescriptorFactory
					.fromResource(R.drawable.map_location);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.iconplace);
			double stationLat = Double.parseDouble(model.getLat());
			double stationLng = Double.parseDouble(model.getLng());
			for (int i = 0; i < list_bean.size(); i++) {
				LatLng latL = new LatLng(Double.parseDouble(list_bean.get(i).getLat()), Double.parseDouble(list_bean.get(i).getLng()));
				Marker marker;
				double lat = latL.latitude;
				double lng = latL.longitude;
				// Compares the parsed doubles, so "30.5" and "30.50" count as the same place,
				// while any tiny difference leaves the station unhighlighted.
				if (stationLat==lat&&stationLng==lng) {
					marker = (Marker) (mBaiduMap.addOverlay(new MarkerOptions()
							.position(latL).icon(bitmapmain)));
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latL);
					mBaiduMap.setMapStatus(u);
					thisMarker = marker;
				} else {
					marker = (Marker) (mBaiduMap.addOverlay(new MarkerOptions()
							.position(latL).icon(bitmap)));
				}
				list_marker.add(marker);
			}
		}
		/**
		 * marker is the one tapped and selectedMarker the one highlighted before. A second tap on
		 * the highlighted marker opens its info window. A tap on another marker swaps the two
		 * icons, records the new thisMarker and pans the map to it.
		 */
		private void chageMarker(Marker marker, Marker selectedMarker) {
			BitmapDescriptor bitmapmain = BitmapDescriptorFactory
					.fromResource(R.drawable.map_location);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.iconplace);
			if (marker == selectedMarker) {
				showpop(thisMarker.getPosition(),thisMarker);
			} else {
				marker.setIcon(bitmapmain);
				thisMarker = marker;
				// There is none when the station on display is not among the nearby ones.
				if (selectedMarker != null) {
					selectedMarker.setIcon(bitmap);
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(thisMarker
						.getPosition());
				mBaiduMap.animateMapStatus(u);
			}
			
		}
		//地图点击停靠时跳窗口
		private void showpop(LatLng latLng, Marker marker) {
			// The window is anchored at latLng with a y offset of -47.
			mInfoWindow = new InfoWindow(getInfoWindow(marker), latLng,
					-47);
			mBaiduMap.showInfoWindow(mInfoWindow);

		}
		// 自定义infoWindow窗口
		private View getInfoWindow(final Marker marker) {
			// Text comes from model, which the marker listener has already set to the tapped
			// station.
			View vv = LayoutInflater.from(activity).inflate(
					R.layout.popupwind_map, null);
			TextView tv1 = (TextView) vv.findViewById(R.id.tv_naen1);
			TextView tv2 = (TextView) vv.findViewById(R.id.tv_naen2);
			tv1.setText(model.getStationName());
			tv2.setText(model.getStationAddress());
			final TextView tv = (TextView) vv.findViewById(R.id.bt_go);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mBaiduMap.hideInfoWindow();
					OpenMap();
				}
			});
			TextView tv_naencall = (TextView) vv
					.findViewById(R.id.tv_naencall);
			TextView tv_worktime = (TextView) vv
					.findViewById(R.id.tv_worktime);
			TextView tv_distance = (TextView) vv
					.findViewById(R.id.tv_distance);
			tv_naencall.setText(model.getPhoneNumber());// number
			tv_worktime.setText("工作时间\t" + model.getBusinessHours());
			tv_distance.setText(model.getDistance() + "km");
			RelativeLayout ll = (RelativeLayout) vv.findViewById(R.id.ll_backs);
			int wid = activity.getWindowManager().getDefaultDisplay().getWidth();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll
					.getLayoutParams();
			// The card takes 70% of the screen width; on a 1080-pixel-wide display that is 756.
			params.width = (int) (wid * 0.7);
			ll.setLayoutParams(params);
			// Tapping the phone number places the call directly.
			tv_naencall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goCalll();
				}
			});
			return vv;
		}
		//打开地图以及地图跳转
		private PopupMapSelect pop = null;
		/**
		 * Shows the map-app picker at the bottom of the page's root layout; any of its items
		 * dismisses it through itemsOnClick.
		 */
		private void OpenMap() {

			View v = findViewById(R.id.ll_maintenancesta);
			pop = new PopupMapSelect(activity, mContext, itemsOnClick);
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			
		};
		//地图弹出窗监听
		private View.OnClickListener itemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		};
		 public MaintenanceStationdetailActivity() {
				super();
			}
		
	    /**
	     * Queries stations near the current model's coordinates on a worker thread. Any exception
	     * still posts message 17 with a null payload, so the handler always gets a reply and
	     * chargeDrvdata shows the error toast.
	     */
	    public void doLoadMore() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String data = DataService.NearrepairStation("http://api.station.example:70/lvbb-api/repairStation/nerby?",String.valueOf(model.getLat()),String.valueOf(model.getLng()));
						// Message.obtain reuses a pooled message instead of allocating a new one.
						Message msg = Message.obtain();
						msg.what = 17;
						msg.obj = data;
						myHander.sendMessage(msg);
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 17;
						msg.obj = null;
						myHander.sendMessage(msg);
					}
				}
			}).start();
		}

	@Override
	public void onPause() {
		// The MapView is told of each pause and resume so it can stop and restart its own
		// rendering.
		mMapView.onPause();
		super.onPause();
	}
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}


	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mBaiduMap.setMyLocationEnabled(false);
        if (mMapView != null)
		mMapView.onDestroy();
		// 回收 bitmap 资源
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		// Clearing the field makes MyLocationListenner ignore any fixes that still arrive after
		// destruction.
		mMapView=null;
		super.onDestroy();
	}
	public class MyLocationListenner implements BDLocationListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceiveLocation(BDLocation location) {
			try{
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Moves the my-location dot on every fix; the direction is a fixed value rather than a
			// measured heading.
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key returns to MaintenanceStationActivity through goBack, and the event is still
	// passed on to super.
	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		goBack();
	}
	return super.onKeyDown(keyCode, event);
}

private void goBack() {
	// Starts a new list screen and then finishes this one.
	Intent intent=new Intent(mContext,MaintenanceStationActivity.class);
	mContext.startActivity(intent);
	this.finish();
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.llphone:
			goCalll();
			break;
		case R.id.imgMaintendetail:
			goPicActivity();
			break;
		}
	}
	//点击图片查看大图
	private void goPicActivity() {
		Intent intent = new Intent(mContext, PicActivity.class);
		// Passes the large-image URL and name saved by the most recent initData, so they follow
		// the last station tapped.
		intent.putExtra("bigImgUrl", bigImgUrl);
		intent.putExtra("name", name);
		mContext.startActivity(intent);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may update views posted from
	 * worker threads.
	 */
	private Handler myHander = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_BITMAP:
				if (mBitmap != null) {
					imgMaintendetail.setImageBitmap(mBitmap);
				}
				break;
			case 17:
				// String.valueOf turns a null payload into the text "null", which is why
				// chargeDrvdata checks for that string.
				String drvData = String.valueOf(msg.obj);
				chargeDrvdata(drvData);
				// Parsing must come first: playMarker reads the list_bean that chargeDrvdata just
				// rebuilt, which holds only stations that carry lat and lng.
				playMarker();
				break;
			default:
				break;
			}
		}
	};
	//接收地理编码
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	       try {
	    	    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
		            // Clearing the map also removes the station markers, leaving only this
		            // geocoded point at zoom 15.
		            mBaiduMap.clear();
		            mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
		              .icon(BitmapDescriptorFactory.fromResource(R.drawable.iconplace)));
		          //设置地图中心点以及缩放级别
		          LatLng latLng = new LatLng(result.getLocation().latitude,result.getLocation().longitude);

	                //定义地图状态
	                MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(15).build();

	                //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
	                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);

	               //改变地图状态
	               mBaiduMap.setMapStatus(mMapStatusUpdate);
		          String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
	             }else
	               return;
	              }catch (Exception e) {
	    	e.printStackTrace();
	               }
	      }
	//地址反编码监听
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		  try {
			    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					// On failure or a null result, Mapmodel keeps only its coordinates.
					Mapmodel.setStationAddress(result.getAddress());
				} else
					return;
			} catch (Exception e) {

				e.printStackTrace();
			}
	}
	//打电话
	private void goCalll() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// Appending "" turns a null number into the text "null" rather than throwing. Dashes are
		// stripped, so "0571-8888" dials "05718888". ACTION_CALL dials at once, which needs the
		// CALL_PHONE permission.
		String number = (model.getPhoneNumber() + "").replace("-", "");
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}
	//解析附近维修站数据
			private void chargeDrvdata(String drvData) {
				// list_bean is replaced on every reply, so a failed or empty reply leaves an empty
				// list and playMarker then only clears the map.
				list_bean = new ArrayList<RepairStationModel>();
				if (drvData != null && !drvData.equals("null")) {
					try {
						JSONObject objData = new JSONObject(drvData);
						
						// Parsing needs status 0 and a non-empty result. The raw result is saved
						// through LauchStation before it is parsed as an array.
						if (objData.getInt("status") == 0) {
							if (!objData.getString("result").equals("")) {
							new LauchStation(mContext).saveLauchStation(objData.getString("result"));
							JSONArray arr = objData.getJSONArray("result");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
									RepairStationModel model = new RepairStationModel();
									// Each station is added before its fields are filled, so one
									// missing a coordinate has to be removed again below. For
									// example, a reply of three stations where one lacks "lng"
									// leaves two in list_bean, and therefore two markers.
									list_bean.add(model);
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
									if (!obj.isNull("hasCharger")) {
										model.setHasCharger(obj.getString("hasCharger"));
									}
									if (!obj.isNull("distance")) {
										model.setDistance(obj.getString("distance"));
									}
									if (!obj.isNull("phoneNumber")) {
										model.setPhoneNumber(obj.getString("phoneNumber"));
									}
									if (!obj.isNull("hasCharger")) {
										model.setHasCharger(obj.getString("hasCharger"));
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
									// A station without both coordinates has no place on the map,
									// so it gets no marker.
									if (model.getLat() == null || model.getLng() == null) {
										list_bean.remove(model);
									}
								}
							}
						} else {
							Log.i("StationDetail", "数据解析空");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
				}
			}

}
