/*
 * Runs the launch screen: shows a landing ad, logs in with stored credentials, then opens the
 * police home, the main home or a vehicle picker. onStart calls initData, which sends first-run
 * users to the guide and otherwise fetches the ad on a worker thread. handAddData then shows a
 * cached or downloaded image and calls initLoginData, which waits three seconds unless skipped and
 * posts the login reply. handLoginData routes userType 2 to the police home and otherwise loads
 * vehicles: one vehicle goes straight to the home screen, while several show a spinner confirmed
 * by btnsure. Worker threads report only through myHandler, and the goIndex and goWebapp flags
 * make sure at most one navigation happens.
 */
package com.selnefen.lvbb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.selnefen.lvbb.Police.IndexPolice;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.IsLogin;
import com.selnefen.lvbb.bll.LvbbInfo;
import com.selnefen.lvbb.bll.User;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.broadcastreceiver.PushMessageReceiver;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.ImageTool;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SplashActivity extends BaseActivity implements View.OnClickListener {

	private static final int LOGIN = 1;
	private static final int LOGIN_FAIL = 2;
	public static final int GET_LVBB_INFO_SUCCESS = 3;
	public static final int GET_LVBB_INFO_FAIL = 4;
	public static final int GET_LVBB_ADD = 5;
	public static final int GET_BITMAP = 6;
	public static final int CHOOSE_LVBB = 7;
	private final String mTag = "SplashActivity";
	private ImageView imgloading;
	private LinearLayout lllogo;
	private Spinner spinnergroup_priority;
	private Button btnskip;
	/**
	 * Link of the current ad; while it stays empty, taps on the ad image are ignored.
	 */
	private String add_url = "";
	/**
	 * Written by the download thread and read in the GET_BITMAP case on the main thread.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Set once the ad page is opened, after which goIndex, goLogin and goPolice do nothing.
	 */
	private boolean goWebapp = false;
	/**
	 * When true, initLoginData starts logging in at once instead of waiting three seconds.
	 */
	private boolean isskip = false;
	private LinearLayout llvehicleselect;
	private Button btnsure;
	private RelativeLayout rlad;
	/**
	 * Set when a home screen has been started, so a second result (skip plus ad path, say) cannot
	 * start another one.
	 */
	private boolean goIndex = false;
	private ArrayAdapter<String> adapter;
	/**
	 * listItem and mListActivityType run in parallel: plate i in listItem comes from map i.
	 */
	private List<String> listItem = new ArrayList<String>();
	private List<Map<String, String>> mListActivityType = new ArrayList<Map<String, String>>();
	/**
	 * Raw vehicle array, kept so the chosen vehicle's full JSON can be saved.
	 */
	private JSONArray arr;
	public static PushMessageReceiver pushReceiver;
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is hidden for every message type, before dispatching.
			mActivityHelper.hideProgressDialog();
			switch (msg.what) {
			case LOGIN:
				String loginData = String.valueOf(msg.obj);
				handLoginData(loginData);
				break;
			// 登录失败
			case LOGIN_FAIL:
				String data = String.valueOf(msg.obj);
				Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
				break;
			// 进入主页
			case GET_LVBB_INFO_SUCCESS:
				goIndex();
				break;
			// 获取失败
			case GET_LVBB_INFO_FAIL:
				// A failed vehicle load shows the server message or exception text, then falls
				// back to the main home screen.
				String failData = String.valueOf(msg.obj);
				Toast.makeText(mContext, failData, Toast.LENGTH_SHORT).show();
				goLogin();
				break;
			// 获取广告页
			case GET_LVBB_ADD:
				String addData = (String) msg.obj;
				handAddData(addData);
				break;
			// 获取bitmap
			case GET_BITMAP:
				// The downloaded ad is shown, and login starts, only once a bitmap has been
				// decoded.
				if (mBitmap != null) {
					imgloading.setImageBitmap(mBitmap);
					lllogo.setVisibility(View.VISIBLE);
					initLoginData();
				}
				break;
			case CHOOSE_LVBB:
				chooseLvbb();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full-screen flags are set before setContentView so the splash layout starts without a
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
		pushReceiver = new PushMessageReceiver();
		// 避免从桌面启动程序后，会重新实例化入口类的activity
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		imgloading = (ImageView) this.findViewById(R.id.imgloading);
		imgloading.setOnClickListener(this);
		lllogo = (LinearLayout) this.findViewById(R.id.lllogo);
		btnskip = (Button) this.findViewById(R.id.btnskip);
		btnskip.setOnClickListener(this);
		llvehicleselect = (LinearLayout) this
				.findViewById(R.id.llvehicleselect);
		// Starts with the ad area visible and the vehicle picker hidden; chooseLvbb swaps them.
		llvehicleselect.setVisibility(View.GONE);
		rlad = (RelativeLayout) this.findViewById(R.id.rlad);
		rlad.setVisibility(View.VISIBLE);
		btnsure = (Button) this.findViewById(R.id.btnsure);
		btnsure.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so returning to this screen repeats the ad fetch.
		initData();
	}

	/**
	 * 执行操作
	 */
	private void initData() {
		SharedPreferences pref;
		pref = mContext.getSharedPreferences("guideactivity",
				Context.MODE_PRIVATE);
		String data = pref.getString("success", "");
		// No "success" flag in the guide preferences means first launch, so the guide is shown
		// instead.
		if (data.length() <= 0) {
			Intent i = new Intent(mContext, GuideActivity.class);
			mContext.startActivity(i);
			finish();
		} else {
			// 开启线程获取数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 获取广告数据
						String url = "http://api.service.example:70/lvbb-api/ads/landing?";
						String result = DataService.lanDing(url);
						Message msg = Message.obtain();
						msg.what = GET_LVBB_ADD;
						msg.obj = result;
						myHandler.sendMessage(msg);
					} catch (Exception e) {
						// A failed ad request posts null, which handAddData treats as "no ad" and
						// goes on to login.
						e.printStackTrace();
						Message msg = Message.obtain();
						msg.what = GET_LVBB_ADD;
						msg.obj = null;
						myHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 跳往警察端首页
	 */
	private void goPolice() {
		// Also clears UserStatic.goLogin before leaving for the police home.
		if (!goIndex) {
			UserStatic.goLogin = false;
			if (!goWebapp) {
				Intent intent = new Intent(mContext, IndexPolice.class);
				mContext.startActivity(intent);
				finish();
				goIndex = true;
			}
		}
	}

	/**
	 * 跳往主页
	 */
	protected void goLogin() {
		// Despite the name, opens the main home screen and tags the intent as coming from the
		// splash.
		if (!goIndex && !goWebapp) {
			Intent intent = new Intent(mContext, IndexFragmentActivity.class);
			intent.putExtra("from", "SplashActivity");
			mContext.startActivity(intent);
			finish();
			goIndex = true;
		}
	}

	/**
	 * 解析登录返回的数据
	 * 
	 * @param loginData
	 */
	protected void handLoginData(String loginData) {
		// No saved credentials or a failed login request lead here, and the user goes to the main
		// home screen.
		if (isEmpty(loginData)) {
			goLogin();
		} else {
			try {
				JSONObject objData = new JSONObject(loginData);
				if (objData.getInt("status") == 0) {
					// 保存用户信息
					UserInfo userinfo = new UserInfo(mContext);
					// The whole result object is stored through UserInfo, and selected fields are
					// copied into UserStatic.
					userinfo.saveUserInfo(objData.getString("result"));
					UserStatic.phone = objData.getJSONObject("result")
							.getString("phone");
					UserStatic.userType = objData.getJSONObject("result")
							.getInt("userType");
					UserStatic.username = objData.getJSONObject("result")
							.getString("name");
					// optString gives an empty string when address is missing, where getString
					// would throw.
					UserStatic.address = objData.getJSONObject("result")
							.optString("address");
					// sex is only overwritten when present and non-null; otherwise UserStatic
					// keeps its earlier value.
					if (!objData.getJSONObject("result").isNull("sex")) {
						UserStatic.sex = objData.getJSONObject("result")
								.getInt("sex");
					}
					UserStatic.userid = objData.getJSONObject("result")
							.getString("id");
					// userType 2 goes to the police home; every other type loads its vehicles.
					if (UserStatic.userType == 2) {
						goPolice();
					} else {
						initLvbbData(UserStatic.phone);
					}
				} else {
					Toast.makeText(mContext, objData.getString("returnMessage"),
							Toast.LENGTH_SHORT).show();
					// 跳往主页
					goLogin();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取车辆数据
	 */
	private void initLvbbData(final String owner_phone) {
		// Runs the request on the calling thread and reports every outcome by posting to
		// myHandler.
		try {
			String get_url = "http://api.service.example:70/lvbb-api/vehicle?";
			String data = DataService.vehicle(get_url, owner_phone);
			JSONObject objData = new JSONObject(data);
			if (objData.getInt("status") == 0) {
				arr = objData.getJSONArray("result");
				// json数组中只有一辆车时
				if (arr.length() <= 1) {
					LvbbInfo mLvbbInfo = new LvbbInfo(mContext);
					mLvbbInfo.saveLvbbInfo(arr.getJSONObject(0).toString());
					JSONObject objResult = arr.getJSONObject(0);
					UserStatic.LVBB_ID = objResult.getString("lvbbId");
					UserStatic.DEVICE_ID = objResult.getString("id");
					UserStatic.CAR_ID = objResult.getString("plateNumber");
					Message msgSuccess = Message.obtain();
					msgSuccess.what = GET_LVBB_INFO_SUCCESS;
					myHandler.sendMessage(msgSuccess);
				} else {
					mListActivityType = new ArrayList<Map<String, String>>();
					listItem = new ArrayList<String>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", obj.getString("id"));
						map.put("userId", obj.getString("userId"));
						map.put("plateNumber", obj.getString("plateNumber"));
						map.put("vehicleSn", obj.getString("vehicleSn"));
						map.put("vehicleEngineSn",
								obj.getString("vehicleEngineSn"));
						map.put("vehicleBrand", obj.getString("vehicleBrand"));
						map.put("vehicleColor", obj.getString("vehicleColor"));
						map.put("vehicleType", obj.getString("vehicleType"));
						map.put("lvbbId", obj.getString("lvbbId"));
						map.put("ownerPhone", obj.getString("ownerPhone"));
						map.put("ownerAddress", obj.getString("ownerAddress"));
						map.put("vehicleBuyTime",
								obj.getString("vehicleBuyTime"));
						map.put("vehiclePrice", obj.getString("vehiclePrice"));
						mListActivityType.add(map);
						listItem.add(obj.getString("plateNumber"));
						// CHOOSE_LVBB is posted once per vehicle, so three vehicles make
						// chooseLvbb rebuild the spinner three times.
						Message msg = Message.obtain();
						msg.what = CHOOSE_LVBB;
						myHandler.sendMessage(msg);
					}
				}
			} else {
				Message msg = Message.obtain();
				msg.what = GET_LVBB_INFO_FAIL;
				msg.obj = objData.getString("returnMessage");
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = GET_LVBB_INFO_FAIL;
			// The exception's text becomes the toast message.
			msg.obj = e + "";
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * 车辆选择
	 */
	protected void chooseLvbb() {
		rlad.setVisibility(View.GONE);
		llvehicleselect.setVisibility(View.VISIBLE);
		spinnergroup_priority = (Spinner) this
				.findViewById(R.id.spinnergroup_priority);
		adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, listItem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnergroup_priority.setAdapter(adapter);
		spinnergroup_priority.setOnItemSelectedListener(mspilerListener);
		// Preselects the second plate, which fires onItemSelected and stores that vehicle; this
		// path only runs with two or more vehicles.
		spinnergroup_priority.setSelection(1);
	}

	private AdapterView.OnItemSelectedListener mspilerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
				// arg2 is the position in listItem; the vehicle is found by plate number, and with
				// duplicate plates the first match wins.
				String item = listItem.get(arg2);
				Log.e(mTag, mListActivityType.toString());
				for (int i = 0; i < mListActivityType.size(); i++) {
					String name = mListActivityType.get(i).get("plateNumber");
					if (item.equals(name)) {
						// Searches the raw array for the same plate so that vehicle's full JSON is
						// what gets saved.
						for (int j = 0; j < arr.length(); j++) {
							if (arr.getJSONObject(j).getString("plateNumber")
									.equals(name)) {
								LvbbInfo mLvbbInfo = new LvbbInfo(mContext);
								mLvbbInfo.saveLvbbInfo(arr.getJSONObject(j)
										.toString());
								break;
							}
						}
						UserStatic.LVBB_ID = mListActivityType.get(i).get(
								"lvbbId");
						UserStatic.DEVICE_ID = mListActivityType.get(i).get(
								"id");
						UserStatic.CAR_ID = mListActivityType.get(i).get(
								"plateNumber");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * 处理广告数据
	 * 
	 * @param addData
	 */
	protected void handAddData(String addData) {
		// The cast keeps a null obj as null, so both null and the text "null" mean no ad.
		if (addData != null && !addData.equals("null")) {
			try {
				JSONObject objAddData = new JSONObject(addData);
				if (objAddData.getInt("status") == 0
						&& !objAddData.getString("result").equals("")) {
					add_url = objAddData.getJSONObject("result").getString(
							"url");
					String imgUrlBig = objAddData.getJSONObject("result")
							.getString("imgUrlBig");
					// The file name is the text after the last slash, e.g. ".../img/a.jpg" gives
					// "a.jpg", looked up under lvbb on external storage.
					String fileName = imgUrlBig.substring(imgUrlBig
							.lastIndexOf("/") + 1);
					String adFile = Environment
							.getExternalStorageDirectory()
							+ "/lvbb/"
							+ fileName;
					File file = new File(adFile);
					// A cached image is shown at once and login starts without a download.
					if (file.exists()) {
						mBitmap = BitmapFactory.decodeFile(adFile);
						imgloading.setImageBitmap(mBitmap);
						lllogo.setVisibility(View.VISIBLE);
						initLoginData();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								URL url;
								try {
									url = new URL(imgUrlBig);
									HttpURLConnection conn = (HttpURLConnection) url
											.openConnection();
									conn.setDoInput(true);
									conn.connect();
									InputStream inputStream = conn
											.getInputStream();
									mBitmap = BitmapFactory
											.decodeStream(inputStream);
									String fileName = imgUrlBig
											.substring(imgUrlBig
													.lastIndexOf("/") + 1);
									// 保存图片到本地
									ImageTool.savePhotoToSDCard(mBitmap,
											fileName);
									// The bitmap is handed back to the main thread to display,
									// since views can't be touched here.
									Message msg = new Message();
									msg.what = GET_BITMAP;
									myHandler.sendMessage(msg);
								} catch (MalformedURLException e1) {
									e1.printStackTrace();
									// If the download fails, login starts directly from this
									// worker thread and the ad is skipped.
									initLoginData();
								} catch (IOException e1) {
									initLoginData();
								}
							}
						}).start();
					}
				} else {
					// A non-zero status or an empty result means no ad, so login starts straight
					// away.
					initLoginData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			initLoginData();
		}
	}

	/**
	 * 开启线程获取登录数据
	 */
	private void initLoginData() {
		// Can run twice (ad path and skip button); each run posts its own LOGIN, and the goIndex
		// flag stops a second navigation.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Keeps the ad on screen for three seconds unless the user skipped.
					if (!isskip)
						Thread.sleep(3 * 1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// 获取本地存储的用户名密码，免于登陆
				User mUser = new User(mContext);
				String userStr = mUser.getUser();
				try {
					IsLogin mIsLogin = new IsLogin(mContext);
					String Isexit = mIsLogin.getIsLogin();
					// Logs in only when a saved user exists and IsLogin reports nothing; otherwise
					// a null LOGIN sends the user to the home screen.
					if (userStr != null && !userStr.equals("")
							&& isEmpty(Isexit)) {
						// The saved user is a JSON object holding "phone" and "pwd".
						JSONObject obj = new JSONObject(userStr);
						String phone = obj.getString("phone");
						String pwd = obj.getString("pwd");
						// 获取登录数据
						String url = "https://api.service.example:70/lvbb-api/user/login?";
						String result = DataService.login(url, phone, pwd);
						Message msg = Message.obtain();
						msg.what = LOGIN;
						msg.obj = result;
						myHandler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = LOGIN;
						msg.obj = null;
						myHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = LOGIN;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * 进入主页
	 */
	private void goIndex() {
		if (!goIndex) {
			UserStatic.goLogin = false;
			if (!goWebapp) {
				Intent intent = new Intent(mContext,
						IndexFragmentActivity.class);
				mContext.startActivity(intent);
				// The flag is set before finish so any later message sees the navigation as done.
				goIndex = true;
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsure:
			goIndex();
			break;
		case R.id.imgloading:
			if (!add_url.equals("")) {
				this.goWebApp();
			}
			break;
		case R.id.btnskip:
			btnskip.setTextColor(mContext.getResources().getColor(R.color.gray));
			btnskip.setBackgroundColor(mContext.getResources().getColor(
					R.color.black));
			// Marks the skip so the new login thread does not wait, and greys the button.
			isskip = true;
			initLoginData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so replies arriving after destroy don't run against this
		// activity.
		myHandler.removeCallbacksAndMessages(null);
	}

	private void goWebApp() {
		// Blocks the later login results from navigating, and skips any further three-second wait.
		this.goWebapp = true;
		this.isskip = true;
		Intent intent = new Intent(mContext, WebAppActivity.class);
		intent.putExtra("url", add_url);
		intent.putExtra("from", "Splash");
		mContext.startActivity(intent);
		finish();
	}
}
