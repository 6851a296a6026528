/*
 * Shows one day's recorded track on a Baidu map and then replays it. onCreate reads the day, times
 * and totals from the launching Intent, and a worker thread fetches the track as JSON. myHandler
 * passes that JSON on the UI thread to handDrvdata, which parses it into latLngList and starts
 * DrawlineTherad to draw each segment and animate the image view along it. After the last segment,
 * a COMPLETE message starts startMuniRun, which posts one point every 500 ms so drawStep can move
 * the marker. The worker threads and the UI thread share latLngList, point1 and point2, and
 * onDestroy stops the replay through running.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The geocoder callbacks required by OnGetGeoCoderResultListener are left empty.
 */
public class LvbbTrackActivity extends BaseActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private Marker mRunPosMarker;
	/**
	 * Stays null until handDrvdata builds it on the UI thread; DrawlineTherad and the startMuniRun
	 * thread then only read it.
	 */
	private ArrayList<LatLng> latLngList = null;
	private ImageView imageview = null;

	private LinearLayout llBack;
	// 跑步开始结束时分
	private String day = "", minute = "",mile = "";
	/**
	 * Hold the two ends of the current segment, written by the drawing and replay threads and read
	 * by translateTracked on the UI thread.
	 */
	private String start, end;
	private LatLng point1, point2;
	/**
	 * The marker icon used by drawStep; onDestroy recycles it, so it must not be used after
	 * destruction.
	 */
	BitmapDescriptor bitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_marka);
	private TextView lbltime, lblTotalMile, lblTotalTime,lbltitle;
	// 动画线程
	private boolean running = true;
	/**
	 * The four message codes have distinct values so that myHandler's switch can tell fetch
	 * results, replay steps, drawn segments and completion apart.
	 */
	private static final int MSG_DATA_CHANGE = 17;
	private static final int COMPLETE = 18;
	private final int TRACK_LIST = 1;
	private final int ANIMITION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while reading the extras or binding views is only printed, so initMap and
		// initData still run.
		try {
			// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
			// 注意该方法要再setContentView方法之前实现
			SDKInitializer.initialize(getApplicationContext());
			setContentView(R.layout.lvbbtrack);

			llBack = (LinearLayout) findViewById(R.id.llBack);
			llBack.setOnClickListener(this);
			Intent intent = getIntent();
			day = intent.getStringExtra("date");
			mile = intent.getStringExtra("mile");
			minute = intent.getStringExtra("minute");
			start = intent.getStringExtra("start");
			end = intent.getStringExtra("end");
			lbltime = (TextView) findViewById(R.id.lbltime);
			lbltime.setText(start + "-" + end);
			lblTotalMile = (TextView) findViewById(R.id.lblTotalMile);
			lblTotalMile.setText(mile);
			lblTotalTime = (TextView) findViewById(R.id.lblTotalTime);
			lblTotalTime.setText(minute);
			lbltitle=(TextView)findViewById(R.id.lbltitle);
			// Shows only the first ten characters of the date extra; a shorter or null extra
			// throws and is caught below.
			lbltitle.setText(day.substring(0,10));
		} catch (Exception e) {
			e.printStackTrace();
		}

		initMap();
		initData();
	}

	private void initMap() {

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 地图数据的获取
	 */
	private void initData() {

		// The network call runs off the UI thread, and the result comes back through myHandler
		// because views and the map may only be touched on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String track_list = DataService
							.locateList("https://api.tracker.example:70/lvbb-api/location/trail?",UserStatic.LVBB_ID,day);

					Message msg = Message.obtain();
					msg.what = TRACK_LIST;
					msg.obj = track_list;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the message still arrives with a null obj, which String.valueOf
					// in the handler turns into the text "null".
					Message msg = Message.obtain();
					msg.what = TRACK_LIST;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}

			}
		}).start();

	}

	// 图形显示类
	public class DrawlineTherad extends Thread {
		public void run() {
			try {
				// n points give n-1 segments, so an empty or single-point list draws nothing and
				// goes straight to COMPLETE.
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
					// Only the first segment centres the map on the starting point at zoom 16, and
					// later segments keep that view.
					if (i == 1) {
						MapStatus mMapStatus = new MapStatus.Builder()
								.target(point1).zoom(16).build();

						MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
								.newMapStatus(mMapStatus);
						// Returning here ends the thread without sending COMPLETE, so the replay
						// never starts.
						if (mBaiduMap == null) {
							return;
						}
						mBaiduMap.setMapStatus(mMapStatusUpdate);
					}

					mBaiduMap.addOverlay(polygonOption);

					// Each drawn segment is also sent to the UI thread, where translate slides the
					// image between its screen positions.
					Message message = new Message();
					message.obj = ptstest;
					message.what = MSG_DATA_CHANGE;
					myHandler.sendMessage(message);
				}

				Message message = new Message();
				message.what = COMPLETE;
				myHandler.sendMessage(message);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 使用动画效果绘制行动路线
	 * 
	 * @param latlng1
	 * @param latlng2
	 */
	public void translateTracked(LatLng latlng1, LatLng latlng2) {
		try {
			// The red line uses the shared fields point1 and point2 rather than the parameters;
			// drawStep passes those same fields, so both describe the same step.
			List<LatLng> ptstest = new ArrayList<LatLng>();
			ptstest.add(point1);
			ptstest.add(point2);

			OverlayOptions polygonOption = new PolylineOptions()
					.points(ptstest).color(
							mContext.getResources().getColor(R.color.red));
			mBaiduMap.addOverlay(polygonOption);
			Projection projection = mBaiduMap.getProjection();
			// Converts map coordinates to screen pixels with the current projection, so the motion
			// follows whatever zoom and centre the map has right now.
			Point point1 = projection.toScreenLocation(latlng1);
			Point point2 = projection.toScreenLocation(latlng2);
			imageview = (ImageView) findViewById(R.id.imageview);
			TranslateAnimation anim = new TranslateAnimation(
					Float.valueOf(point1.x), Float.valueOf(point2.x),
					Float.valueOf(point1.y), Float.valueOf(point2.y));
			// The 1000 ms slide is longer than the 500 ms replay interval, so each new animation
			// replaces the one still running; fill-after leaves the view at the end point.
			anim.setDuration(1000);
			anim.setFillAfter(true);
			imageview.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void translate(LatLng latlng1, LatLng latlng2) {
		try {

			Projection projection = mBaiduMap.getProjection();
			Point point1 = projection.toScreenLocation(latlng1);
			Point point2 = projection.toScreenLocation(latlng2);
			imageview = (ImageView) findViewById(R.id.imageview);
			TranslateAnimation anim = new TranslateAnimation(
					Float.valueOf(point1.x), Float.valueOf(point2.x),
					Float.valueOf(point1.y), Float.valueOf(point2.y));
			anim.setDuration(1000);
			anim.setFillAfter(true);
			imageview.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理地图数据
	 * 
	 * @param track_list
	 */
	protected void handDrvdata(String track_list) {
		try {
			// Catches both a missing body and the "null" string produced by a failed fetch.
			if (track_list == null || track_list.equals("null")) {
				Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
				return;
			}
			latLngList = new ArrayList<LatLng>();
			JSONObject objData;
			objData = new JSONObject(track_list);
			// Points are read only when status is 0 and result is not empty; otherwise latLngList
			// stays empty and the drawing thread finishes at once.
			if (objData.getInt("status") == 0
					&& !objData.getString("result").equals("")) {
				JSONArray arr = objData.getJSONArray("result");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// Entries that lack either coordinate are skipped instead of failing the whole
					// parse.
					if (!obj.isNull("lng") && !obj.isNull("lat")) {
						// LatLng takes latitude first, and the coordinates arrive as strings, so
						// they are parsed with parseDouble.
						LatLng latLng = new LatLng(Double.parseDouble(obj
								.getString("lat")), Double.parseDouble(obj
								.getString("lng")));
						latLngList.add(latLng);
					}
				}
			}
			try {
				new DrawlineTherad().start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重写返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first opens the track list through goBack and then still gets its default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 监听到返回按钮点击事件
			goBack();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void startMuniRun() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// running is checked before every step, so onDestroy stops the loop at the next
				// point.
				for (int i = 0; i < latLngList.size() && running; i++) {
					try {
						// The first step uses the first point for both ends, so its red line and
						// slide have zero length.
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
						// Spaces replay steps 500 ms apart; an exception anywhere in the step,
						// including an interrupted sleep, only skips that point.
						Thread.sleep(500);

					} catch (Exception e) {
					}
				}
			}
		}).start();

	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRACK_LIST:
				// String.valueOf turns a null obj into "null", which handDrvdata treats as a
				// failed fetch.
				String track_list = String.valueOf(msg.obj);
				handDrvdata(track_list);
				break;
			case ANIMITION:
				LatLng latLng = (LatLng) msg.obj;
				drawStep(latLng);
				break;

			case MSG_DATA_CHANGE:
				List<LatLng> ptstest = (List<LatLng>) msg.obj;
				// Each message carries exactly two points, built by DrawlineTherad as one segment.
				translate(ptstest.get(0), ptstest.get(1));
				break;
			case COMPLETE:
				startMuniRun();
				break;
			default:
				break;
			}
		}
	};

	public void drawStep(LatLng latlng) {
		try {
			// Removing the old marker first keeps only one position marker on the map.
			if (mRunPosMarker != null) {
				mRunPosMarker.remove();
				mRunPosMarker = null;
			}
			if (latlng != null) {

				MarkerOptions markeroptions = new MarkerOptions()
						.position(latlng).icon(bitmap).zIndex(16)
						.draggable(false);
				mRunPosMarker = (Marker) (mBaiduMap.addOverlay(markeroptions));

				// Draws the current segment in red and slides the image along it, using the point1
				// and point2 that the replay thread set before posting.
				translateTracked(point1, point2);

				// --------------------------------------------移动动画
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
				mBaiduMap.animateMapStatus(u);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void goBack() {
		Intent intent = new Intent(mContext, LvbbTrackListActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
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
	protected void onDestroy() {
		try {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			// Stops the replay loop and drops queued messages so that no pending step reaches a
			// destroyed map.
			running = false;
			myHandler.removeCallbacksAndMessages(null);
			mRunPosMarker = null;
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mMapView = null;
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
