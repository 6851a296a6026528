/*
 * Shows one service station's details beside a map of nearby stations, and lets the user switch
 * stations by tapping markers. The first station comes from the static laucheModel of
 * LauchStationActivity. onStart fills the labels and thumbnail through initData and fetches nearby
 * stations on a worker thread through doLoadMore. Worker threads hand their results to myHander on
 * the main thread: GET_BITMAP shows the thumbnail, and message 17 parses the nearby list into
 * list_bean and draws one marker per entry into list_marker. Tapping a marker switches model to
 * the matching list_bean entry and reruns initData, and tapping the highlighted marker again opens
 * an info window with navigation and call actions.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.LauchStation;
import com.selnefen.lvbb.model.LaucheModel;
import com.selnefen.lvbb.model.OpenMapModel;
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
 * Acts as the click listener for the back, phone and picture views, and as the geocoder listener
 * for the reverse lookup that initData starts.
 */
public class LauchStationdetailActivity extends BaseActivity implements OnClickListener, OnGetGeoCoderResultListener{
	
	private LinearLayout llBack,llphone;
	private TextView lblTime,lblLauchName,lbladdress,lblAddressDetail,lblphone,lbltopname,lbldistance;
	private ImageView imgLuachdetail;	//大小图点击查看预览  
	/**
	 * Rebuilt by each initData call with the current station's coordinates and later completed
	 * with the reverse-geocoded address. Being public and static, it stays reachable from other
	 * classes and outlives this instance.
	 */
	public static OpenMapModel Mapmodel;
	/**
	 * Copied from model in initData and passed on to PicActivity by goPicActivity.
	 */
	private String bigImgUrl,name;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	
	private InfoWindow mInfoWindow;
	/**
	 * Written by the image thread started in initData and read on the main thread when GET_BITMAP
	 * arrives; onDestroy recycles it.
	 */
	private Bitmap mBitmap;
	/**
	 * Replaced on every nearby-list response; its order matches list_marker, and the marker click
	 * listener depends on that match.
	 */
	private ArrayList<LaucheModel> list_bean; 	
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * A new GeoCoder is created on each initData call, so every marker tap starts a fresh reverse
	 * lookup.
	 */
	private GeoCoder mSearch = null;	 // 搜索模块
	
	
	/**
	 * Message code for a downloaded thumbnail; the nearby-list response uses 17, so the two codes
	 * must stay distinct.
	 */
	private final int GET_BITMAP =1;
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Read once when the activity is constructed, so it holds whatever LauchStationActivity stored
	 * before starting this screen. Marker taps later replace it with a list_bean entry, and
	 * initData, the info window, goCalll and doLoadMore all read the current value.
	 */
	private LaucheModel model= LauchStationActivity.laucheModel;	//获取上一个页面的值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lauchstationdetail);
		init();
	}
	
	private void init() {
		imgLuachdetail = (ImageView) findViewById(R.id.imgLuachdetail);
		imgLuachdetail.setOnClickListener(this);
		lblTime = (TextView) findViewById(R.id.lblTime);
		lbltopname = (TextView) findViewById(R.id.lbltopname);
		lblLauchName = (TextView) findViewById(R.id.lblLauchName);
		lbladdress = (TextView) findViewById(R.id.lbladdress);
		lblAddressDetail = (TextView) findViewById(R.id.lblAddressDetail);
		lblphone = (TextView) findViewById(R.id.lblphone);
		lbldistance = (TextView) findViewById(R.id.lbldistance);
		
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llphone = (LinearLayout) findViewById(R.id.llphone);
		llphone.setOnClickListener(this);
		llBack.setOnClickListener(this);
		
		//设置定位模式
		mCurrentMode = LocationMode.NORMAL;
		//地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
		mBaiduMap.setMapStatus(msu);//设置地图缩放级别
		//隐藏缩放控件
		mMapView.showZoomControls(false);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化：手机自己的位置
		LocationClient mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();

		// 地图点击事件处理
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * @param point 点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {
				// Any tap on empty map closes an open info window.
				mBaiduMap.hideInfoWindow();
			}
			/**
			 * 地图内 Poi 单击事件回调函数
			 * @param poi 点击的 poi 信息
			 */
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		// 对Marker的点击
		mBaiduMap.setOnMarkerClickListener(markerClickListener);
	}
	
	/**
	 * Runs each time the activity returns to the foreground, so coming back from PicActivity or a
	 * call refetches the nearby list and reloads the labels. doLoadMore only starts a thread, so
	 * initData's labels appear first and the markers arrive later through message 17.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		doLoadMore();	//加载附近网点
		initData();
	}
	
	private void initData() {
		try {
			if(model!=null){
				// 初始化搜索模块，注册事件监听
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(LauchStationdetailActivity.this);
				//反地址编码显示地址信息
				LatLng ptCenter = new LatLng(Double.parseDouble(model.getLat()), Double.parseDouble(model.getLng())); 
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter)); 
				//传到OpenMap的地图类里面
				Mapmodel = new OpenMapModel();
				Mapmodel.setLat(model.getLat());
				Mapmodel.setLng(model.getLng());
				
				bigImgUrl = model.getBigImgUrl();
				name=model.getStationName();
				lblTime.setText(model.getBusinessHours());
				lbltopname.setText(model.getStationName());
				lblLauchName.setText(model.getStationName());
				lbladdress.setText(model.getStationAddress());
				// City and address are joined with no separator, e.g. a city text followed
				// directly by the street text.
				lblAddressDetail.setText(model.getCity()+model.getStationAddress());
				// The distance is shown as received with km appended, e.g. "1.2" gives "1.2km".
				lbldistance.setText(model.getDistance()+"km");
				// A missing or empty number leaves the label's previous text, which after a marker
				// tap is the previous station's number.
				if(model.getPhoneNumber()!=null && !model.getPhoneNumber().equals("")){
					lblphone.setText(model.getPhoneNumber());
				}
				// The download runs off the main thread. The bitmap is handed over through mBitmap
				// and a GET_BITMAP message, so only the main thread touches the ImageView. An I/O
				// failure sends no message, and the old picture stays.
				new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							URL url = new URL(model.getImgUrl());
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setDoInput(true);
							conn.connect();//连接到资源
							InputStream inputStream = conn.getInputStream();
							mBitmap = BitmapFactory.decodeStream(inputStream);
							Message msg = new Message();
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
	
	// 定位相关
	 public class MyLocationListenner implements BDLocationListener {
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            try {
	                // map view 销毁后不在处理新接收的位置
	                if (location == null || mMapView == null){
	                    return;
	                }
	                MyLocationData locData = new MyLocationData.Builder()
	                        .accuracy(location.getRadius())
	                        // 方向信息，顺时针0-360
	                        .direction(100).latitude(location.getLatitude())
	                        .longitude(location.getLongitude()).build();
	                mBaiduMap.setMyLocationData(locData);
	                // Only the first fix recenters the map; later fixes move the location dot
	                // without panning.
	                if (isFirstLoc) {
	                    isFirstLoc = false;
	                    LatLng ll = new LatLng(location.getLatitude(),
	                            location.getLongitude());
	                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
	                    mBaiduMap.animateMapStatus(u);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	        }
	        public void onReceivePoi(BDLocation poiLocation) {
	        }
	 }
	 
	ArrayList<Marker> list_marker;	
	BitmapDescriptor mCurrentMarker;
	Marker thisMarker;
	/**
	 * Draws one marker per list_bean entry, in list order, into list_marker, so marker i belongs
	 * to station i. The entry whose coordinates equal the current station's gets the highlighted
	 * icon, becomes thisMarker and is centered.
	 */
	private void playMarker() {
		list_marker = new ArrayList<Marker>();
		mBaiduMap.clear(); // an earlier start's markers go, so each station keeps one
		//自定义覆盖物显示
		BitmapDescriptor bitmapmain = BitmapDescriptorFactory.fromResource(R.drawable.map_location); //应该显示位置
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iconplace); //普通网点位置
		// The comparison below is exact double equality, e.g. "30.5" and "30.50" parse to the same
		// value and match, but a rounded coordinate does not.
		double stationLat = Double.parseDouble(model.getLat());
		double stationLng = Double.parseDouble(model.getLng());
		for(int i =0;i < list_bean.size();i++){
			//定义Maker坐标点
			LatLng latL = new LatLng(Double.parseDouble(list_bean.get(i).getLat()), Double.parseDouble(list_bean.get(i).getLng()));
			double lat=latL.latitude;
			double lng=latL.longitude;
			Marker marker;
			if(stationLat ==lat && stationLng ==lng){
				//自定义覆盖物样式
				OverlayOptions option = new MarkerOptions().position(latL).icon(bitmapmain);
				 marker = (Marker) mBaiduMap.addOverlay(option);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latL);
				mBaiduMap.setMapStatus(u);
				thisMarker = marker;
			}
			else {
				//自定义覆盖物样式
				OverlayOptions option = new MarkerOptions().position(latL).icon(bitmap);
				 marker = (Marker) mBaiduMap.addOverlay(option);
			}
    		 list_marker.add(marker);
		}
	}

	/**
	 * Clears every overlay, the nearby markers included, and shows one plain marker at the
	 * geocoded location with the map centered at zoom 15.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		try {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconplace)));
			LatLng latLng = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
			MapStatus mMapStatus = (new MapStatus.Builder().target(latLng).zoom(15).build());
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills in the address for the coordinates that initData looked up; Mapmodel already exists
	 * because initData creates it right after starting the lookup. On error or null the address
	 * stays unset.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		try{
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			} else {
				Mapmodel.setStationAddress(result.getAddress());
			}			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * selectedMarker is the currently highlighted marker. Tapping it again opens the info window.
	 * Tapping another marker swaps the two icons and pans the map to the new one.
	 */
	private void chageMarker(Marker marker ,Marker selectedMarker) {
		BitmapDescriptor bitmapmain = BitmapDescriptorFactory.fromResource(R.drawable.map_location); //应该显示位置
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iconplace); //普通网点位置
        // Identity comparison. The caller passes thisMarker, so equality means the tapped marker
        // is already highlighted.
        if(marker==selectedMarker){
        	// 已经是这个位置了，弹出信息窗
        	showpop(thisMarker.getPosition(), thisMarker);
        }else{
        	marker.setIcon(bitmapmain);
           	thisMarker =marker;
           	//原来那个改成普通marker（当前站点不在附近列表里时没有）
           	if (selectedMarker != null) {
           		selectedMarker.setIcon(bitmap);
           	}
           	//有变化，就改变地图显示位置
           	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(thisMarker.getPosition());
            mBaiduMap.animateMapStatus(u);
        }
	}
	
	/*
	 * 
	 * 
	 * 其它网点的点击事件
	 * 
	 * 
	 */
	/**添加Marker的点击事件*/
	BaiduMap.OnMarkerClickListener markerClickListener = new OnMarkerClickListener() {
	    @Override	
	    public boolean onMarkerClick(final Marker clickedMarker){
	       mBaiduMap.hideInfoWindow();//先隐藏之前弹出的infowindow
	       for(int i =0 ;i < list_marker.size();i++){
				Marker m = list_marker.get(i);
				if(m ==clickedMarker){
					//记录当前点击的的位置
				    model=list_bean.get(i);
					chageMarker(clickedMarker,thisMarker);
					// Reruns the detail load for the new model, so the labels, thumbnail, reverse
					// lookup and Mapmodel all switch to the tapped station.
					initData();
				}
			 }
		    return true;
		  }
		};
		
	/**弹出popwindow*/
	private void showpop(LatLng latLng, Marker marker) {
		mInfoWindow = new InfoWindow(getInfoWindow(marker), latLng, -47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	private OnInfoWindowClickListener listener = null;
	
	/**创建infowindow 的view*/
	private View getInfoWindow(Marker marker) {
		// The content comes from model, not from the marker argument, so model must already hold
		// the tapped station.
		View vv = LayoutInflater.from(activity).inflate(R.layout.popupwind_map,null);
		TextView tv1 = (TextView) vv.findViewById(R.id.tv_naen1);
		TextView tv2 = (TextView) vv.findViewById(R.id.tv_naen2);
		tv1.setText(model.getStationName());
		tv2.setText(model.getStationAddress());
		TextView tv = (TextView) vv.findViewById(R.id.bt_go);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
				// Opens the map chooser at the bottom of the screen.
				OpenMap();
			}
		});
		TextView tv_naencall = (TextView) vv.findViewById(R.id.tv_naencall);
		TextView tv_worktime = (TextView) vv.findViewById(R.id.tv_worktime);
		TextView tv_distance = (TextView) vv.findViewById(R.id.tv_distance);
		tv_naencall.setText(model.getPhoneNumber());
		tv_worktime.setText("工作时间\t"+model.getBusinessHours());
		tv_distance.setText(model.getDistance()+"km");

		final RelativeLayout ll = (RelativeLayout) vv.findViewById(R.id.ll_backs);
		int wid = activity.getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
		// 70% of the screen width, e.g. 1080 px gives 756. The cast requires ll's parent in
		// popupwind_map to be a LinearLayout.
		params.width = (int) (wid * 0.7);
		ll.setLayoutParams(params);
		tv_naencall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goCalll();
			}
		});
		return vv;
	}
	
	//选择地图弹出框
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pop.dismiss();
		}
	};
	private PopupMapSelect pop = null;
	/**
	 *        
	 *           打开地图
	 */
	private void OpenMap() {
		// ll_lvbb serves only as the anchor that gives the popup its window.
		View v = findViewById(R.id.ll_lvbb);
		pop = new PopupMapSelect(activity, mContext, itemsOnClick);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	/**得到某附近网点*/
	public void doLoadMore() {
		new Thread(new Runnable() {							
			@Override
			public void run() {
				try {
					String data = DataService.NearfixStation("http://api.service.example:70/station-api/fixStation/nerby?", model.getLat()+"",
							model.getLng()+"");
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
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler myHander = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_BITMAP:
				if (mBitmap != null) {
					imgLuachdetail.setImageBitmap(mBitmap);
				}
				break;
			case 17:
				// 添加Marker
				String drvData = String.valueOf(msg.obj);
				chargeDrvdata(drvData);
				// Parsing comes before drawing, because playMarker iterates the list_bean that
				// chargeDrvdata has just replaced.
				playMarker();
				break;			
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the station list and finishes this activity before the event reaches
		// super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack() {
		Intent intent = new Intent(mContext, LauchStationActivity.class);
		mContext.startActivity(intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.imgLuachdetail:
			goPicActivity();
			break;
		case R.id.llphone:
			goCalll();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Passes the large-image URL and station name taken from the last initData call.
	 */
	private void goPicActivity() {
		Intent intent = new Intent(mContext, PicActivity.class);
		intent.putExtra("bigImgUrl", bigImgUrl);	
		intent.putExtra("name", name);	
		mContext.startActivity(intent);
	}
	
	@Override
	public void onPause() {
		// The MapView is driven by these forwarded lifecycle calls.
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
		try {
			// 退出时关闭定位图层
			mBaiduMap.setMyLocationEnabled(false);
			if (mMapView != null) {
				mMapView.onDestroy();
			}
			mMapView = null;
			if (mBitmap != null) {
				mBitmap.recycle(); // 回收bitmap空间
				mBitmap = null; // 设置null, 便于gc释放bitmap
			}
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**给联系电话打电话*/
	private void goCalll() {
		// Hyphens are removed before dialing, e.g. "123-456" dials "123456". The CALL action
		// starts the call directly, which Android allows only with the CALL_PHONE permission.
		Intent intent = new Intent();  
        intent.setAction("android.intent.action.CALL");  
        String number = model.getPhoneNumber()+"";
        number = number.replace("-", "");
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
	}
	
	/*
	 * 
	 * 处理返回值
	 * 
	 * 
	 */
	private void chargeDrvdata(String drvData) {
		// Always starts a fresh list, so a failed or empty response leaves no nearby markers once
		// playMarker clears the map.
		list_bean= new ArrayList<LaucheModel>();
		// "null" arrives from the handler when doLoadMore failed.
		if (drvData != null && !drvData.equals("null")) {
			try {
				JSONObject objData = new JSONObject(drvData);
				// Only status 0 is accepted; any other status is logged and leaves the list empty.
				if (objData.getInt("status") == 0) {
					if (objData.getString("result").equals("")) {
						return;
					}
					// 保存数据
					LauchStation dal = new LauchStation(mContext);
					// The raw result text goes to saveLauchStation before parsing, so it is passed
					// on even if parsing below then fails.
					dal.saveLauchStation(objData.getString("result"));
					
					//把数据装载进来
					JSONArray arr = objData.getJSONArray("result");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						// This local model shadows the field, so parsing never changes the current
						// station.
						LaucheModel model = new LaucheModel();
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
						if (!obj.isNull("distance")){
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
						if (!obj.isNull("bigImgUrl")) {
							model.setBigImgUrl(obj.getString("bigImgUrl"));
						}
						if (!obj.isNull("businessHours")) {
							model.setBusinessHours(obj.getString("businessHours"));
						}
						// A station without both coordinates has no place on the map, so it gets
						// no marker.
						if (model.getLat() == null || model.getLng() == null) {
							// The loop indexes arr, not list_bean, so removing the entry just
							// added does not change which JSON object is read next.
							list_bean.remove(model);
						}
					}
				} else {
					Log.i("ZYB", "数据解析空");
				}
			} catch (JSONException e) {
				// A JSON error keeps the entries parsed before it, and playMarker still draws
				// those.
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
		}
	}
}
