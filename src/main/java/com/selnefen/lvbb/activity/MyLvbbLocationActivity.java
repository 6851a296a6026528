/*
 * Shows the tracked device's position on a Baidu map and draws its path as new positions arrive.
 * The phone's own position comes from LocationClient every second and feeds the my-location layer,
 * and the map centers on the first fix only. At creation, a reverse geocode of the cached
 * UserStatic position places a marker and centers the map there. While the screen is started, a
 * Timer polls the location service every 10 seconds on its own thread, and myHandler passes each
 * reply to handLocation on the main thread. handLocation updates UserStatic and shifts point1 and
 * point2, then drawStep moves the marker, draws the new path segment and animates imageview along
 * it.
 */
package com.selnefen.lvbb.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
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
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLvbbLocationActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	private LinearLayout llBack;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// UI相关
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private GeoCoder mSearch = null;
	/**
	 * Only one position marker is kept: drawStep removes the old one before adding the new one.
	 */
	private Marker mRunPosMarker;
	/**
	 * Makes only the first phone fix move the map center, so later fixes do not pull the view
	 * away.
	 */
	private boolean isFirstLoc = true;
	private Timer timer;
	private final int GET_LOCATION = 1;
	/**
	 * The two most recent device positions, point1 being the older one. A segment is drawn only
	 * when point1 is not null.
	 */
	private LatLng point1, point2;// 轨迹点
	/**
	 * Shared icon for the position marker, recycled in onDestroy.
	 */
	private BitmapDescriptor bitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_marka);
	private ImageView imageview;
	private BitmapDescriptor mCurrentMarker;
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_LOCATION:
					String locationData = String.valueOf(msg.obj);
					handLocation(locationData);
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylvbblocation);
		initMap();
		// With no cached position (latitude 0) the trail starts at the first polled one.
		point1 = point2 = UserStatic.lat == 0 ? null : new LatLng(UserStatic.lat, UserStatic.lng);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop cancels the timer, so each start polls on a new one.
		timer = new Timer();
		timeTask();
	}

	@Override
	protected void onStop() {
		// A cancelled Timer cannot schedule again, which is why onStart always creates a new one.
		timer.cancel();
		super.onStop();
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		try {
			mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
			// 地图初始化
			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
			mBaiduMap.setMapStatus(msu);
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);

			// 定位初始化
			mLocClient = new LocationClient(mContext);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Asks for repeated fixes every 1000 ms instead of a single one.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
			// Uses the cached position, so this is (0, 0) when nothing is cached. The result
			// arrives in onGetReverseGeoCodeResult.
			LatLng ptCenter = new LatLng(UserStatic.lat, UserStatic.lng);
			// 反Geo搜索
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));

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
				// map view 销毁后不在处理新接收的位置
				if (location == null || mMapView == null)
					return;
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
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

	/**
	 * 页面生命周期
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			// timer is null when the screen is destroyed without having started.
			if (timer != null) {
				timer.cancel();
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			mLocClient.stop();
			// 关闭定位图层
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mMapView = null;
			// 销毁
			mSearch.destroy();
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// 获取地理编码结果
		try {
			// clear() removes every overlay, including the position marker and path segments drawn
			// so far.
			if (result != null && result.error == result.error.NO_ERROR) {
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions()
						.position(result.getLocation()).icon(
								BitmapDescriptorFactory
										.fromResource(R.drawable.icon_marka)));
				LatLng latLng = new LatLng(result.getLocation().latitude,
						result.getLocation().longitude);
				MapStatus mMapStatus = new MapStatus.Builder().target(latLng)
						.zoom(15).build();
				// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				// 改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);

				String.format(
						"纬度：%f 经度：%f",
						result.getLocation().latitude,
						result.getLocation().longitude);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 获取反向地理编码结果
		try {
			if (result != null && result.error == result.error.NO_ERROR) {
				// Also clears all overlays. It then marks the geocoded point and centers the map
				// there at zoom 16.
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions()
						.position(result.getLocation()).icon(
								BitmapDescriptorFactory
										.fromResource(R.drawable.icon_marka)));
				LatLng latLng = new LatLng(result.getLocation().latitude,
						result.getLocation().longitude);
				MapStatus mMapStatus = new MapStatus.Builder().target(latLng)
						.zoom(16).build();
				// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				// 改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
	}

	public void timeTask() {
		TimerTask task = new TimerTask() {
			public void run() {
				try {
					// Runs on the Timer thread. If the call throws, nothing is posted and the next
					// poll comes 10 seconds later.
					String data = DataService.location(
							"http://api.service.example:70/lvbb-api/location?", UserStatic.LVBB_ID);
					Message msg = Message.obtain();
					msg.what = GET_LOCATION;
					msg.obj = data;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The first poll runs at once, and later ones follow every 10000 ms until the timer is
		// cancelled.
		timer.schedule(task, 0, 10000);
	}

	protected void handLocation(String locationData) {
		if (locationData == null || locationData.equals("null")) {
			return;
		}
		try {
			JSONObject objData = new JSONObject(locationData);
			int status = objData.getInt("status");
			if (status == 0) {
				// An empty "result" string means there is no position to show, so the path and
				// marker stay as they were.
				if (!objData.getString("result").equals("")) {
					UserStatic.lat = objData.getJSONObject("result").getDouble(
							"lat");
					UserStatic.lng = objData.getJSONObject("result").getDouble(
							"lng");
					LatLng laLng = new LatLng(UserStatic.lat, UserStatic.lng);
					// Shifts the pair. Example with no cached position: the first poll gives
					// point1 = null and point2 = A, so no line is drawn. The second poll gives
					// point1 = A and point2 = B, so the segment A→B is drawn.
					point1 = point2;
					point2 = laLng;
					UserStatic.time = objData.getJSONObject("result").getString(
							"time");
					drawStep(laLng);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void drawStep(LatLng latlng) {
		try {
			// Removes the previous marker so that only the latest position is marked.
			if (mRunPosMarker != null) {
				mRunPosMarker.remove();
				mRunPosMarker = null;
			}
			if (latlng != null) {
				// 添加地图标注点
				final MarkerOptions markeroptions = new MarkerOptions()
						.position(latlng).icon(bitmap).zIndex(16)
						.draggable(false);
				mRunPosMarker = (Marker) mBaiduMap.addOverlay(markeroptions);
				// A segment needs two positions, so the first position has only a marker.
				if (point1 != null)
					translateTracked(point1, point2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void translateTracked(LatLng latlng1, LatLng latlng2) {
		try {
			List<LatLng> ptstest = new ArrayList<LatLng>();
			// Reads the fields rather than the parameters, but drawStep passes those same fields.
			// Below, local Points with the same names hide the fields.
			ptstest.add(this.point1);
			ptstest.add(this.point2);
			OverlayOptions polygonOption = new PolylineOptions().points(ptstest)
					.color(mContext.getResources().getColor(R.color.red));
			mBaiduMap.addOverlay(polygonOption);
			// 根据当前坐标获取对应变量x,y  
			Projection projection = mBaiduMap.getProjection();
			// Converts both positions to screen pixels at the current map view, so the animation
			// follows the on-screen path.
			Point point1 = projection.toScreenLocation(latlng1);  
			Point point2 = projection.toScreenLocation(latlng2);
			imageview = (ImageView) findViewById(R.id.imageview);
			// The arguments are fromX, toX, fromY, toY. fillAfter keeps the image at the end point
			// after the 1000 ms move.
			Animation anim = new TranslateAnimation(Float.valueOf(point1.x),
					Float.valueOf(point2.x), Float.valueOf(point1.y),
					Float.valueOf(point2.y));
			anim.setDuration(1000);
			anim.setFillAfter(true);  
			imageview.startAnimation(anim);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
