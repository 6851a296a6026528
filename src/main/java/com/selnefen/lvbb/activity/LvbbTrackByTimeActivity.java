/*
 * Shows a vehicle's track for the time range passed in the launching intent on a Baidu map, then
 * replays it. onCreate reads startTime and endTime, and initData fetches the track on a worker
 * thread and posts the reply to myHandler as TRACK_LIST. handDrvdata fills the summary labels and
 * latLngList. DrawlineTherad then draws each consecutive pair in the a00aeef colour and posts
 * COMPLETE, which starts startMuniRun. That thread steps through latLngList every 500 ms, and
 * drawStep moves the marker and traces the covered segment in R.color.red; point1 and point2 are
 * written by the worker threads and read on the UI thread.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LvbbTrackByTimeActivity extends BaseActivity implements
		View.OnClickListener, BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener,
		OnGetGeoCoderResultListener {
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private ArrayList<LatLng> latLngList = null;
	private ImageView imageview = null;
	/**
	 * The single moving marker: drawStep removes it before adding the next one, so at most one is
	 * on the map at a time.
	 */
	private Marker mRunPosMarker;
	/**
	 * The four what codes handled by myHandler (17 and 18 here, 1 and 2 below) are distinct, so
	 * each message reaches exactly one case.
	 */
	private static final int MSG_DATA_CHANGE = 17;
	private static final int COMPLETE = 18;
	private String day = "";
	private String minute = "";
	private String mile = "";
	private final int TRACK_LIST = 1;
	private final int ANIMITION = 2;
	/**
	 * Ends of the current segment. They are written by DrawlineTherad and the startMuniRun thread
	 * and read by drawStep and translateTracked on the UI thread, so those see whatever pair the
	 * stepping thread set last.
	 */
	private LatLng point1;
	private LatLng point2;
	private String startTime ;
	private String endTime ;
	
	// 跑动图标
	BitmapDescriptor bitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_marka);
	// 返回按钮
	private LinearLayout llBack;
	private TextView lbltime;
	private TextView lblTotalTime;
	private TextView lbltitle;
	private TextView lblTotalMile;
	/**
	 * This is true while the activity is alive. onDestroy clears it, so the marker thread skips
	 * its remaining steps and myHandler drops a reply or step that arrives later.
	 */
	private boolean running = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialised before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.lvbbtrack);
		Intent intent = getIntent();
		// Both extras go unchanged into the time query; getStringExtra yields null when one is
		// absent.
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");
		llBack = (LinearLayout) this.findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		lbltime = (TextView) this.findViewById(R.id.lbltime);
		lblTotalMile = (TextView) this.findViewById(R.id.lblTotalMile);
		lblTotalTime = (TextView) this.findViewById(R.id.lblTotalTime);
		lbltitle = (TextView) this.findViewById(R.id.lbltitle);
		// initMap must run before initData, because the reply handler and the drawing threads use
		// mBaiduMap.
		initMap();
		initData();
	}

	private void initMap() {
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();

		mMapView.showZoomControls(false);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 根据时间段，初始化数据，调用接口，获取车辆的轨迹数据。
	 */
	private void initData() {

		new Thread(new Runnable() {
			public void run() {
				// The network call runs off the UI thread, and either the result or null is always
				// posted as TRACK_LIST, so handDrvdata runs on the UI thread in both cases.
				try {
					String data = DataService
							.timeQua(
									"http://api.tracker.example:70/lvbb-api/location/timeQua?",
									UserStatic.LVBB_ID, startTime, endTime);
					Message msg = Message.obtain();
					msg.what = TRACK_LIST;
					msg.obj = data;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = TRACK_LIST;
					// In myHandler, String.valueOf turns this null into the string "null", which
					// handDrvdata treats as a failed request and answers with a toast.
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 绘制两点之间的移动动画。
	 * 
	 * @param latlng1
	 * @param latlng2
	 */
	public void translate(LatLng latlng1, LatLng latlng2) {

		try {
			// 根据经纬度获取图标所在屏幕的位置
			Projection projection = mBaiduMap.getProjection();
			Point point1 = projection.toScreenLocation(latlng1);
			Point point2 = projection.toScreenLocation(latlng2);
			imageview = (ImageView) this.findViewById(R.id.imageview);
			Animation anim = new TranslateAnimation(
					Float.valueOf(point1.x),
					Float.valueOf(point2.x),
					Float.valueOf(point1.y),
					Float.valueOf(point2.y));
			anim.setDuration(1000);
			anim.setFillAfter(true);

			imageview.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接口调用后，处理返回的数据，并将其显示在地图中。
	 * 
	 * @param track_list
	 */
	protected void handDrvdata(String track_list) {

		// Receives "null" when the fetch failed. latLngList is rebuilt on every reply.
		if (track_list != null && !track_list.equals("null")) {
			latLngList = new ArrayList<LatLng>();
			try {
				// 创建JSONObject对象
				JSONObject objData = new JSONObject(track_list);

				// Only status 0 with a non-empty result fills the list. Otherwise latLngList stays
				// empty, yet DrawlineTherad still starts below and then just posts COMPLETE,
				// giving a replay with no steps.
				if (objData.getInt("status") == 0) {
					if (!objData.getString("result").equals("")) {
						JSONObject objResult = objData
								.getJSONObject("result");

						if (!objResult.isNull("sumMiles")) {
							lblTotalMile.setText(objResult
									.getString("sumMiles"));

						}
						if (!objResult.isNull("sumMinutes")) {

							lblTotalTime.setText(objResult
									.getString("sumMinutes"));

						}

						if (!objResult.isNull("start")
								&& !objResult.isNull("end")) {
							// The time label joins start and end from index 11 onward with '-',
							// and the title is the first ten characters of start. Both strings
							// need at least 11 characters; a shorter one throws
							// StringIndexOutOfBoundsException, which the JSONException handler
							// does not catch.
							int lenStart = objResult.getString("start")
									.length();
							int lenEnd = objResult.getString("end").length();
							lbltime.setText(objResult.getString("start")
									.substring(11, lenStart)
									+ "-"
									+ objResult.getString("end").substring(11,
											lenEnd));
							lbltitle.setText(objResult.getString("start")
									.subSequence(0, 10));
						}

						JSONArray arr = objData.getJSONObject("result")
								.getJSONArray("tails");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							// Entries lacking lat or lng are skipped. Each coordinate is read as a
							// string and parsed, so a non-numeric value throws
							// NumberFormatException.
							if (!obj.isNull("lng") && !obj.isNull("lat")) {
								LatLng latLng = new LatLng(Double
										.parseDouble(obj.getString("lat")),
										Double.parseDouble(obj.getString("lng")));
								latLngList.add(latLng);

							}

						}
					}
				}
				new DrawlineTherad().start();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on its own thread and starts at index 1, so each pass draws the segment from point i-1
	 * to point i. With n points it draws n-1 segments and posts n-1 MSG_DATA_CHANGE messages; for
	 * example, 3 points give segments 0-1 and 1-2. COMPLETE is always posted afterwards, even for
	 * 0 or 1 points.
	 */
	public class DrawlineTherad extends Thread {

		@Override
		public void run() {
			for (int i = 1; i < latLngList.size(); i++) {
				List<LatLng> ptstest = new ArrayList<LatLng>();
				point1 = latLngList.get(i - 1);
				point2 = latLngList.get(i);
				ptstest.add(point1);
				ptstest.add(point2);
				OverlayOptions polygonOption = new PolylineOptions()
						.points(ptstest).color(
								mContext.getResources().getColor(
										R.color.a00aeef));

				// Only before the first segment is the map centred on the first point, at zoom
				// level 16.
				if (i == 1) {

					// 定义地图状态
					MapStatus mMapStatus = new MapStatus.Builder()
							.target(point1).zoom(16).build();
					// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化

					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					// 改变地图状态
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
				mBaiduMap.addOverlay(polygonOption);

				// Each message carries its own two-point list, so the handler animates the pair
				// drawn in this pass even though point1 and point2 change before it runs.
				Message message = new Message();
				message.obj = ptstest;
				message.what = MSG_DATA_CHANGE;
				myHandler.sendMessage(message);

			}

			Message message = new Message();
			message.what = COMPLETE;
			myHandler.sendMessage(message);
		}

	}

	/**
	 * 主界面控制的handler.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (!running) {
				return;
			}
			switch (msg.what) {
			case TRACK_LIST:
				String track_list = String.valueOf(msg.obj);
				handDrvdata(track_list);
				break;
			case MSG_DATA_CHANGE: // 绘制途中的线
				List<LatLng> ptstest = (List<LatLng>) msg.obj;
				translate(ptstest.get(0), ptstest.get(1));
				break;

			case COMPLETE: // 绘制完成所有的线。
				startMuniRun();
				break;

			case ANIMITION: // 绘制动画消息
				LatLng latlng = (LatLng) msg.obj;
				drawStep(latlng);
				break;

			default:
				break;
			}

		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the list screen and finishes this one; the event still goes on to the
		// superclass afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 绘制跑动的图标，从第一个点开始。
	 */
	private void startMuniRun() {

		// Step i sets point1 and point2 to points i-1 and i (both to point 0 on the first step),
		// posts point i as ANIMITION and sleeps 500 ms, so n points replay in about n half-second
		// steps. Exceptions, including an interrupted sleep, are swallowed and the loop moves to
		// the next index.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < latLngList.size(); i++) {
					try {
						// After running is cleared, the remaining iterations do nothing and do
						// not sleep.
						if (running) {

							if (i == 0) {
								point1 = latLngList.get(0);
								point2 = latLngList.get(0);
							} else {
								point1 = latLngList.get(i - 1);
								point2 = latLngList.get(i);
							}
							Message msg = Message.obtain();
							msg.what = ANIMITION;
							msg.obj = latLngList.get(i);
							myHandler.sendMessage(msg);

							Thread.sleep(500);
						}

					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	/**
	 * 画一个跑动的图标。
	 * 
	 * @param latlng
	 */
	public void drawStep(LatLng latlng) {

		try {
			// Removing the previous marker first keeps a single moving marker; the new one uses
			// the bitmap icon at zIndex 16.
			if (mRunPosMarker != null) {
				mRunPosMarker.remove();
				mRunPosMarker = null;
			}

			MarkerOptions markeroptions = new MarkerOptions().position(latlng)
					.icon(bitmap).zIndex(16).draggable(false);
			mRunPosMarker = (Marker) mBaiduMap.addOverlay(markeroptions);
			// Passes the point1 and point2 fields as the stepping thread has them at this moment,
			// not values carried in the message.
			translateTracked(point1, point2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void translateTracked(LatLng latlng1, LatLng latlng2) {

		try {
			
			//绘制两点之间的线，跟踪路线；
			List<LatLng> ptstest = new ArrayList<LatLng>();
			// The red segment is built from the point1 and point2 fields, not from the parameters.
			// On the first step both are point 0, so that segment has zero length.
			ptstest.add(point1);
			ptstest.add(point2);
			OverlayOptions polygonOption = new PolylineOptions()
					.points(ptstest).color(
							mContext.getResources().getColor(
									R.color.red));
			mBaiduMap.addOverlay(polygonOption);
			
			
			
			// 根据经纬度获取图标所在屏幕的位置
			Projection projection = mBaiduMap.getProjection();
			// These local Points shadow the fields; from here on the ImageView slides between the
			// parameters' screen positions, as in translate.
			Point point1 = projection.toScreenLocation(latlng1);
			Point point2 = projection.toScreenLocation(latlng2);
			imageview = (ImageView) this.findViewById(R.id.imageview);
			Animation anim = new TranslateAnimation(
					Float.valueOf(point1.x),
					Float.valueOf(point2.x),
					Float.valueOf(point1.y),
					Float.valueOf(point2.y));
			anim.setDuration(1000);
			anim.setFillAfter(true);

			imageview.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goBack() {
		// Starts a new list screen instead of returning to an existing one, then finishes this
		// screen.
		Intent intent = new Intent(mContext,
				LvbbTrackListActivity.class);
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

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	protected void onDestroy() {
		// running is cleared first so the stepping thread and any message still being dispatched
		// stop acting; removeCallbacksAndMessages(null) then drops every pending message of
		// myHandler before the map view is destroyed.
		running = false;
		myHandler.removeCallbacksAndMessages(null);
		mRunPosMarker = null;
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

}
