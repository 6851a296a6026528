/*
 * Shows one vehicle's position on a map and keeps it updated while the screen is visible. The
 * start coordinates arrive as string extras "lat" and "lng". They are reverse-geocoded once, so
 * the callback can drop a marker and center the view at zoom 15, and they seed both ends of the
 * track. While started, a timer thread polls the location service and hands each raw response to a
 * main-thread Handler. The Handler parses it, moves point2 into point1, stores the new fix in
 * UserStatic, and redraws the moving marker, a red segment between the last two fixes and a
 * sliding car image.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.baidu.mapapi.search.core.SearchResult;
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

/**
 * 
 * 类描述：			查看异常位置，地图
 *
 */
public class ExceptionPositionMapActivity extends BaseActivity implements OnGetGeoCoderResultListener{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch = null;	
	private BitmapDescriptor mCurrentMarker;
	private Marker mRunPosMarker;
	private LinearLayout llBack;
	
	private double lat=0.0; //纬度
	private double lng=0.0; //经度
	/**
	 * Message code that the polling task posts and myHandler matches; any other code is ignored.
	 */
	private final int GET_LOCATION =1;
	private boolean isFirstLoc = true; // 是否首次定位	
	/**
	 * Icon reused for the moving marker on every update; onDestroy recycles it.
	 */
	private BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
	private Timer timer;
	
	/**
	 * 小红车移动动画
	 * */
	private ImageView imageview;
	/**
	 * point1 and point2 form a sliding pair: each accepted update copies point2 into point1 and
	 * puts the new fix in point2.
	 */
	private LatLng point1;//轨迹的第一个大头针的经纬度
	private  LatLng  point2;//轨迹的第二个大头针的经纬度

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exceptionlocation);
		
		Intent dataIntent = getIntent();
		// Both extras must be numeric strings: a missing extra or unparsable text throws here
		// before the map is set up.
		lat =Double.parseDouble(dataIntent.getStringExtra("lat"));
		lng =Double.parseDouble(dataIntent.getStringExtra("lng"));
		
		// Must run after lat and lng are parsed, because initMap builds the first map center from
		// them.
		initMap();
		llBack = (LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * 初始化地图
	 * */
	private void initMap(){
		try{
			mMapView = (MapView)findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			/**
			 * 地图缩放到级别16
			 * */
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
			mBaiduMap.setMapStatus(msu);
			/**
			 * 开启图层位置功能
			 * */
			mBaiduMap.setMyLocationEnabled(true);
			//创建地址解析器
			mSearch = GeoCoder.newInstance();
			// Registers this activity, so both the forward and reverse geocode callbacks below
			// arrive here.
			mSearch.setOnGetGeoCodeResultListener(this);
			/**
			 * 拿到上个页面传递过来的坐标，来创建车辆的位置图标
			 * */
			LatLng ptCenter = new LatLng(lat,lng);
			// Both track ends start at the passed position, so the first polled fix draws a
			// segment from that position to the new one.
			point1 =ptCenter;
			point2 =ptCenter;
			// 反地理编码查询
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Polling starts with no delay and repeats every 10000 ms, which is 10 s. onStop cancels
		// the timer, so each start polls on a new one.
		timer = new Timer();
		timeTask();
		
		
	}
	
	@Override
	protected void onStop() {
		// Stops polling while the screen is not visible; a cancelled Timer cannot be reused, which
		// is why onStart builds a new one.
		timer.cancel();
		super.onStop();
	}

	@Override
	protected void onPause() {
		// MapView receives the host's pause and resume calls so the map stops and restarts
		// rendering with the activity.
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
		try{
			// The timer was normally already cancelled in onStop; cancelling again has no further
			// effect.
			if (timer!=null){
				timer.cancel();
			}
			if (bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
			mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            mMapView = null;
			mSearch.destroy();
			super.onDestroy();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 时间任务调度，每十秒去获取车辆当前的定位信息
	 */
	public void timeTask(){

		// run executes on the timer's background thread, so it only fetches data and leaves all
		// view work to myHandler on the main thread.
		TimerTask task = new TimerTask(){
			public void run(){
				try{
					//这里请求网络，获取最新的位置信息，交给handler处理
					String LocationData = DataService.location("http://api.service.example:70/lvbb-api/location?", UserStatic.LVBB_ID);// 获取最新的位置信息
					
					Message msg = Message.obtain();
					msg.what = GET_LOCATION;
					// The raw response string goes to the handler unparsed; parsing and drawing
					// happen in handLocation.
					msg.obj = LocationData;
					myHandler.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		timer.schedule(task, 0,10000);
	}
	
	
	/**
	 * Created during activity construction, this Handler is bound to the main thread, so
	 * handleMessage may touch the map and views.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			 switch(msg.what){
			 case GET_LOCATION:
				 // String.valueOf turns a null response into the text "null", which handLocation
				 // rejects.
				 String locationData = String.valueOf(msg.obj);
				 handLocation(locationData);
				 break;
			 }
		} 
	};
	
	/**
	 * 按地址搜索网络回调接口
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		try{
			// A null result or any error code returns early and leaves the map as it is.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 查询失败，不做处理
				return;
			} else {
				// clear removes every overlay, including the moving marker and earlier track
				// segments, before the single result marker is added.
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
				LatLng latLng = new LatLng(result.getLocation().latitude,result.getLocation().longitude);
				MapStatus mMapStatus = new MapStatus.Builder()
						.target(latLng).zoom(15).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				String strInfo = String.format("纬度：%f 经度：%f",
						result.getLocation().latitude,
						result.getLocation().longitude);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析最新的位置信息并绘制移动点
	 * @param locationData 位置信息JSON字符串
	 */
	protected void handLocation(String locationData) {
		// Non-null and not the literal "null"; any other text is parsed as JSON, and a parse error
		// is only printed.
		if(locationData != null && !locationData.equals("null")){
			try {
				JSONObject objData = new JSONObject(locationData);
				int status = objData.getInt("status");
				// Only status 0 with a non-empty "result" is used, e.g.
				// {"status":0,"result":{"lat":..,"lng":..,"time":..}}; other responses change
				// nothing.
				if (status == 0 && !objData.getString("result").equals("")) {
					
					UserStatic.lat = objData.getJSONObject("result").getDouble("lat");
					UserStatic.lng = objData.getJSONObject("result").getDouble("lng");
					
					LatLng laLng = new LatLng(UserStatic.lat,UserStatic.lng);
					//轨迹的第一个大头针的经纬度
					 point1=point2;
					//轨迹的第二个大头针的经纬度
					 point2=laLng;
					// If "time" is missing, the exception comes after the track points have moved,
					// so drawStep is skipped for this update.
					UserStatic.time = objData.getJSONObject("result").getString("time");
					
					// 绘制移动点
					drawStep(laLng);					
				}
			    
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		try{
			// Same rule as the forward callback: a failed lookup leaves the map untouched.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 查询失败，不做处理
				return;
			} else {
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
				LatLng latLng = new LatLng(result.getLocation().latitude
						,result.getLocation().longitude);
				MapStatus mMapStatus = new MapStatus.Builder().target(latLng)
				.zoom(15).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// goBack finishes the activity, and the key event still goes on to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			goBack();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 点击返回键
	 * */
	private void goBack() {
		finish();
	    
	}

	/***
	 * 在地图上绘制移动点：先移除旧的标记，再添加新的标记，并绘制轨迹动画
	 */
	public void drawStep(LatLng latlng) {
		try{
			// Removing the old marker first keeps exactly one moving marker on the map, while
			// earlier track lines stay.
			if (mRunPosMarker != null) {
				mRunPosMarker.remove();
				mRunPosMarker = null;
			}
			// A null position only clears the marker, with no new marker, line or animation.
			if (latlng == null) {
				return;
			}
			MarkerOptions markeroptions = new MarkerOptions()
			.position(latlng).icon(this.bitmap).zIndex(16).draggable(false);
			// addOverlay returns a general overlay; it is a Marker here because MarkerOptions were
			// passed.
			mRunPosMarker = (Marker) mBaiduMap.addOverlay(markeroptions);
			// Passes the fields, so the line and the animation use the same two fixes.
			translateTracked(point1,point2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	  /**
     * 绘制轨迹线，并实现小车沿轨迹移动的动画
     * @param latlng1  轨迹的起始点经纬度
     * @param latlng2  轨迹的终点经纬度
     * **/
    public void  translateTracked(LatLng latlng1,LatLng latlng2){
    	try{
    		// The line is built from the fields point1 and point2, not the parameters; drawStep
    		// passes those same fields, so they agree.
    		List<LatLng> ptstest=new ArrayList<LatLng>();
    		ptstest.add(point1);
    		ptstest.add(point2);
    		
    		OverlayOptions polygonOption = new PolylineOptions().points(ptstest).color(mContext.getResources().getColor(R.color.red));  
    		// Each update adds one more segment, so the drawn track grows until the map is
    		// cleared.
    		mBaiduMap.addOverlay(polygonOption);
    		/**
    		 * 从地图坐标转屏幕坐标
    		 * */
    		Projection projection=mBaiduMap.getProjection();
    		/**
    		 * 起点的屏幕坐标
    		 * */
    		Point  point1 =	projection.toScreenLocation(latlng1);
    		/**
    		 * 终点的屏幕坐标
    		 * */
    		Point   point2  =projection.toScreenLocation(latlng2);
    		/**
    		 * 车图标imgview
    		 * */
    		imageview =(ImageView)findViewById(R.id.imageview);
    		
    		
    		// Arguments are fromX, toX, fromY, toY offsets in pixels from the image's laid-out
    		// position. For example, screen points (100,200) and (130,180) slide it from offset
    		// (100,200) to (130,180).
    		TranslateAnimation  anim = new TranslateAnimation(Float.valueOf(point1.x), Float.valueOf(point2.x),Float.valueOf(point1.y), Float.valueOf(point2.y));
    		anim.setDuration(1000);
    		// fillAfter keeps the image at the end offset until the next update starts a new slide
    		// from the next start point.
    		anim.setFillAfter(true);
    		imageview.startAnimation(anim);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	
    }



   
    
}
