/*
 * Shows a map screen for following one tracked device in a case. It downloads an owner photo,
 * tracks the user's own position, and on every location update uploads that position and asks the
 * server for the device's position and for other users on the same case. GetDataByPostTask
 * callbacks pass their results to myHandler, which draws and moves the markers. Bottom popups show
 * owner and theft details, which are loaded by the first popup and reused after that. The track
 * button starts or ends tracking through server calls, and selectTrack together with select()
 * keeps the button's look in step with that state.
 */
package com.selnefen.lvbb.Police;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.BaseActivity;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.commons.ImgLoader;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.LoseAllModel;
import com.selnefen.lvbb.model.OthersPoliceLocationModel;
import com.selnefen.lvbb.model.PoliceLoseInfoModel;
import com.selnefen.lvbb.model.PoliceOwenInfoModel;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DensityUtils;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.wight.PopupWindows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back bar, the photo, the locate button and the three tab
 * texts.
 */
public class TrackMain extends BaseActivity implements View.OnClickListener {

	// 地图
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * A new client is built on every onResume by InitLocation, and it is stopped in onPause,
	 * onStop and onDestroy.
	 */
	private LocationClient mLocationClient;

	private TextView tv_lvbbid, tv_info, tv_track, tv_loseinfo;// 车牌号，车主信息，追踪，失窃信息
	private Button bu_lvbb;// 定位

	private LinearLayout ll_showpic;
	// 放大图
	private ImageView im_showpic;

	private ImageView iv_back, iv_lvphone;

	/**
	 * These flags drive tab styling through select(); selectTrack also decides whether a tap on
	 * tv_track starts tracking or opens the end-tracking popup.
	 */
	private boolean selectLvbbInfo = false;// 选中状态
	private boolean selectTrack = false;
	private boolean selectLoseInfo = false;

	private String photoUrl, phoneurl;// 车主照片，号码
	/**
	 * Decoded on a worker thread, then shown in the header, the enlarged view and the theft popup,
	 * and recycled in onDestroy.
	 */
	private Bitmap mBitmap;
	// 定位点
	private BitmapDescriptor lvbbBitmap, otherBitmap, myBitmap;
	/**
	 * Holds the markers for other users; every OTHER_LOCATION message removes and replaces the
	 * whole set.
	 */
	private ArrayList<Marker> list_police;// 地图上的他人点
	ArrayList<LoseAllModel> list;

	/**
	 * Message codes for myHandler; each carries its payload in msg.obj except GET_BITMAP, which
	 * reads mBitmap.
	 */
	private static final int LVBB_LOCATION = 3;// 定位
	private static final int MY_LOCATION = 2;// 我的定位
	private static final int OTHER_LOCATION = 4;// 其他定位
	private static final int GET_BITMAP = 1;// 网络图片
	// 返回
	private LinearLayout layout;

	/**
	 * Last own position, or null after the listener receives a null location.
	 */
	private LatLng latLng;
	/**
	 * Last device position taken from a server reply; null until the first successful lvbbLocation
	 * reply.
	 */
	private LatLng latLngLvbb;

	// 车主信息
	private String ownerName, ownerPhone, address;

	/**
	 * marker is created by the first own position and moved after that; markerlvbb is created by
	 * the first device position and moved after that.
	 */
	private Marker marker, markerlvbb;
	/**
	 * vehicleId keys the owner request; id is sent as case_id with track, cancel and findOthers,
	 * and is passed on to PoliceResult.
	 */
	private String vehicleId, id;// 车辆ID，案件ID
	private String plateNumber;// 车牌号
	private String lvbbId;// 驴藕标ID

	/**
	 * Only from equal to "main2" opens the screen with tracking shown as on; missingId keys the
	 * theft-info request.
	 */
	private String from, missingId;
	// 失窃信息
	private String missAddress, missTime;
	/**
	 * Preset from the extras, overwritten by a successful theft-info reply, and passed to
	 * PoliceResult when tracking ends.
	 */
	private String claimAddress, claimTime;
	/**
	 * Set by the first theft-info reply whatever its status; after that the popup shows the cached
	 * fields without asking again.
	 */
	private boolean booLose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_mian);
		// Every extra defaults to "", so these strings are non-null right after onCreate and
		// from.equals cannot throw.
		from = rootBundle.getString("from", "");
		photoUrl = rootBundle.getString("photoUrl", "");
		vehicleId = rootBundle.getString("vehicleId", "");
		id = rootBundle.getString("id", "");
		plateNumber = rootBundle.getString("plateNumber", "");
		lvbbId = rootBundle.getString("lvbbId", "");
		missingId = rootBundle.getString("missingId", "");
		id = rootBundle.getString("id", "");
		plateNumber = rootBundle.getString("plateNumber", "");
		missingId = rootBundle.getString("missingId", "");
		claimTime = rootBundle.getString("claimTime", "");
		claimAddress = rootBundle.getString("claimAddress", "");
		missAddress = rootBundle.getString("missAddress", "");
		missTime = rootBundle.getString("missTime", "");
		// For example, from = "main2" gives selectTrack = true, so init paints tv_track in its
		// active state and a tap opens popTrack.
		if (from.equals("main2")) {
			selectTrack = true;
		} else {
			selectTrack = false;
		}
		// Once, here: a return from another screen keeps the photo, the map and the tracking state.
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Must run after setContentView and after the extras are read, since it uses plateNumber,
	 * photoUrl and selectTrack.
	 */
	private void init() {
		layout = (LinearLayout) findViewById(R.id.llBack);
		ll_showpic = (LinearLayout) findViewById(R.id.ll_showpic);
		layout.setOnClickListener(this);
		// 顶部
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_lvphone = (ImageView) findViewById(R.id.iv_lvphone);
		// 放大的图
		im_showpic = (ImageView) findViewById(R.id.im_showpic);
		// 选择车辆信息
		tv_lvbbid = (TextView) findViewById(R.id.tv_lvbbid);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_track = (TextView) findViewById(R.id.tv_track);
		tv_loseinfo = (TextView) findViewById(R.id.tv_loseinfo);

		bu_lvbb = (Button) findViewById(R.id.bu_lvbb);
		bu_lvbb.setOnClickListener(this);

		tv_lvbbid.setText(plateNumber);

		iv_lvphone.setOnClickListener(this);
		tv_info.setOnClickListener(this);
		tv_track.setOnClickListener(this);
		tv_loseinfo.setOnClickListener(this);
		// An empty address is replaced with a fixed default picture, so the download always has a
		// target.
		if (photoUrl == null || photoUrl.equals("")) {
			photoUrl = "http://imgsrc.baidu.com/forum/pic/item/3ac79f3df8dcd1004e9102b8728b4710b9122f1e.jpg";
		}
		// The network read runs off the main thread and only stores mBitmap and signals
		// GET_BITMAP. A non-200 status or any exception sends no message and leaves mBitmap null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(photoUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true); // 设置允许接收数据
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = conn.getInputStream();
						mBitmap = BitmapFactory.decodeStream(inputStream);
						myHandler.sendEmptyMessage(GET_BITMAP);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Icons for the device, for other users and for the user's own position.
		lvbbBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		otherBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.polic_marker);
		myBitmap = BitmapDescriptorFactory.fromResource(R.drawable.iconplace);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 地图缩放大小
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
		mBaiduMap.setMapStatus(msu);

		select(tv_track, selectTrack);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage and posted
	 * Runnables run there, the same thread that touches views and markers.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_BITMAP:
				// Waits for the next layout pass of iv_back. The listener removes itself first so
				// that the header image and blur are applied once per message.
				iv_back.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								iv_back.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								if (mBitmap != null) {
									iv_lvphone.setImageBitmap(mBitmap);
									ImgLoader.blur(mBitmap, iv_back, 20);
								}
							}
						});
				// Set right away, unlike the header, and may be null if decoding failed.
				im_showpic.setImageBitmap(mBitmap);
				break;
			// MY_LOCATION is only sent once marker exists; the try keeps any failure from reaching
			// the looper.
			case MY_LOCATION:
				try {
					LatLng l = (LatLng) msg.obj;
					marker.setPosition(l);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LVBB_LOCATION:
				LatLng lng = (LatLng) msg.obj;
				markerLvbb(lng);
				break;
			case OTHER_LOCATION:
				OthersPoliceLocationModel bean = (OthersPoliceLocationModel) msg.obj;
				markerOtherPolice(bean);
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		// The map view is resumed first, then location updates restart with a freshly built
		// client.
		mMapView.onResume();
		super.onResume();
		InitLocation();
	}

	@Override
	protected void onPause() {
		// Stopping here means no position arrives while the screen is paused.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onPause();
	}

	/**
	 * Asks for high-accuracy positions in "bd09ll" coordinates, the map's own system, so a reading
	 * can be placed as a marker without conversion. The 5000 scan span makes the client report
	 * repeatedly, and an address is requested too. The map's built-in location layer stays off
	 * because the own position is drawn with marker.
	 */
	private void InitLocation() {
		mLocationClient = new LocationClient(mContext);
		MyLocationListener mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.start();
	}

	// 获取绿藕标位置
	private void lvbbLocation() {
		// The first entry is the endpoint and the rest are "name,value" strings; this request ends
		// with a null entry.
		String[] parms = {
				"http://api.tracker.example:70/lvbb-api/location?",
				"lvbb_id," + lvbbId, null };

		new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				// Status 0 means success everywhere in this class. The same body is parsed again
				// with JSONObject to read result.lat and result.lng. A missing key throws
				// JSONException, which is caught, so the device marker stays where it was.
				Basebean bean = ParmsJson.stringToGson(t.second, Basebean.class);
				if (bean != null) {
					if (bean.getStatus() == 0) {
						try {
							JSONObject json = new JSONObject(t.second);
							// getString turns a nested object into its JSON text, so "result" may
							// be an object or a string that holds one.
							JSONObject json1 = new JSONObject(new JSONObject(
									json.getString("result")).toString());
							Double lat = json1.getDouble("lat");
							Double lng = json1.getDouble("lng");
							// The double to text to double round trip gives back the same values.
							latLngLvbb = new LatLng(Double.parseDouble(lat
									+ ""), Double.parseDouble(lng + ""));
							Message message = Message.obtain();
							message.obj = latLngLvbb;
							message.what = LVBB_LOCATION;
							myHandler.sendMessage(message);
							json1.getString("time");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, mContext).execute(parms);
	}

	// 上传位置
	private void upLocation(final LatLng latLng) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] parms = {
						"http://api.tracker.example:70/lvbb-api/user/updateLocation?",
						"user_id," + Long.parseLong(UserStatic.userid),
						"lng," + latLng.longitude, "lat," + latLng.latitude };
				new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {
					@Override
					public void onFinish(Pair<String, String> t) {
						try {
							Basebean bean = ParmsJson.stringToGson(t.second,
									Basebean.class);
							if (bean != null) {
								if (bean.getStatus() == 0) {
									Log.i("ZYB", "我的位置上传succeed");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, mContext).execute(parms);
			}
		}).start();
	}

	// 其他警车位置
	private void outherLocation() {
		// A reply with an empty result sends no message, so the markers drawn from the last
		// non-empty reply stay on the map.
		String[] parms = {
				"http://api.tracker.example:70/lvbb-api/case/findOthers?",
				"case_id," + id,
				"user_id," + UserStatic.userid, null };
		new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				OthersPoliceLocationModel bean = ParmsJson.stringToGson(
						t.second, OthersPoliceLocationModel.class);
				if (bean != null) {
					if (bean.getStatus() == 0) {
						if (bean.getResult().size() > 0) {
							Message message = Message.obtain();
							message.what = OTHER_LOCATION;
							message.obj = bean;
							myHandler.sendMessage(message);
						}
					}
				}
			}
		}, mContext).execute(parms);
	}

	/**
	 * Removes every previous marker, then adds one for each result entry. For example, 3 markers
	 * followed by a reply with 2 entries leaves 2 on the map. An exception partway through ends
	 * the loop silently.
	 */
	private void markerOtherPolice(OthersPoliceLocationModel bean) {
		try {
			if (list_police != null) {
				for (int i = 0; i < list_police.size(); i++) {
					Marker marker_p = list_police.get(i);
					marker_p.remove();
				}
			}
			list_police = new ArrayList<Marker>();
			for (int i = 0; i < bean.getResult().size(); i++) {
				LatLng olatLng = new LatLng(
						bean.getResult().get(i).getLat(),
						bean.getResult().get(i).getLng());
				Marker marker_p = (Marker) (mBaiduMap.addOverlay(new MarkerOptions()
						.position(olatLng).icon(otherBitmap)));
				list_police.add(marker_p);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Ignores null. Creates the marker the first time and moves it after that, so only one device
	 * marker ever exists.
	 */
	private void markerLvbb(LatLng lng) {
		try {
			if (lng != null) {
				if (markerlvbb == null) {
					markerlvbb = (Marker) (mBaiduMap.addOverlay(new MarkerOptions()
							.position(lng).icon(lvbbBitmap)));
				} else {
					markerlvbb.setPosition(lng);
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			finish();
			break;
		case R.id.tv_track:
			// When tracking is on, a popup offers cancel or finish; otherwise Track() asks the
			// server to start.
			if (selectTrack) {// 已经开启的追踪
				popTrack();
			} else {// 还没有追踪的
				Track();
			}
			break;
		case R.id.iv_lvphone:
			// Only reacts once the photo download has succeeded.
			if (mBitmap != null) {
				ImageShow();
			}
			break;
		case R.id.bu_lvbb:
			// 定位绿藕标
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLngLvbb);
			mBaiduMap.animateMapStatus(u);
			break;
		case R.id.tv_info:
			popInfo();
			break;
		case R.id.tv_loseinfo:
			popLoseInfo();
			break;
		}
	}

	// 切换选中状态的样式
	private void select(TextView view, boolean boo) {
		switch (view.getId()) {
		case R.id.tv_track:
			if (boo) {
				view.setBackgroundColor(Color.parseColor("#FF9000"));
				view.setText("结束");
			} else {
				view.setBackgroundColor(Color.parseColor("#00ADEF"));
				view.setText("追踪");
			}
			break;
		default:
			if (boo) {
				view.setTextColor(Color.parseColor("#00ADEF"));
			} else {
				view.setTextColor(Color.parseColor("#333333"));
			}
			break;
		}
	}

	// 车主信息
	private void popInfo() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.police_pop_selfinfo, null);
		int hight = 150;// dp: PopupWindows converts it to px
		View v = findViewById(R.id.lin_lay);
		PopupWindows pop = new PopupWindows(activity, view, hight) {
			@SuppressWarnings("deprecation")
			@Override
			public void init(View view) {
				final TextView tv_phone = (TextView) view
						.findViewById(R.id.tv_phone);
				final TextView tv_phones = (TextView) view
						.findViewById(R.id.tv_phones);
				final TextView tv_address = (TextView) view
						.findViewById(R.id.address);
				final TextView tv_name = (TextView) view
						.findViewById(R.id.tv_name);
				// 获取车主
				if (ownerName == null || ownerName.equals("")) {
					String[] params = {
							"http://api.tracker.example:70/lvbb-api/missing/ownerInfo?",
							"vehicle_id," + vehicleId, null };
					new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {
						@Override
						public void onFinish(Pair<String, String> t) {
							PoliceOwenInfoModel bean = ParmsJson.stringToGson(
									t.second, PoliceOwenInfoModel.class);
							if (bean != null && bean.getStatus() == 0) {
								ownerName = bean.getResult().getOwnerName();
								ownerPhone = bean.getResult().getOwnerPhone();
								address = bean.getResult().getOwnerAddress();
								tv_phone.setText(ownerPhone);// 电话
								tv_name.setText(ownerName); // 车主
								tv_address.setText(address);// 住址
							}
						}
					}, mContext).execute(params);
				} else {
					tv_phone.setText(ownerPhone);// 电话
					tv_name.setText(ownerName); // 车主
					tv_address.setText(address);// 住址
				}

				// Dials whatever tv_phone shows, and does nothing when it is empty. ACTION_CALL
				// needs the CALL_PHONE permission.
				tv_phones.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String number = tv_phone.getText().toString().trim();
						if (number != null && !number.equals("")) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.CALL");
							intent.setData(Uri.parse("tel:" + number));
							// 用intent启动拨打电话
							startActivity(intent);
						}
					}
				});
			}

			// Puts tv_info back to its unselected style.
			@Override
			public void isShow() {
				selectLvbbInfo = false;
				select(tv_info, selectLvbbInfo);
			}
		};
		// Once shown, tv_info is styled as selected until isShow resets it.
		if (!pop.isShowing()) {
			pop.showAtLocation(v, Gravity.BOTTOM, 1, DensityUtils.dip2px(mContext, 60));
			selectLvbbInfo = true;
			select(tv_info, selectLvbbInfo);

		}
	}

	// 失窃信息
	private void popLoseInfo() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.police_pop_loseinfo, null);
		View v = findViewById(R.id.lin_lay);
		PopupWindows pop = new PopupWindows(activity, view, view.getHeight()) {
			@Override
			public void init(View view) {
				final TextView tv_loseadress = (TextView) view
						.findViewById(R.id.tv_loseadress);
				final TextView tv_losetime = (TextView) view
						.findViewById(R.id.tv_losetime);
				final TextView tv_loseadress1 = (TextView) view
						.findViewById(R.id.tv_loseadress1);
				final TextView tv_losetime1 = (TextView) view
						.findViewById(R.id.tv_losetime1);
				final ImageView img = (ImageView) view
						.findViewById(R.id.iv_losephone);
				// Because booLose turns true even on a failed reply, later popups then show the
				// values that came with the extras.
				if (!booLose) {
					// 获取失窃资料
					String[] parmsMl = {
							"http://api.tracker.example:70/lvbb-api/missing/missingInfo?",
							"missing_id," + missingId, null };
					new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {
						@Override
						public void onFinish(Pair<String, String> t) {
							booLose = true;
							PoliceLoseInfoModel bean = ParmsJson.stringToGson(
									t.second, PoliceLoseInfoModel.class);
							if (bean != null && bean.getStatus() == 0) {
								claimTime = bean.getResult().getClaimTime();
								missAddress = bean.getResult()
										.getMissAddress();
								missTime = bean.getResult().getMissTime();
								claimAddress = bean.getResult()
										.getClaimAddress();
								tv_loseadress.setText(claimAddress);
								tv_losetime.setText(claimTime);
								tv_loseadress1.setText(missAddress);
								tv_losetime1.setText(missTime);
								if (img != null) {
									img.setImageBitmap(mBitmap);
								}
							}
						}
					}, mContext).execute(parmsMl);

				} else {
					tv_loseadress.setText(claimAddress);
					tv_losetime.setText(claimTime);
					tv_loseadress1.setText(missAddress);
					tv_losetime1.setText(missTime);
					img.setImageBitmap(mBitmap);
				}
				// Closes the popup and opens the enlarged photo, but only once it has downloaded.
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mBitmap != null) {
							if (mBitmap != null) {
								dismiss();
								ImageShow();
							}
						}
					}
				});
			}

			// While the popup is showing, this marks tv_info selected; otherwise it clears
			// tv_loseinfo.
			@Override
			public void isShow() {
				if (this.isShowing()) {
					selectLvbbInfo = true;
					select(tv_info, selectLvbbInfo);
				} else {
					selectLoseInfo = false;
					select(tv_loseinfo, selectLoseInfo);
				}
			}
		};
		if (!pop.isShowing()) {
			pop.showAtLocation(v, Gravity.BOTTOM, 1, DensityUtils.dip2px(mContext, 60));
			selectLoseInfo = true;
			select(tv_loseinfo, selectLoseInfo);
		}
	}

	// 结束追踪
	private void popTrack() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.police_pop_track, null);
		View v = findViewById(R.id.tv_info);
		// Cancel asks the server to stop tracking and closes the popup. Finish opens PoliceResult
		// with the case and claim data. Appending "" sends the text "null" for any claim field
		// that a reply set to null.
		PopupWindows pop = new PopupWindows(activity, view, view.getHeight()) {
			@Override
			public void init(View view) {
				final Button bu_cacle_track = (Button) view
						.findViewById(R.id.bu_cacle_track);
				final Button bu_edd = (Button) view.findViewById(R.id.bu_edd);
				// 取消跟踪
				bu_cacle_track.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cacleTrack();
						dismiss();
					}
				});
				// 追踪结束
				bu_edd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, PoliceResult.class);
						intent.putExtra("case_id", id);
						intent.putExtra("claimTime", claimTime + "");
						intent.putExtra("claimAddress", claimAddress + "");
						intent.putExtra("plateNumber", plateNumber + "");
						startActivity(intent);
						dismiss();
					}
				});
			}

			@Override
			public void isShow() {
			}
		};
		// Showing the popup keeps selectTrack true; only a successful cancel reply in cacleTrack
		// clears it.
		if (!pop.isShowing()) {
			pop.showAtLocation(v, Gravity.BOTTOM, 1, DensityUtils.dip2px(mContext, 60));
			selectTrack = true;
			select(tv_track, selectTrack);
		}
	}

	// 取消跟踪
	private void cacleTrack() {
		// Unlike the other requests, this parameter list has no trailing null entry.
		String[] cacle_track = {
				"http://api.tracker.example:70/lvbb-api/case/cancleTrack?",
				"case_id," + id,
				"user_id," + UserStatic.userid };
		new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				// A null bean shows the network message; status 0 switches tracking off; any other
				// status shows the server's message.
				Basebean bean = ParmsJson.stringToGson(t.second, Basebean.class);
				if (bean == null) {
					ActivityHelper.ShowById(mContext, R.string.network);
				} else {
					if (bean.getStatus() == 0) {
						selectTrack = false;
						select(tv_track, selectTrack);
					} else {
						ActivityHelper.ShowByStr(mContext,
								bean.getReturnMessage());
					}
				}
			}
		}, mContext).execute(cacle_track);
	}

	// 开始追踪
	private void Track() {
		// Mirrors cacleTrack: status 0 switches tracking on and repaints tv_track.
		String[] Notrack = { "http://api.tracker.example:70/lvbb-api/case/track?",
				"case_id," + id, "user_id," + UserStatic.userid };
		new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				Basebean bean = ParmsJson.stringToGson(t.second,
						Basebean.class);
				if (bean != null) {
					if (bean.getStatus() == 0) {
						selectTrack = true;
						select(tv_track, selectTrack);
					} else {
						ActivityHelper.ShowByStr(mContext,
								bean.getReturnMessage());
					}
				} else {
					ActivityHelper.ShowById(mContext, R.string.network);
				}
			}
		}, mContext).execute(Notrack);
	}

	/***
	 * 定位监听
	 */
	private class MyLocationListener implements BDLocationListener {

		/**
		 * Ignores updates once mLocationClient is null.
		 */
		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (mLocationClient != null) {
				// On the main thread, where the map, its markers and latLng are changed.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null location clears latLng and skips all three requests.
						if (location == null) {
							latLng = null;
						} else {
							latLng = new LatLng(
									Double.parseDouble(location.getLatitude() + ""),
									Double.parseDouble(location.getLongitude() + ""));
							try {
								// The first position creates marker and centers the map once;
								// later positions only move the marker through MY_LOCATION, so the
								// view does not follow the user.
								if (marker == null) {
									marker = (Marker) (mBaiduMap.addOverlay(new MarkerOptions()
											.position(latLng).icon(myBitmap)));
									MapStatusUpdate update = MapStatusUpdateFactory
											.newLatLng(latLng);
									mBaiduMap.setMapStatus(update);
								} else {
									Message message = Message.obtain();
									message.what = MY_LOCATION;
									message.obj = latLng;
									myHandler.sendMessage(message);
								}
								// Each position update polls the server three times: it uploads
								// the position, then refreshes other users and the device marker.
								upLocation(latLng);
								outherLocation();
								lvbbLocation();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}

	@Override
	protected void onStop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onStop();
	}

	/**
	 * Stops location, destroys the map view, then recycles the photo; the views that show it are
	 * going away with the activity.
	 */
	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		mMapView = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the enlarged photo if it is open, and otherwise finishes the screen. Other
		// keys do nothing, and the method always returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ll_showpic.getVisibility() == View.VISIBLE) {
				ImageDissmiss();
			} else {
				finish();
			}
		}
		return false;
	}

	// 弹出图片
	private void ImageShow() {
		// im_showpic already received the bitmap in GET_BITMAP, so showing the container is
		// enough.
		if (mBitmap != null) {
			ll_showpic.setVisibility(View.VISIBLE);
		}
	}

	// 隐藏图片
	private void ImageDissmiss() {
		ll_showpic.setVisibility(View.GONE);
	}

}
