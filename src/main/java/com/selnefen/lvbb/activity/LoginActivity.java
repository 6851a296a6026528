/*
 * Signs a user in with phone number and password. login checks the fields and posts the
 * credentials from a worker thread. myHandler brings each result back to the UI thread as a
 * message code, and handLoginData stores the profile in UserStatic. It then opens the police index
 * for userType 2, or fetches the user's vehicles. One vehicle opens the index directly; several
 * switch the layout to a spinner, whose listener fills UserStatic before btnsure continues. phone,
 * password, arr, listItem and mListActivityType carry data between these steps, so they must be
 * filled before the handler or listener reads them.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.Police.IndexPolice;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.application.SystemApplication;
import com.selnefen.lvbb.bll.IsLogin;
import com.selnefen.lvbb.bll.LvbbInfo;
import com.selnefen.lvbb.bll.User;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.UserModel;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Log tag used for the vehicle-map debug output.
	 */
	private final String mTag = "UserActivity";
	
	private Button btnlogin,btnsure;
	
	private TextView refopassword;
	
	private EditText edtAccount,edtPassword;
	
	private ActivityHelper mActivityHelper;
	
	private LinearLayout llloginbackground, llvehicleselect;
	
	private Spinner spinnergroup_priority;

	private ArrayAdapter<String> adapter;
	
	/**
	 * Plate numbers shown in the spinner, appended in the same loop as mListActivityType so the
	 * two lists share indices.
	 */
	private List<String> listItem = new ArrayList<String>();
	
	/** 车辆信息列表 */
	private List<Map<String, String>> mListActivityType = new ArrayList<Map<String,String>>();
	
	private String phone,password;

	/**
	 * Raw vehicle array kept after initLvbbData so the spinner listener can save the full JSON
	 * object of the chosen plate.
	 */
	private JSONArray arr;
	
	/**
	 * Caller name from the launch bundle; the value "IndexFragmentActivity" makes Back just close
	 * this screen instead of exiting the app.
	 */
	private String from = "";

	/**
	 * Message codes handled by myHandler to move worker results onto the UI thread.
	 */
	private final static int LOGIN = 1;
	private final static int LOGIN_FAIL = 2;
	public final static int GET_LVBB_INFO_SUCCESS = 3;
	public final static int GET_LVBB_INFO_FAIL = 4;
	public final static int CHOOSE_LVBB = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.login);
		init();
		mActivityHelper = new ActivityHelper(mContext);
	}
	
	private void init() {
		// The "" default keeps from non-null, so the equals check in onKeyDown works when the
		// extra is absent.
		from = rootBundle.getString("from", "");
		btnlogin = (Button)findViewById(R.id.btnLogin);
		btnlogin.setOnClickListener(this);
		edtAccount = (EditText)findViewById(R.id.edtAccount);
		edtPassword = (EditText)findViewById(R.id.edtPassword);
		llvehicleselect = (LinearLayout) findViewById(R.id.llvehicleselect);
		llloginbackground = (LinearLayout) findViewById(R.id.llloginbackground);
		// Starts on the login form; the vehicle chooser stays hidden until chooseLvbb swaps the
		// two.
		llloginbackground.setVisibility(View.VISIBLE);
		llvehicleselect.setVisibility(View.GONE);
		
		btnsure = (Button)findViewById(R.id.btnsure);
		btnsure.setOnClickListener(this);
		
		refopassword = (TextView)findViewById(R.id.refopassword);
		refopassword.setOnClickListener(this);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen refills the fields from the last saved
		// login and replaces whatever was typed.
		initData();
	}
	
	/**
	 * 填充上次登录的账号和密码
	 */
	private void initData() {
		try {
			// A missing "phone" or "pwd" key throws JSONException, which is caught, leaving the
			// fields as they were.
			String data = new User(mContext).getUser();
			if(data != null && data.length() > 0) {
				JSONObject obj = new JSONObject(data);
				String phone = obj.getString("phone");
				String password = obj.getString("pwd");
				edtAccount.setText(phone);
				edtPassword.setText(password);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Moves the cursor to the end of the account text whether or not anything was filled in.
		edtAccount.setSelection(edtAccount.length());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsure:
			// The vehicle was already stored by the spinner listener, so this only records login
			// state and moves to the index.
			new IsLogin(mContext).saveIsLogin("");
			goIndex();
			break;
		case R.id.refopassword:
			intent = new Intent(mContext, ForgetPassword.class);
			// Hands the trimmed account to the password reset screen so it can start with it.
			intent.putExtra("phone", edtAccount.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.btnLogin:
			login();
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login(){
		phone = edtAccount.getText().toString().trim();
		password = edtPassword.getText().toString().trim();
		if(phone == null || phone.equals("")){
			Toast.makeText(mContext,"账号不能为空", Toast.LENGTH_SHORT).show();
		}else if(password == null || password.equals("")){
			Toast.makeText(mContext,"密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// The format check runs only after both fields are non-empty; only a valid number
			// opens the progress dialog and sends the request.
			if(isMobileNO(phone)){
				progress.createDialog(R.string.login);
				// The request runs off the UI thread; its result comes back only through
				// myHandler.
				new Thread(new Runnable() {
					public void run() {
						try {
							String data = DataService.login("https://api.service.example:70/lvbb-api/user/login?", phone, password);
							 // 结果回传
							Message msg = Message.obtain();
							msg.what = LOGIN;
							msg.obj = data;
							myHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// A failed request still arrives as LOGIN, but with a null obj.
							// String.valueOf turns that into "null", which handLoginData treats as
							// no data and answers with its generic error toast.
							Message msg = Message.obtain();
							msg.what = LOGIN;
							msg.obj = null;
							myHandler.sendMessage(msg);
						}
					}
				}).start();
			}else{
				Toast.makeText(mContext,"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取车辆数据
	 */
	private void initLvbbData(final String owner_phone) {
		try {
			String data = DataService.vehicle("http://api.service.example:70/lvbb-api/vehicle?", owner_phone);
			JSONObject objData = new JSONObject(data);
			// Status 0 means success; any other status sends GET_LVBB_INFO_FAIL carrying the
			// server's returnMessage.
			if(objData.getInt("status") == 0) {
				arr = objData.getJSONArray("result");
				// One vehicle is stored and copied into UserStatic without asking. An empty array
				// makes getJSONObject(0) throw, and the catch below reports that as
				// GET_LVBB_INFO_FAIL.
				if(arr.length() <= 1) {
					new LvbbInfo(mContext).saveLvbbInfo(arr.getJSONObject(0).toString());
					JSONObject objResult = arr.getJSONObject(0);
					UserStatic.LVBB_ID = objResult.getString("lvbbId");
					UserStatic.DEVICE_ID = objResult.getString("id");
					UserStatic.CAR_ID = objResult.getString("plateNumber");
					Message msg = Message.obtain();
					msg.what = GET_LVBB_INFO_SUCCESS;
					myHandler.sendMessage(msg);
				} else {
					// The dialog closes here because the user must now pick a vehicle before
					// anything else happens.
					if(progress !=null){
						progress.close();
					}
					// Fresh lists replace those of an earlier attempt, so plates from a previous
					// login never pile up.
					mListActivityType = new ArrayList<Map<String,String>>();
					listItem = new ArrayList<String>();
					for(int i=0; i< arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", obj.getString("id"));
						map.put("userId", obj.getString("userId"));
						map.put("plateNumber", obj.getString("plateNumber"));
						map.put("vehicleSn", obj.getString("vehicleSn"));
						map.put("vehicleEngineSn", obj.getString("vehicleEngineSn"));
						map.put("vehicleBrand", obj.getString("vehicleBrand"));
						map.put("vehicleColor", obj.getString("vehicleColor"));
						map.put("vehicleType", obj.getString("vehicleType"));
						map.put("lvbbId", obj.getString("lvbbId"));
						map.put("ownerPhone", obj.getString("ownerPhone"));
						map.put("ownerAddress", obj.getString("ownerAddress"));
						map.put("vehicleBuyTime", obj.getString("vehicleBuyTime"));
						map.put("vehiclePrice", obj.getString("vehiclePrice"));
						Log.e(mTag, map.toString());
						mListActivityType.add(map);
						listItem.add(obj.getString("plateNumber"));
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
			// The exception's toString becomes the toast text.
			msg.obj = ""+e;
			myHandler.sendMessage(msg);
		}

	}
	
	/**
	 * Hides the login form, shows the chooser and binds listItem to the spinner; each selection
	 * goes to mspilerListener.
	 */
	protected void chooseLvbb() {
		llloginbackground.setVisibility(View.GONE);
		llvehicleselect.setVisibility(View.VISIBLE);
		spinnergroup_priority = (Spinner) findViewById(R.id.spinnergroup_priority);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, listItem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnergroup_priority.setAdapter(adapter);
		spinnergroup_priority.setOnItemSelectedListener(mspilerListener);
		spinnergroup_priority.setSelection(1);
	}
	
	/**
	 * Created without a looper argument, so it binds to the thread building the activity and every
	 * case may touch views.
	 */
	private Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {  
             switch (msg.what) {  
             case LOGIN:
            	 // A null obj becomes the string "null", the marker handLoginData checks for.
            	 String loginData  = String.valueOf(msg.obj);
            	 handLoginData(loginData);
                 break; 
             case LOGIN_FAIL:
            	 if(progress != null){
     				progress.close();
     			}
            	 String data = String.valueOf(msg.obj);
            	 Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
            	 break;
             case GET_LVBB_INFO_SUCCESS:
            	 new IsLogin(mContext).saveIsLogin("");
            	 Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
            	 goIndex();
            	 if(progress != null) {
            		 progress.close();
            	 }
            	 break;
             case GET_LVBB_INFO_FAIL:
            	 if(progress != null) {
            		 progress.close();
            	 }
            	 String failData = String.valueOf(msg.obj);
            	 Toast.makeText(mContext, failData, Toast.LENGTH_SHORT).show();
            	 break;
            case CHOOSE_LVBB:
            	chooseLvbb();
            	break;
             }  
        }
	};
	
	/** 车辆选择 */
	private AdapterView.OnItemSelectedListener mspilerListener = new AdapterView.OnItemSelectedListener() {
		// Maps the chosen plate back to its record. It finds the first map with that plate, saves
		// the matching raw object from arr, and copies lvbbId, id and plateNumber into UserStatic.
		// If plates are duplicated, the first match wins.
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			try {
				String item = listItem.get(position);
				Log.e(mTag, mListActivityType.toString());
				for(int i=0; i<mListActivityType.size(); i++) {
					String lvbb_name = mListActivityType.get(i).get("plateNumber");
					if(item.equals(lvbb_name)) {
						for(int j=0; j<arr.length(); j++) {
							if(arr.getJSONObject(j).getString("plateNumber").equals(lvbb_name)) {
								new LvbbInfo(mContext).saveLvbbInfo(arr.getJSONObject(j).toString());
								break;
							}
						}
						UserStatic.LVBB_ID = mListActivityType.get(i).get("lvbbId");
						UserStatic.DEVICE_ID = mListActivityType.get(i).get("id");
						UserStatic.CAR_ID = mListActivityType.get(i).get("plateNumber");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * 交警模块
	 */
	private void goPolice() {
		Intent intent = new Intent(mContext, IndexPolice.class);
		new IsLogin(mContext).saveIsLogin("");
		UserStatic.goLogin = false;
		mContext.startActivity(intent);
		finish();
	}

	
	/**
	 * 首页
	 */
	private void goIndex(){
		SystemApplication.getInstance().finishOtherActivity();
		Intent intent = new Intent(mContext,IndexFragmentActivity.class);
		IndexFragmentActivity.mCur = 0;
		UserStatic.goLogin = false;
		mContext.startActivity(intent);
		finish();
	}
	
	private boolean isMobileNO(String mobile) {
		boolean flag = false;
		if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
			// Example "13812345678": a 1, then 3, then nine digits, 11 characters in all. The
			// length check requires exactly 11, so the optional + prefix can never appear in a
			// match.
			String regex = "(\\+\\d+)?1[0-9]\\d{9}$";
			flag = Pattern.matches(regex, mobile);
		}
		return flag;
	}
	
	/**
	 * 处理登录返回数据
	 */
	protected void handLoginData(String loginData) {
		// Pairs with String.valueOf in the handler: both a real null and the text "null" count as
		// a failed request.
		if(loginData != null && !loginData.equals("null")) {
    		try {
    			JSONObject objData = new JSONObject(loginData);
    			if(objData.getInt("status") == 0) {
                    // Saves the phone and password as typed; initData reads them back on the next
                    // start.
                    UserModel model = new UserModel(phone, password);
                    Gson g = new Gson();
                    String userdata = g.toJson(model);
    				new User(mContext).saveUser(userdata);
    				new UserInfo(mContext).saveUserInfo(objData.getString("result"));
    				UserStatic.phone = objData.getJSONObject("result").getString("phone");
    				UserStatic.username = objData.getJSONObject("result").getString("name");
                    // getInt would throw on a JSON null, so a null sex leaves the previous
                    // UserStatic.sex untouched.
                    if(!objData.getJSONObject("result").isNull("sex")) {
                        UserStatic.sex = objData.getJSONObject("result").getInt("sex");
                    }
    				UserStatic.userid = objData.getJSONObject("result").getString("id");
                    UserStatic.userType = objData.getJSONObject("result").getInt("userType");
                    // optString returns "" instead of throwing when address is absent.
                    UserStatic.address = objData.getJSONObject("result").optString("address");
                    // Police accounts (userType 2) skip the vehicle lookup entirely.
                    if(UserStatic.userType == 2) {
                    	goPolice();
                    	return;
                    }
    				// Returns with the dialog still open; the vehicle step closes it on success,
    				// failure or the chooser.
    				initLvbbData(UserStatic.phone);
    				return;
    			} else {
                    Toast.makeText(mContext, objData.getString("returnMessage"), Toast.LENGTH_SHORT).show();
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		// Reached after a non-zero status or a JSON error, so the dialog closes and the user
    		// can try again.
    		if(progress != null){
    			progress.close();
    		}
    	} else {
            Toast.makeText(mContext, "登录出错，请稍后再试", Toast.LENGTH_SHORT).show();
            if(progress != null){
                progress.close();
            }
        }
	}

	
	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key still goes to the superclass after finish or goOut has been called.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(from.equals("IndexFragmentActivity")) {
				finish();
			}else {
				goOut();
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	private void goOut(){
		// Stops the push service before exiting the application.
		PushManager.getInstance().stopService(mContext);
		SystemApplication.getInstance().exit();
		finish();
	}
}
