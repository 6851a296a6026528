/*
 * Shows a tracked device's last reported position on a Baidu map next to the phone's own location.
 * The user can switch which of the two the camera follows, and can switch between the normal and
 * satellite map. A position fetch through GetDataByPostTask posts GET_LOCATION to myHandler.
 * handLocation then parses the reply, stores the coordinates in UserStatic and posts
 * GETLVBBMARKER, so drawStep moves the marker, recentres and draws a trail segment. The phone
 * location listener also starts a fetch on every fix, so fetches repeat while the location client
 * runs. Tapping the marker opens an info window filled from the last parsed beans.
 */
package com.selnefen.lvbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.interfaces.OnShowSildinngmenu;
import com.selnefen.lvbb.model.BeanLocation;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement OnShowSildinngmenu, and onAttach enforces this. Device
 * coordinates are shared with other code through the static fields of UserStatic, which this class
 * both reads and writes.
 */
public class LvbbMap extends BaseFragment implements View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView m_l_switch, m_l_push;
	private LinearLayout llBack;
	private LocationClient mLocClient;
	/**
	 * Registered with mLocClient in init, so it receives a phone fix about every ten seconds while
	 * the client is started.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	private GeoCoder mSearch = null; // 搜索模块
	// 切换定位哪里的点

	private int MLSWITCH = 0;

	private TextView tv_map;

	private TextView tv_weix;

	/**
	 * 1 selects the normal map and 0 the satellite map. The value is set by the two map-type tabs
	 * and read by switchStitlemap.
	 */
	private int Satellitemap = 1;
	// 首次定位
	private boolean isFirstLoc = true;
	private BitmapDescriptor bitmap;
	/**
	 * point1 and point2 are the ends of the next trail segment, and lastlatng is where the info
	 * window is reopened.
	 */
	private LatLng point1, point2,lastlatng;
	private TextView tv_tvcenter;
	private ImageView imageview;
	private Intent intent;
	/**
	 * Last phone fix from the location listener, still null until the first one arrives.
	 * switchselect needs it to centre on the phone.
	 */
	private LatLng mlatLng;

	/**
	 * What codes for myHandler: a raw fetch reply, a position to draw, and a request to reopen the
	 * info window.
	 */
	private  final int GET_LOCATION=1;
	private  final int GETLVBBMARKER=2;
	private final int LOCATIONLVBB=3;

	/**
	 * Created on the first drawStep and then only moved, so the map holds a single device marker.
	 */
	private Marker mRunPosMarker = null;
	/**
	 * Results of the last successful parse, read later when an info window is built.
	 */
	private BeanLocation bean = null;
	private BeanLocation.accstatusbean accbean = null;
	private BeanLocation.deviceStatusbean devbean = null;
	private OnShowSildinngmenu onShowSildinngmenu;

	@Override
	public void onAttach(Activity activity) {
		try {
			// An activity that does not implement the interface fails here with a
			// ClassCastException.
			onShowSildinngmenu = (OnShowSildinngmenu) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implement mbtnListener");
		}

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marker icon shared by every drawStep call, and recycled in onDestroy.
		bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.mylvbblocation, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(lp);
		mContext = getActivity();
		// Both ends start at the cached position, so the first trail segment drawn after a fetch
		// begins where the map was opened. With none cached (latitude 0) they start empty, and
		// drawStep draws no segment until two fetched positions exist.
		point1 =point2 = UserStatic.lat == 0 ? null : new LatLng(UserStatic.lat, UserStatic.lng);
		// init must run before switchMineLvbbLocation, which touches m_l_switch. With no cached
		// device position, MLSWITCH becomes 1 so the camera follows the phone instead.
		init(mView);
		if (UserStatic.lat==0){
			switchMineLvbbLocation();
		}
		getlvbbLocatioon();

		return mView;
	}

	private void init(View view) {
		try {
			m_l_switch = (ImageView) view.findViewById(R.id.m_l_switch);
			m_l_switch.setOnClickListener(this);
			m_l_push = (ImageView) view.findViewById(R.id.m_l_push);
			m_l_push.setOnClickListener(this);
			tv_map = (TextView) view.findViewById(R.id.tv_map);
			tv_map.setOnClickListener(this);
			tv_weix = (TextView) view.findViewById(R.id.tv_weix);
			tv_weix.setOnClickListener(this);
			imageview = (ImageView) view.findViewById(R.id.imageview);
			llBack = (LinearLayout) view.findViewById(R.id.llBack);
			llBack.setOnClickListener(this);
			llBack.setVisibility(View.INVISIBLE);
			View titleView=view.findViewById(R.id.rltop);
			titleView.setVisibility(View.GONE);

			mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

			 mMapView = (MapView) view.findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			 // Zoom level 16 is applied here and again each time the fragment is unhidden.
			 MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
			 mBaiduMap.setMapStatus(msu);

			// 隐藏缩放控件
			mMapView.showZoomControls(false);
			// 隐藏比例尺控件
			mMapView.showScaleControl(false);

		 mBaiduMap.setMyLocationEnabled(true);
		 	mBaiduMap.setOnMarkerClickListener(onMarkerLinstener);
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public boolean onMapPoiClick(MapPoi arg0) {
					return false;
				}

				@Override
				public void onMapClick(LatLng ll) {
					mBaiduMap.hideInfoWindow();
					// Clearing the flag stops switchselect from reopening the window on the next
					// position update.
					isSelectLvbb=false;
				}
			});
			// 定位初始化
			mLocClient = new LocationClient(mContext);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Fix interval in milliseconds, which also paces the repeated device fetches started
			// by the listener.
			option.setScanSpan(10000);

			mLocClient.setLocOption(option);

			mSearch = GeoCoder.newInstance();
			LatLng ptCenter = new LatLng(UserStatic.lat, UserStatic.lng);
		    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		if (mLocClient != null) {
			// Started here and stopped in onStop and onHiddenChanged, so fixes arrive only while
			// the fragment is visible.
			mLocClient.start();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding stops location updates. Showing again restarts them, resets the zoom and
		// recentres on the current target.
		if (hidden) {
			// 不在最前端界面显示
			if (mLocClient != null) {
				mLocClient.stop();
			}
		} else {
			if (mLocClient != null) {
				mLocClient.start();

			}
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
			mBaiduMap.setMapStatus(msu);
			switchselect();
		}
	}



	@Override
	public void onResume() {
		// MapView needs the lifecycle forwarded to it.
		mMapView.onResume();
		super.onResume();

	}


	@Override
	public void onStop() {
		super.onStop();
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// The bitmap is released first and mMapView is nulled, which makes the location
			// listener return early for any fix that still arrives.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
				if (mLocClient != null) {
					mLocClient.stop();
				}
				// 关闭定位图层
				mBaiduMap.setMyLocationEnabled(false);
				mMapView.onDestroy();
				mMapView = null;
				mSearch.destroy();
				super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void getlvbbLocatioon(){

		// One Message is sent exactly once, either by the task callback or by the catch block, so
		// the handler always gets a GET_LOCATION reply.
		final Message msg=Message.obtain();
		try {
			String[] params=new String[3];
			params[0]="http://api.mapservice.example:70/lvbb-api/location/allInfo?";
			// The device id is passed as a comma-joined name and value.
			params[1]="lvbb_id,"+UserStatic.LVBB_ID;
			new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {

				@Override
				public void onFinish(Pair<String, String> t) {
					msg.what = GET_LOCATION;
					// The handler converts obj with String.valueOf, so a null body arrives as
					// "null", which handLocation treats as no data.
					msg.obj=t.second;
					myHandler.sendMessage(msg);
				}
			},mContext).execute(params);
		} catch (Exception e) {
			msg.what = GET_LOCATION;
			msg.obj="";
			myHandler.sendMessage(msg);
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Asks the host activity to show its sliding menu at index 0.
		case R.id.llmessage:
			onShowSildinngmenu.showSindingmenu(0);
			break;
		case R.id.m_l_switch://切换位置
			// Flips the target first, so the recentre moves to the newly selected position.
			switchMineLvbbLocation();
			switchselect();
			break;
		case R.id.m_l_push://刷新
			// handLocation shows a one-time success toast when this flag is set and then clears
			// it.
			pushbuaatton=true;
			getlvbbLocatioon();
			break;
		case R.id.tv_map:
			if (mBaiduMap != null) {
				Satellitemap = 1;
				switchStitlemap();
			}
			break;
		case R.id.tv_weix:
			if (mBaiduMap != null) {
				Satellitemap = 0;
				switchStitlemap();
			}
			break;

		default:
			break;
		}

	}
	private void switchMineLvbbLocation(){
		// Odd counts follow the phone and even counts follow the device. The button icon is
		// swapped to match.
		MLSWITCH++;

		if(MLSWITCH%2==0){
			m_l_switch.setImageResource(R.drawable.map_lvbb);
		}else{
			m_l_switch.setImageResource(R.drawable.map_mine);
		}
	}

	private void switchselect(){
		// Device branch: it needs a non-zero cached latitude. It records lastlatng and, when the
		// popup is marked as selected, posts LOCATIONLVBB to reopen it there. Phone branch: it
		// needs mlatLng. When the needed position is missing, the target flips back. For example,
		// MLSWITCH 1 with no phone fix becomes 2 and shows the failure toast without moving the
		// camera.
		if(MLSWITCH%2==0){
			if (mBaiduMap!=null&&UserStatic.lat!=0){
				LatLng ll = new LatLng(UserStatic.lat,UserStatic.lng);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				lastlatng=ll;
				if(isSelectLvbb)
					myHandler.sendEmptyMessage(LOCATIONLVBB);
			}else{
				switchMineLvbbLocation();//定位失败切回来
			}
		}else{
			if (mBaiduMap!=null&&mlatLng!=null){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mlatLng);
				mBaiduMap.animateMapStatus(u);
			}else{
				switchMineLvbbLocation();
				showMsg("定位失败，请稍后重试");
			}
		}
	}

	/**
	 * 切换地图模式
	 */
	private void switchStitlemap() {
		// The two tabs swap background and text colours so they mirror which map type is active.
		if (Satellitemap == 0) {// 卫星地图
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			tv_map.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
			tv_map.setTextColor(mContext.getResources().getColor(
					R.color.bulle_sling));
			tv_weix.setBackgroundColor(mContext.getResources().getColor(
					R.color.bulle_sling));
			tv_weix.setTextColor(mContext.getResources().getColor(
					R.color.white));

		} else {
			// 普通地图
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			tv_map.setBackgroundColor(mContext.getResources().getColor(
					R.color.bulle_sling));
			tv_map.setTextColor(mContext.getResources()
					.getColor(R.color.white));
			tv_weix.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
			tv_weix.setTextColor(mContext.getResources().getColor(
					R.color.bulle_sling));

		}

	}

	protected void handLocation(String rs) {
		// The reply's accStatus field is itself a JSON string and is parsed a second time. The
		// device status is parsed only when accStatus is present.
		if(rs!=null &&!rs.equals("null")) {
			try {
				bean = ParmsJson.stringToGson(rs, BeanLocation.class);
				String acc = bean.getResult().getAccStatus();
				String dev = bean.getResult().getDeviceStatus();
				if (acc != null) {
					accbean = ParmsJson.stringToGson(acc, BeanLocation.accstatusbean.class);
					devbean = ParmsJson.stringToGson(dev, BeanLocation.deviceStatusbean.class);
				}

				double lat = bean.getResult().getLat();
				double lng = bean.getResult().getLng();
				if (!isEmpty(lat + "")) {
					// Cached globally so later openings start from this position and switchselect
					// can centre on it.
					UserStatic.lat = lat;
					UserStatic.lng = lng;
					//定位驴不了位置
					LatLng ll = new LatLng(UserStatic.lat,UserStatic.lng);
					// The previous point2 becomes point1 before point2 takes the new fix, so the
					// red polyline runs from the last known device position to the new one. On the
					// first update point1 is the cached start position, or null when none was
					// cached, and then no segment is drawn.
					point1=point2;
					point2 = ll;
					UserStatic.time = bean.getResult().getTime();

					Message msg = Message.obtain();
					msg.what = GETLVBBMARKER;
					msg.obj = ll;
					myHandler.sendMessage(msg);
				}
				// Runs even when no coordinates were stored.
				if(pushbuaatton){
					showMsg("刷新成功");
					pushbuaatton=false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// With no reply, the cached position is redrawn so the marker still appears.
			if(UserStatic.lat!=0) {
				LatLng ll = new LatLng(UserStatic.lat, UserStatic.lng);
				Message msg = Message.obtain();
				msg.what = GETLVBBMARKER;
				msg.obj = ll;
				myHandler.sendMessage(msg);
			}
		}
	}


	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// Each phone fix also refreshes the device position, so device updates track the
				// location interval.
				getlvbbLocatioon();
				//mMapView 销毁后不在处理新接收的位置
				if (location == null || mMapView == null)
					return;
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				mlatLng = new LatLng(location.getLatitude(), location
						.getLongitude());

				// Only the first fix moves the camera, without animation. Later fixes just update
				// the location layer.
				if (isFirstLoc) {
					isFirstLoc = false;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mlatLng);
					mBaiduMap.setMapStatus(u);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * replies from the task callback are handled there.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LOCATION:
				String rs=String.valueOf(msg.obj);
				handLocation(rs);
				break;
			case GETLVBBMARKER:
				LatLng latng=(LatLng) msg.obj;
				drawStep(latng);
				break;
			case LOCATIONLVBB:
				// Reopens the info window on the device marker at the position last recorded by
				// switchselect or drawStep.
				showpop(lastlatng,mRunPosMarker);
				break;
			}
		}

	};
	public void drawStep(LatLng latlng) {
		if (latlng != null) {
			try {
				if (mRunPosMarker != null) {
					// Reusing the marker avoids stacking a new overlay on every update.
					mRunPosMarker.setPosition(latlng);
				} else {
					OverlayOptions overlayOptions = new MarkerOptions().position(latlng)
							.icon(bitmap).zIndex(16).draggable(false);
					mRunPosMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
				}
				lastlatng=latlng;
				// The camera recentres after every update, on the device or the phone depending on
				// MLSWITCH.
				switchselect();
				// Both ends are needed. With no cached start, the first fetched position only
				// places the marker.
				if (point1!=null&&point2!=null)
					translateTracked(point1,point2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String geoLocation(LatLng ptCenter){
		// A fresh GeoCoder is created per call. Its result arrives through the listener and only
		// updates UserStatic.address.
		GeoCoder mSearch =GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
				if(result!=null){
					UserStatic.address= result.getAddress();
				}
			}
		});
		// The request is asynchronous, so the value returned below is the address stored before
		// this request completes.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				 .location(ptCenter));
		return UserStatic.address;
	}


	public void translateTracked(LatLng latlng1,LatLng latlng2) {
		try {
			// The polyline is built from the point1 and point2 fields. Each call adds another
			// overlay, so segments accumulate along the path.
			List<LatLng> ptstest=new ArrayList<>();
			ptstest.add(point1);
			ptstest.add(point2);

			//add polyline
			OverlayOptions polygonOption = new PolylineOptions()
					.points(ptstest)
					.color(mContext.getResources().getColor(R.color.red));
			mBaiduMap.addOverlay(polygonOption);

			//Animations
			Projection projection = mBaiduMap.getProjection();
			// Map coordinates are projected to screen pixels so the image view can slide from the
			// old position to the new one.
			Point point1 = projection.toScreenLocation(latlng1);
			Point point2 = projection.toScreenLocation(latlng2);
			// TranslateAnimation takes fromX, toX, fromY, toY, so the x and y pairs are
			// interleaved.
			Animation anim = new TranslateAnimation(Float.valueOf(point1.x), Float.valueOf(point2.x), Float.valueOf(point1.y), Float.valueOf(point2.y));
			anim.setDuration(1000);
			// Keeps the image at the end position after the one-second slide.
			anim.setFillAfter(true);
			imageview.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BaiduMap.OnMarkerClickListener onMarkerLinstener=new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			LatLng latLng = marker.getPosition();
			// Exact equality with the cached coordinates singles out the device marker. Only that
			// marker pans the camera before the popup opens.
			if(UserStatic.lat==latLng.latitude&&UserStatic.lng==latLng.longitude){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(u);
				showpop(latLng,marker);
			}else {
				showpop(latLng,marker);
			}
			// Returning true consumes the click.
			return true;
		}
	};


	private TextView text_time, text_stop, text_acc, text_location, tv_track,
			tv_set;
	private LinearLayout ll;
	private View infoView=null;
	private InfoWindow mInfoWindow;
	boolean pushbuaatton=false;
	/**
	 * Starts true, so the first recentre on the device opens the popup without a tap.
	 */
	boolean isSelectLvbb=true;
	private void showpop(LatLng latLng,final Marker marker) {
		isSelectLvbb=true;
		// The -47 y offset places the window above the marker point.
		mInfoWindow = new InfoWindow(getInfoWindow(marker), latLng, -47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	private View getInfoWindow(Marker marker) {
		// A new view is inflated for every popup, so the text fields always belong to the window
		// being shown.
		infoView = LayoutInflater.from(mActivity).inflate(R.layout.popupwind_lvbbmap, null);
		text_stop=(TextView) infoView.findViewById(R.id.text_stop);
		text_time = (TextView) infoView.findViewById(R.id.text_time);
		text_acc = (TextView) infoView.findViewById(R.id.text_acc);
		text_location = (TextView) infoView.findViewById(R.id.text_location);
		tv_track = (TextView) infoView.findViewById(R.id.tv_track);
		tv_set = (TextView) infoView.findViewById(R.id.tv_set);
		ll = (LinearLayout) infoView.findViewById(R.id.ll_popwin);
		int wid = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) ll.getLayoutParams();
		// The popup is 90 percent of the screen width, for example 972 pixels on a 1080-pixel
		// display.
		params.width=(int) (wid*0.9);
		ll.setLayoutParams(params);

		tv_track.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent=new Intent(mContext,LvbbTrackListActivity.class);
				mContext.startActivity(intent);
				// Both actions close the window and clear the flag so it is not reopened
				// automatically.
				mBaiduMap.hideInfoWindow();
				isSelectLvbb=false;
			}
		});
		tv_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent=new Intent(mActivity,ExceptionSetActivity.class);
				mActivity.startActivity(intent);
				mBaiduMap.hideInfoWindow();
				isSelectLvbb=false;
			}
		});

		// Without a parsed reply that carried accStatus, every field keeps the layout's default
		// text.
		if (bean!=null && accbean!=null) {
			BeanLocation.deviceStatusbean dev = devbean;
			BeanLocation.accstatusbean acc = accbean;
			text_time.setText(bean.getResult().getTime());//时间
			if (acc != null) {
					// A status of 0 shows the stop duration and 1 shows driving. Any other value
					// shows the long-idle message. Without a device status the layout's text stays.
					if (dev != null) {
					if (dev.getStatus() == 0) {
				text_stop.setText("静止（" + dev.getStopduration() + "）");//gsensor
			} else if (dev.getStatus() == 1) {
				text_stop.setText("正在行驶中");
			} else {
						text_stop.setText("您已经两天以上未使用驴宝宝了");
			}
					}
				// 0 shows the ignition-off duration, 1 shows in use, and any other value shows the
				// long-idle message.
				if (acc.getStatus() == 0) {
				text_acc.setText("熄火（" + acc.getAccduration() + "）");
			} else if (acc.getStatus() == 1) {
				text_acc.setText("正在使用中");
			} else {
					text_acc.setText("您已经两天以上未使用驴宝宝了");
			}
				text_location.setText(bean.getResult().getAddress());
				String ddress=bean.getResult().getAddress();
				// With no address from the server, the popup falls back to reverse geocoding the
				// marker's position.
				if(isEmpty(ddress)){
			text_location.setText(geoLocation(marker.getPosition()));

		}
			} else {
				text_location.setText(UserStatic.address);
			}
	
		}
		return infoView;
	}

	}
