/*
 * Lets the user report the tracked device as lost. The form shows the device and car IDs and the
 * last known time and place from UserStatic. It fills the current address from a location fix, and
 * both dates can be picked. When every checked field is filled and the user confirms, it starts a
 * phone call and sends the report on a background thread. The reply returns through myHandler, and
 * a success sets the "losssuccess" preference flag that Lvbb reads to route later loss taps.
 */
package com.selnefen.lvbb.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.DateTimeHelper;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import org.json.JSONException;
import org.json.JSONObject;

public class LossLvbbActivity extends BaseActivity implements View.OnClickListener {
	private Button btnloss;
	private LinearLayout llBack;
	private TextView lblcarid, lblvehicleid, lbllosstime, lbluserlosstime;
	private EditText edtlossadress;
	/**
	 * These select which date picker dayTime opens: LOSETIME writes to lbluserlosstime and
	 * BAOSHITIME writes to lbllosstime.
	 */
	private int LOSETIME = 0;
	private int BAOSHITIME = 1;

	/**
	 * What code for the message that carries the loss-report reply to myHandler.
	 */
	private final int ADD_LOSS = 0x0001;

	private LocationClient mLocationClient;

	// 当前时间
	private String dayDate;
	/**
	 * Holds the last known place, prefilled from UserStatic.address; loss() refuses to send while
	 * it is empty.
	 */
	private EditText lbllossaddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losslvbb);
		init();
	}

	/**
	 * Binds the views and seeds them from UserStatic. It puts today's date in lbluserlosstime and
	 * in dayDate, which is the starting date of both pickers.
	 */
	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		btnloss = (Button) findViewById(R.id.btnloss);
		btnloss.setOnClickListener(this);
		lblvehicleid = (TextView) findViewById(R.id.lblvehicleid);
		lblvehicleid.setText(UserStatic.LVBB_ID);
		lblcarid = (TextView) findViewById(R.id.lblcarid);
		lblcarid.setText(UserStatic.CAR_ID);
		lbllosstime = (TextView) findViewById(R.id.lbllosstime);
		lbllosstime.setOnClickListener(this);
		lbllossaddress = (EditText) findViewById(R.id.lbllossaddress);
		lbluserlosstime = (TextView) findViewById(R.id.lbluserlosstime);
		lbluserlosstime.setOnClickListener(this);
		edtlossadress = (EditText) findViewById(R.id.edtlossadress);

		lbllosstime.setText(UserStatic.time);
		lbllossaddress.setText(UserStatic.address);

		// 设置当前时间
		dayDate = DateTimeHelper.getDate(System.currentTimeMillis());
		lbluserlosstime.setText(dayDate);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so a new LocationClient is built
		// and started every time.
		initData();
	}

	private void initData() {
		InitLocation();

	}

	/**
	 * Asks for high-accuracy fixes every 1000 ms, with bd09ll coordinates and an address lookup.
	 * The listener stops the client after the first fix it receives.
	 */
	private void InitLocation() {
		mLocationClient = new LocationClient(this);
		MyLocationListener mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only the address string reaches the form, and it overwrites whatever the user had
			// typed into edtlossadress.
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			String address = location.getAddrStr();
			edtlossadress.setText(address);
			// Stopping the client here turns the 1000 ms periodic scan into a one-shot request.
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.lbllosstime:
			dayTime(BAOSHITIME);
			break;
		case R.id.lbluserlosstime:
			dayTime(LOSETIME);
			break;
		case R.id.btnloss:

			loss();

			break;

		default:
			break;
		}

	}

	/**
	 * The emergency call (ACTION_CALL, needs the CALL_PHONE permission) is made only once the
	 * checked form is confirmed.
	 */
	private void loss() {
		// 报失
		final String carId = lblcarid.getText().toString().trim();
		final String lvbbid = lblvehicleid.getText().toString().trim();
		final String curTime = lbllosstime.getText().toString().trim();
		final String losspalce = lbllossaddress.getText().toString().trim();
		final String address = edtlossadress.getText().toString().trim();
		final String vehicleTime = lbluserlosstime.getText().toString().trim();

		// Fields are checked in this order and only the first empty one gets a toast. The
		// confirmation dialog appears only when all four checked fields are non-empty.
		if (losspalce.equals("")) {
			Toast.makeText(mContext, "最后地点不能为空", Toast.LENGTH_SHORT).show();
		} else if (curTime.equals("")) {
			Toast.makeText(mContext, "最后时间不能为空", Toast.LENGTH_SHORT).show();
		} else if (address.equals("")) {
			Toast.makeText(mContext, "地点不能为空", Toast.LENGTH_SHORT).show();
		} else if (vehicleTime.equals("")) {
			Toast.makeText(mContext, "时间不能为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The dialog is not cancelable, so it can only be closed with one of its two
				// buttons.
				Dialog alertDialog = new AlertDialog.Builder(mContext)
						.setTitle("确认要报失")
						.setCancelable(false)
						.setMessage("确认要报失吗")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setNegativeButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The button labelled 确认 is registered as the negative
										// button. Only it dials and sends the report; the other
										// button just dismisses the dialog.
										dialog.dismiss();
										// The call activity starts before the request thread, so
										// the report is sent while the call screen is in front.
										goCalll();
										// The network request runs off the UI thread. Both the
										// reply and the failure case are posted as ADD_LOSS, so
										// the handler always gets a message.
										new Thread(new Runnable() {
											@Override
											public void run() {

												try {
													String addMissing = "http://api.tracker.example:70/lvbb-api/missing/addMissing?";
													// 请求报失
													String json = DataService
															.addMissing(
																	addMissing,
																	UserStatic.DEVICE_ID,
																	losspalce,
																	curTime,
																	address,
																	vehicleTime);
													Message msg = Message
															.obtain();
													msg.what = ADD_LOSS;
													msg.obj = json;
													myHandler
															.sendMessage(msg);
												} catch (Exception e) {
													e.printStackTrace();
													Message msg = Message
															.obtain();
													msg.what = ADD_LOSS;
													msg.obj = null;
													myHandler
															.sendMessage(msg);
												}

											}
										}).start();

									}
								}).create();
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, and it needs the
	 * CALL_PHONE permission.
	 */
	private void goCalll() {
		Intent intent = new Intent();
		/* 开启Action */
		intent.setAction(Intent.ACTION_CALL);
		/* 设置数据 */
		intent.setData(Uri.parse("tel:110"));
		/* 切换Activity */
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回
	 */
	private void goBack() {
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The Handler is built without a Looper argument, so it binds to the thread that creates the
	 * activity. handleMessage runs there, where it can touch views and show toasts.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_LOSS:
				// String.valueOf turns a null obj into the text "null", which is why handDrvdata
				// checks for that string.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A reply with "status" 0 counts as success; any other status shows the reply's returnMessage.
	 * A JSONException only prints the stack trace and shows no toast.
	 */
	protected void handDrvdata(String drvData) {

		// 取得返回数据
		if (drvData != null && !drvData.equals("null")) {
			try {
				JSONObject objData = new JSONObject(drvData);
				if (objData.getInt("status") == 0) {
					Toast.makeText(mContext, "报失成功", Toast.LENGTH_SHORT).show();
					// 成功后存入sp
					SharedPreferences shareedPreferences = mContext
							.getSharedPreferences("losssuccess",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shareedPreferences.edit();
					// This flag makes Lvbb.goLossLvbbActivity open the success page instead of
					// this form on later taps.
					editor.putString("success", "1");
					editor.commit();
					// 进入报失成功页面
					Intent intent = new Intent(mContext,
							AddLossSuccessActivity.class);
					mContext.startActivity(intent);
					finish();
				} else {
					Toast.makeText(mContext,
							objData.getString("returnMessage"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "报失失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 用户选择设置日期后被调用
	 * 
	 */
	private final DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, hence the +1. For example, March arrives as 2 and
			// is formatted as month 3.
			String dayDate = DateTimeHelper.getDate(year, monthOfYear + 1,
					dayOfMonth);
			// Only this picker updates dayDate, so either picker opens later at the last date
			// chosen here.
			LossLvbbActivity.this.dayDate = dayDate;
			lbllosstime.setText(dayDate);
		}
	};

	private final DatePickerDialog.OnDateSetListener mStartDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String dayDate = DateTimeHelper.getDate(year, monthOfYear + 1,
					dayOfMonth);
			lbluserlosstime.setText(dayDate);
		}

	};

	/**
	 * Both pickers start at the year, month and day parsed from dayDate, whichever label they will
	 * fill.
	 */
	private void dayTime(int type) {
		int year = DateTimeHelper.getYear(dayDate);
		int month = DateTimeHelper.getMonth(dayDate);
		int day = DateTimeHelper.getDayOfMonth(dayDate);
		DatePickerDialog dialog = null;

		if (type == LOSETIME) {
			dialog = new DatePickerDialog(mContext,
					mStartDateSetListener1, year, month, day);
		} else if (type == BAOSHITIME) {
			dialog = new DatePickerDialog(mContext, mStartDateSetListener, year,
					month, day);
		}

		dialog.show();

	}
}
