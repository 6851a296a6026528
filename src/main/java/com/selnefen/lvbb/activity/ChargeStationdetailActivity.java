/*
 * Shows one charging station's details and a map of the stations around it, starting from the
 * static ChargeStationActivity.chargeStation read when the activity is built. Each onStart fetches
 * the nearby list on a worker thread and fills the labels for the current station, which includes
 * a reverse geocode and a background image download. Both threads report back through myHander,
 * which parses the list into list_bean and draws one marker per entry into list_marker at the same
 * indexes. Tapping a marker makes its station the current model and refreshes the labels, and
 * tapping the selected marker again opens an info window whose button opens a map-choice popup.
 * The public static Mapmodel carries the current station's address and coordinates, and the
 * address is replaced by the reverse geocode result when one arrives.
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
import com.selnefen.lvbb.model.ChargeStationModel;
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

public class ChargeStationdetailActivity extends BaseActivity implements View.OnClickListener,OnGetGeoCoderResultListener{
	private LinearLayout llBack ;
	private TextView lblRepariName ,lblcost,lblAddressDetail ,lbldistance ,lbltopname ,lblCharge;
	private ImageView imgChargeDetail;
	private Bitmap mBitmap;
	/**
	 * Message code for the image download; the nearby-list result uses the literal 17, so the two
	 * codes must stay different in myHander.
	 */
	private final int GET_BITMAP = 0x0001;
	private String bigImgUrl,name;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Holds markers in the same order as list_bean, so index i of one matches index i of the
	 * other; each playMarker call rebuilds it, and it is null until the first call runs.
	 */
	ArrayList<Marker> list_marker ;
	BitmapDescriptor mCurrentMarker;
	public MyLocationListenner myListener = new MyLocationListenner();
	private com.baidu.mapapi.search.geocode.GeoCoder mSearch = null; // 搜索模块
	private MyLocationConfiguration.LocationMode mCurrentMode;
	boolean isFirstLoc = true;// 是否首次定位
	private ArrayList<ChargeStationModel> list_bean ;
	/**
	 * The station currently shown; it starts as the list screen's static selection and is replaced
	 * by the tapped station in markerClickListener.
	 */
	private ChargeStationModel model= ChargeStationActivity.chargeStation;
	/**
	 * Set by playMarker and chageMarker; it stays unset when no nearby entry matches the current
	 * station's coordinates.
	 */
	Marker thisMarker;  			//选中mark
	private InfoWindow mInfoWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargestationdetail);
		init();
	}
	
	private void init(){
		imgChargeDetail =(ImageView)findViewById(R.id.imgChargeDetail);
		imgChargeDetail.setOnClickListener(this);
		lblcost = (TextView)findViewById(R.id.lblcost);
		lblCharge =(TextView)findViewById(R.id.lblCharge);
		lblRepariName =(TextView)findViewById(R.id.lblRepariName);
		lbltopname = (TextView)findViewById(R.id.lbltopname);
		lblAddressDetail =(TextView)findViewById(R.id.lblAddressDetail);
		lbldistance =(TextView)findViewById(R.id.lbldistance);
		llBack = (LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		// 地图初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置地图放大比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);
		//开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化：手机自己的位置
		LocationClient mLocClient = new LocationClient(mContext);
		// Fixes from this client arrive in myListener, which feeds the my-location layer and pans
		// the map on the first fix only.
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng ll) {
				mBaiduMap.hideInfoWindow();			
				}
		});
		//监听Mark标注物
		mBaiduMap.setOnMarkerClickListener(markerClickListener); 
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just the first, so coming back from PicActivity refetches the
		// nearby list and reloads the current station's labels and image.
		doLoadMore();
		initData();
		
	}
	//切换选中的标注物，再次点击已选中的标注物时显示InfoWindow
	private void chageMarker(Marker newmarker, Marker selectedMarker) {
		BitmapDescriptor bitmapmain = BitmapDescriptorFactory.fromResource(R.drawable.map_location);// 传进来一个文件，把它变成图形
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iconplace);// 传进来一个文件，把它变成图形
		// selectedMarker is the previously selected thisMarker. Clicking the selected marker again
		// opens the InfoWindow. Clicking a different marker swaps the two icons and pans the map
		// without opening it.
		if (newmarker == selectedMarker) {
			// The only caller passes thisMarker as selectedMarker, so both names refer to the same
			// marker here.
			showpop(thisMarker.getPosition(), thisMarker);
		} else {
			// 设置当前点为选中
			newmarker.setIcon(bitmapmain);
			thisMarker = newmarker;
			// 设置之前的点为未选中（当前站点不在附近列表里时没有）
			if (selectedMarker != null) {
				selectedMarker.setIcon(bitmap);
			}
			//地图跟着当前的Mark走 
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(thisMarker.getPosition());
			mBaiduMap.animateMapStatus(u);
		} 
		
		}
	private InfoWindow.OnInfoWindowClickListener listener = null;
    
	/**
	 * Builds a fresh view and InfoWindow on each call; map taps, marker taps and the go button
	 * hide it again.
	 */
	private void showpop(LatLng point, Marker marker) {
		//创建InfoWindow展示的view
		View view = getInfoWindow(marker);
		//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		mInfoWindow = new InfoWindow(view, point, -47);
		//显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	//创建InfoWindow展示的view
	private View getInfoWindow(Marker marker) {
		// The text comes from model rather than from the marker argument, so it matches the tapped
		// marker only because the marker listener sets model before calling chageMarker.
		View vv = LayoutInflater.from(activity).inflate(R.layout.popupwind_map, null);
		TextView tv1= (TextView) vv.findViewById(R.id.tv_naen1);
		TextView tv2 = (TextView)vv.findViewById(R.id.tv_naen2);
		tv1.setText(model.getStationName());
		tv2.setText(model.getStationAddress());
		TextView tv = (TextView) vv.findViewById(R.id.bt_go);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
				//打开地图
				OpenMap();
			}
		});
		TextView tv_naencall= (TextView) vv.findViewById(R.id.tv_naencall);
		TextView tv_worktime= (TextView) vv.findViewById(R.id.tv_worktime);
		TextView tv_distance= (TextView) vv.findViewById(R.id.tv_distance);
		ImageView img = (ImageView) vv.findViewById(R.id.img_call);
		img.setImageResource(R.drawable.costinfo);
		tv_naencall.setText(model.getCost()+"");
		tv_worktime.setText("工作时间	"+"0：00-23：59");
		tv_distance.setText(model.getDistance()+"km");
		
		// 设置信息窗口
		RelativeLayout ll  = (RelativeLayout) vv.findViewById(R.id.ll_backs);
		//设置弹出框的大小
		int wid = activity.getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
		params.width = (int) (wid * 0.7);
		ll.setLayoutParams(params);
		
		tv_naencall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		return vv;
	}
	
	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {		
		@Override
		public boolean onMarkerClick(Marker clickedMarker) {
			// Closes any open window first; tapping the already-selected marker reopens it through
			// chageMarker.
			mBaiduMap.hideInfoWindow();
			//遍历该集合
			for (int i = 0; i < list_marker.size(); i++) {
				//得到点击的Marker，判断相等
				Marker m = list_marker.get(i);//标注物判断
				if (m == clickedMarker) {
					model=list_bean.get(i);
					LatLng position = clickedMarker.getPosition();
					chageMarker(clickedMarker ,thisMarker); 
					// Refreshes the labels, the image and Mapmodel for the new model, and starts
					// another reverse geocode.
					initData();
				}
			}
			// Returning true marks the tap as handled by this listener.
			return true;
		}
	};
	
	
	
	/**
	 * playMarker	添加覆盖物
	 */
	private void playMarker(){
		//初始化保存Marker对象
		list_marker = new ArrayList<Marker>();
		mBaiduMap.clear(); // an earlier start's markers go, so each station keeps one
		BitmapDescriptor bitmapmain = BitmapDescriptorFactory.fromResource(R.drawable.map_location);//传进来一个文件，把它变成图形
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iconplace);//传进来一个文件，把它变成图形
		// Matching is by parsed numeric value, not by text: "31.23040" and "31.2304" give the same
		// double, so an entry with either string becomes the selected marker.
		double stationLat = Double.parseDouble(model.getLat());
		double stationLng = Double.parseDouble(model.getLng());
		// chargeDrvdata already dropped entries without lat or lng, so each entry here has both
		// strings.
		for (int i = 0; i < list_bean.size(); i++) {
			LatLng latL = new LatLng(Double.parseDouble(list_bean.get(i).getLat()),
					Double.parseDouble(list_bean.get(i).getLng()));
			double lat = latL.latitude;
			double lng = latL.longitude;
			Marker marker ;
			//当前地点
			if (stationLat == lat && stationLng == lng) {
				marker = (Marker)(mBaiduMap.addOverlay(new MarkerOptions().position(latL).icon(bitmapmain)));
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latL);
				// This centring and the first location fix in MyLocationListenner both move the
				// map, and whichever runs later decides where it ends up.
				mBaiduMap.setMapStatus(u);
				//设置当前Mark选中
				thisMarker = marker;
			}else{
				marker = (Marker)(mBaiduMap.addOverlay(new MarkerOptions().position(latL).icon(bitmap)));
			}
			
			// Every entry is added, selected or not, so list_marker keeps the same indexes as
			// list_bean.
			list_marker.add(marker);
		}
		
	}
	
	/**
	 * Fetches stations near the current model's coordinates off the main thread and always posts
	 * message 17. The message carries the response text, or null when anything throws, so myHander
	 * parses and redraws the markers either way.
	 */
	public void doLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = DataService.NearchargeStation("http://api.station.example:70/station-api/chargeStation/nerby?",String.valueOf(model.getLat()), String.valueOf(model.getLng()));
					Message msg = Message.obtain();
					msg.what = 17;
					msg.obj = data;
					myHander.sendMessage(msg);
				} catch (Exception  e) {
					Message msg = Message.obtain();
					msg.what = 17;
					msg.obj = null;
					myHander.sendMessage(msg);
				}
			}

		}).start();
	}
	//用弹出的dialog打开地图界面底部
	private PopupMapSelect pop = null;      
    private void OpenMap() {                 
        // 实例化PopupMapSelect
        View v = findViewById(R.id.ll_chargestan);
        // The popup is kept in pop so itemsOnClick can dismiss it; it is anchored to the bottom of
        // the ll_chargestan view.
        pop = new PopupMapSelect(activity, mContext, itemsOnClick);
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	//点击完dialog之后的业务操作
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			pop.dismiss();   
			
		}
		
	};
      
	/**
	 * Does nothing when model is null. The coordinates are parsed before any label is set, so an
	 * unparseable lat or lng goes to the NumberFormatException catch and leaves the labels, the
	 * image and Mapmodel unchanged.
	 */
	private void initData(){
		//百度地图
		try {
			if (model!=null) {
				//初始化模型类的地理坐标
				mSearch = com.baidu.mapapi.search.geocode.GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(this);
				LatLng ptCenter = new LatLng(Double.parseDouble(model.getLat()),
						Double.parseDouble(model.getLng()));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
				// Mapmodel starts with the model's own address, and onGetReverseGeoCodeResult may
				// replace it once the geocode finishes.
				Mapmodel = new OpenMapModel();
				Mapmodel.setStationAddress(model.getStationAddress());
				Mapmodel.setLat(model.getLat());
				Mapmodel.setLng(model.getLng());
				//赋值
				lblRepariName.setText(model.getStationName());
				lbltopname.setText(model.getStationName());
				lblAddressDetail.setText(model.getCity()+model.getStationAddress());
				lbldistance.setText(model.getDistance()+"km");
				lblcost.setText(model.getCost());
				name = model.getStationName();
				bigImgUrl = model.getBigImgUrl();
				final String imgUrl = model.getImgUrl();
				// The thumbnail is downloaded on a worker thread and handed to the UI through
				// GET_BITMAP. decodeStream can leave mBitmap null, which the handler checks, and
				// an IOException posts nothing, so the old image stays.
				new Thread(new Runnable() {
					@Override
					public void run() {
							try {
								URL url = new URL(imgUrl);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
								conn.setDoInput(true);  
								conn.connect();  
								InputStream inputStream = conn.getInputStream(); 
								mBitmap= BitmapFactory.decodeStream(inputStream);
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
	//返回键的操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// goBack starts the list screen and finishes this one, and super still receives the key
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * goBack	返回按钮
	 */
	private void goBack(){
		Intent intent = new Intent(mContext,ChargeStationActivity.class);
		mContext.startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮
		case R.id.llBack:
			goBack();
			break;
		case R.id.imgChargeDetail:
			goPicActivity();
			break;

		default:
			break;
		}
	}
	
	private void goPicActivity(){
		Intent intent = new Intent(mContext,PicActivity.class);
		// Sends the large image URL and name stored by the latest initData; both are null until
		// initData has run with a non-null model.
		intent.putExtra("bigImgUrl", bigImgUrl);
		intent.putExtra("name", name);
		mContext.startActivity(intent);
	}
	
	@Override
	public void onPause() {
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
		//退出时销毁定位
		mBaiduMap.setMyLocationEnabled(false);
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理	
		if(mMapView!=null){
			 mMapView.onDestroy();
		     }
		// Nulling the view makes any location fix that arrives later return early in
		// onReceiveLocation.
		mMapView = null ;
		//Bitmap回收
		if(mBitmap!=null){
			// Frees the downloaded image's pixels, and mBitmap is then nulled so nothing uses it
			// again.
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Public and static, so it lives beyond this activity and other classes can reach it; each
	 * initData replaces it with a new object.
	 */
	public static OpenMapModel Mapmodel;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		try {
			// On success it clears all overlays, the station markers included, and places one
			// marker at the result, centred at zoom 15; a null result or an error does nothing.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			}else{
				mBaiduMap.clear();//清除覆盖物
				mBaiduMap.addOverlay(new MarkerOptions()	
						.position(result.getLocation())//得到当前位置
						.icon(BitmapDescriptorFactory	
								.fromResource(R.drawable.iconplace)));
				LatLng latLng = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
				MapStatus mMapStatus = new MapStatus.Builder()
				.target(latLng)//设置地理坐标中心点
				.zoom(15)//设置缩放级别
				.build();//定义地图状态
				
				//使用我们创建地图状态创建一个MapStatusUpdate，定义地图状态更新策略
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			
				mBaiduMap.setMapStatus(mMapStatusUpdate);//将地图状态信息更新到BaiduMap上面
				String strInfo = String.format("纬度：%f 经度：%f",result.getLocation().latitude, result.getLocation().longitude);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		try {
			if (result == null	|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			} else {
				// Replaces the address that initData copied from the model with the geocoder's
				// address for the same coordinates.
				Mapmodel.setStationAddress(result.getAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// 获取sdk的坐标
				if (location == null || mMapView == null) {
					return;
				}
				// Each fix feeds the my-location layer with its accuracy radius and position.
				MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {}
	}
	
	
	/**
	 * 处理返回值/设置图片
	 */
	private Handler myHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// myHander is created on the main thread along with the activity, so these branches
			// run there and may touch views.
			switch (msg.what) {
			case 17:
				// String.valueOf turns a null obj into the text "null", which chargeDrvdata treats
				// the same as no data and answers with a toast.
				String drvData = String.valueOf(msg.obj);
				chargeDrvdata(drvData);
				//添加标注物
				playMarker();
				break;
			case GET_BITMAP:
				if (mBitmap != null) {
					imgChargeDetail.setImageBitmap(mBitmap);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	// 将数据放到model里
	private void chargeDrvdata(String drvData) {
		// list_bean is replaced on each call, so stations from an earlier fetch never remain. It
		// expects status 0 and a result array whose items fill a ChargeStationModel each; any
		// other status only logs, and a JSON error keeps the entries parsed so far.
		list_bean = new ArrayList<ChargeStationModel>();
		try {	    
			if (null != drvData && !drvData.equals("null")) {
				JSONObject objData = new JSONObject(drvData);
				int status = objData.getInt("status");
				if (status == 0) {
					if (!objData.getString("result").equals("")) {
						// The raw result text is saved through LauchStation before the array is
						// parsed.
						new LauchStation(mContext).saveLauchStation(objData
								.getString("result"));
						JSONArray arr = objData.getJSONArray("result");
						int j = arr.length();
						for (int i = 0; i < j; i++) {
							JSONObject obj = arr.getJSONObject(i);
							// This local model shadows the field of the same name, so the current
							// station is not touched here.
							ChargeStationModel model = new ChargeStationModel();
							list_bean.add(model);
							// isNull is true both for a missing key and for JSON null, so such
							// fields keep the model's default.
							if (!obj.isNull("stationName"))
								model.setStationName(obj.getString("stationName"));
							if (!obj.isNull("city"))
								model.setCity(obj.getString("city"));
							if (!obj.isNull("cost"))
								model.setCost(obj.getString("cost"));
							if (!obj.isNull("stationName"))
								model.setStationName(obj.getString("stationName"));
							if (!obj.isNull("stationAddress"))
								model.setStationAddress(obj.getString("stationAddress"));
							if (!obj.isNull("imgUrl"))
								model.setImgUrl(obj.getString("imgUrl"));
							if (!obj.isNull("bigImgUrl"))
								model.setBigImgUrl(obj.getString("bigImgUrl"));
							if (!obj.isNull("distance"))
								model.setDistance(obj.getString("distance"));
							if (!obj.isNull("lng"))
								model.setLng(obj.getString("lng"));
							if (!obj.isNull("lat"))
								model.setLat(obj.getString("lat"));
							if (!obj.isNull("businessHours"))
								model.setBusinessHours(obj.getString("businessHours"));
							if (!obj.isNull("phoneNumber"))
								model.setPhoneNumber(obj.getString("phoneNumber"));
							// A station without both coordinates has no place on the map, so it
							// gets no marker.
							if (model.getLat() == null || model.getLng() == null)
								list_bean.remove(model);
							}
					}
				} else {
					Log.i("StationLog","数据解析空");
				}
			} 
		 else {
			Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}	
	
	
	/**
	 * 拨打电话
	 */
	private void goCalll() {
		// Strips dashes from the phone number, for example "12-34-56" becomes "123456", and starts
		// a direct call, which needs Android's call-phone permission.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		String number = new StringBuilder().append(model.getPhoneNumber()).toString().replace("-", "");
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}
}
