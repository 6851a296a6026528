/*
 * Shows today's and total riding distance and time, and routes taps to other screens. onStart
 * first fills the labels from values cached in UserStatic. It then starts two background requests
 * whose JSON replies reach myHandler tagged GET_DRVDATA or GET_DRVTOTALDATA. handDrvdata and
 * handDrvTotaldata parse those replies, then update the labels and the cache. Loss and claim taps
 * pick their target screen from UserStatic state and from the "losssuccess" preference that
 * LossLvbbActivity writes.
 */
package com.selnefen.lvbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.interfaces.OnShowSildinngmenu;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Lvbb extends BaseFragment implements View.OnClickListener {

	private TextView lblTotalTime, lblTotalMile;
	private TextView lblTotalday;// 共用天
	private TextView lblMile, lblTime;
	private TextView lblmylvbb, lblmysafe, lblapplypay, tv_lose, tv_chagepass,
			tv_headphone;
	private ImageView imgmylvbblocation, imglvbbtrack, imgbaoshi;

	private LinearLayout llmessage;

	/**
	 * What codes that tag the two request replies; myHandler dispatches on them.
	 */
	private final int GET_DRVDATA = 0x0001;
	private final int GET_DRVTOTALDATA = 0x0002;

	private OnShowSildinngmenu onShowSildinngmenu;

	@Override
	public void onAttach(Activity activity) {
		try {
			// The host activity must implement OnShowSildinngmenu because llmessage clicks call
			// it. Any other host fails at attach with a ClassCastException.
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

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.lvbb, null);
		// mContext is set before init and before any thread starts. Click handlers and reply
		// handlers depend on it.
		mContext = getActivity();
		init(mView);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cached values of 7 or more characters get text size 24. This is the same length
		// threshold that handDrvTotaldata uses when trimming.
		if (UserStatic.totalMiles.length() >= 7) {
			lblTotalMile.setTextSize(24);
		}
		if (UserStatic.totalMinute.length() >= 7) {
			lblTotalTime.setTextSize(24);
		}
		lblTotalMile.setText(UserStatic.totalMiles);
		lblTotalTime.setText(UserStatic.totalMinute);

		// The cached values stay on screen until the fresh replies are handled.
		lblMile.setText(UserStatic.todayMiles);
		lblTime.setText(UserStatic.todayMinute);
		initData();

	}

	/**
	 * The two requests run on separate threads, so their replies can arrive in either order; each
	 * one updates only its own labels. A failed request posts a null obj.
	 */
	private void initData() {
		// 请求今日行驶数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://api.tracker.example:70/lvbb-api/drvData/byDay?";
					String json = DataService.drvData(url,
							UserStatic.LVBB_ID);
					Message msg = Message.obtain();
					msg.what = GET_DRVDATA;
					msg.obj = json;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = GET_DRVDATA;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}

			}
		}).start();
		// 请求累计总数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://api.tracker.example:70/lvbb-api/sumData?";
					String json = DataService.drvData(url,
							UserStatic.LVBB_ID);
					Message msg = Message.obtain();
					msg.what = GET_DRVTOTALDATA;
					msg.obj = json;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = GET_DRVTOTALDATA;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	private void init(View view) {
		llmessage = (LinearLayout) view.findViewById(R.id.llmessage);
		llmessage.setOnClickListener(this);
		imgbaoshi = (ImageView) view.findViewById(R.id.imgbaoshi);
		imgbaoshi.setOnClickListener(this);
		lblTotalTime = (TextView) view.findViewById(R.id.lblTotalTime);
		lblTotalMile = (TextView) view.findViewById(R.id.lblTotalMile);
		lblTotalday = (TextView) view.findViewById(R.id.lblTotalday);// 共用天
		lblMile = (TextView) view.findViewById(R.id.lblMile);
		lblTime = (TextView) view.findViewById(R.id.lblTime);
		imgmylvbblocation = (ImageView) view
				.findViewById(R.id.imgmylvbblocation);
		imgmylvbblocation.setOnClickListener(this);
		imglvbbtrack = (ImageView) view.findViewById(R.id.imglvbbtrack);
		imglvbbtrack.setOnClickListener(this);
		lblmylvbb = (TextView) view.findViewById(R.id.lblmylvbb);
		lblmylvbb.setOnClickListener(this);
		lblmysafe = (TextView) view.findViewById(R.id.lblmysafe);
		lblmysafe.setOnClickListener(this);
		lblapplypay = (TextView) view.findViewById(R.id.lblapplypay);
		lblapplypay.setOnClickListener(this);
		tv_lose = (TextView) view.findViewById(R.id.tv_lose);
		tv_lose.setOnClickListener(this);
		tv_chagepass = (TextView) view.findViewById(R.id.tv_chagepass);
		tv_chagepass.setOnClickListener(this);
		tv_headphone = (TextView) view.findViewById(R.id.tv_headphone);
		tv_headphone.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llmessage:
			// Asks the host activity to show its sliding menu, passing 0.
			onShowSildinngmenu.showSindingmenu(0);
			break;
		case R.id.imgmylvbblocation:

			goMylvbblocationActivity();
			break;
		case R.id.imglvbbtrack:

			goLvbbTrackListActivity();
			break;
		case R.id.imgbaoshi:

			goExceptionSetting();
			break;
		case R.id.lblmysafe: // 我的保险
			Intent intent1 = new Intent(mContext, MysafeActivity.class);
			mContext.startActivity(intent1);

			break;
		case R.id.lblapplypay:
			// 申请赔付逻辑
			goApplyPayActivity();
			break;
		case R.id.lblmylvbb:
			Intent intent = new Intent(mContext, MylvbbActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.tv_lose:
			goLossLvbbActivity();
			break;
		case R.id.tv_chagepass:
			intents = new Intent(mContext, AlterPwdActivity.class);
			mContext.startActivity(intents);
			break;
		case R.id.tv_headphone:
			// tv_headphone only shows a notice, then falls through to default, which does nothing
			// more.
			ActivityHelper.ShowByStr(mContext, "暂未开放");
		default:
			break;
		}

	}

	/**
	 * 报失逻辑
	 */
	private void goLossLvbbActivity() {
		// lossState 2 or 3 opens LossHandingActivity, and 4 opens AddApplyPayActivity. Any other
		// state opens AddLossSuccessActivity if LossLvbbActivity has stored the "success" flag;
		// otherwise it opens the LossLvbbActivity form.
		SharedPreferences shareedPreferences = mContext.getSharedPreferences(
				"losssuccess", Context.MODE_PRIVATE);
		String data = shareedPreferences.getString("success", "");
		if (UserStatic.lossState == 2 || UserStatic.lossState == 3) {
			Intent intent = new Intent(mContext, LossHandingActivity.class);
			mContext.startActivity(intent);
		} else if (UserStatic.lossState == 4) {
			Intent intent = new Intent(mContext, AddApplyPayActivity.class);
			mContext.startActivity(intent);
		} else {

			if (data.length() > 0) {
				Intent intent = new Intent(mContext,
						AddLossSuccessActivity.class);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LossLvbbActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * 申请赔付逻辑
	 */
	private void goApplyPayActivity() {

		Intent intent = null;
		// payStatus 6 opens MyApplyPayInfoInsureActivity and 9 opens PayCompleteActivity. Any
		// other value opens the ApplyInfoActivity form.
		switch (UserStatic.payStatus) {
		case 6:
			intent = new Intent(mContext, MyApplyPayInfoInsureActivity.class);
			break;
		case 9:
			intent = new Intent(mContext, PayCompleteActivity.class);
			break;

		default:
			intent = new Intent(mContext, ApplyInfoActivity.class);
			break;
		}

		mContext.startActivity(intent);

	}

	private void goLvbbTrackListActivity() {
		Intent intent = new Intent(mContext, LvbbTrackListActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 绿驴位置
	 */
	private void goMylvbblocationActivity() {

		Intent intent = new Intent(mContext, MyLvbbLocationActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * 异常设置
	 */
	private void goExceptionSetting() {
		Intent intent = new Intent(mContext, ExceptionSetActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * message
	 */
	private void goMessageActivity() {

		Intent intent = new Intent(mContext, MessageActivity.class);
		mContext.startActivity(intent);

	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DRVDATA:
				// A failed request arrives as the string "null", which both handlers treat as a
				// failure.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;
			case GET_DRVTOTALDATA:
				String drvTotalData = String.valueOf(msg.obj);
				handDrvTotaldata(drvTotalData);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the totals reply. A "status" other than 0 shows returnMessage, and an empty "result"
	 * string sets all three labels to "0".
	 */
	protected void handDrvTotaldata(String drvData) {
		// 取得返回数据
		if (drvData != null && !drvData.equals("null")) {
			try {
				JSONObject objDrvData = new JSONObject(drvData);
				if (objDrvData.getInt("status") == 0) {
					if (!objDrvData.getString("result").equals("")) {
						// 取得总里程信息
						String totalMiles = objDrvData.getJSONObject("result")
								.getString("sumMiles");
						// Long values are cut at the last dot only when that dot sits at index 7
						// or later. For "1234567.89" the dot is at 7, so the result is "1234567".
						// For "123.4567", or a value with no dot (index -1), the value is kept
						// whole.
						if (totalMiles.length() >= 7) {
							int index = totalMiles.lastIndexOf(".");
							if (index < 7) {
								index = totalMiles.length();
							}
							totalMiles = totalMiles.substring(0, index);
							lblTotalMile.setTextSize(24);
						}

						// 取得总时间信息
						String totalTime = objDrvData.getJSONObject("result")
								.getString("sumMinutes");
						if (totalTime.length() >= 7) {
							int index = totalTime.lastIndexOf(".");
							if (index < 7) {
								index = totalTime.length();
							}
							totalTime = totalTime.substring(0, index);
						}
						// "#.#" keeps at most one decimal place, so 12.0 prints as "12" and 1.56
						// as "1.6".
						DecimalFormat df = new DecimalFormat("#.#");
						// 赋值给总时间 1天==24小时
						float days = Float.parseFloat(totalTime) / 24 / 60;
						if (days >= 1) {
							// Splits the float text at its dot. For 1.5, day is "1" and day2 is
							// ".5", which becomes 0.5 × 24 = "12" hours, so the labels show 1 day
							// and 12.
							int index = String.valueOf(days).lastIndexOf(".");
							String day = String.valueOf(days).substring(0,
									index);
							String day2 = String.valueOf(days).substring(index,
									String.valueOf(days).length());
							day2 = df.format(Float.parseFloat(day2) * 24);
							lblTotalday.setText(day);
							lblTotalTime.setText(day2);
						} else {
							// Under one day only the hours are shown. For example, "90" minutes
							// shows "1.5", and lblTotalday is left unchanged.
							lblTotalTime.setText(df
									.format(Float.parseFloat(totalTime) / 60));
						}
						// The cache keeps the trimmed miles and the raw minutes, and onStart
						// displays these before the next reply.
						UserStatic.totalMiles = totalMiles;
						UserStatic.totalMinute = totalTime;
						// 赋值给总里程
						lblTotalMile.setText(totalMiles);

					} else {
						lblTotalMile.setText("0");
						lblTotalTime.setText("0");
						lblTotalday.setText("0");
					}
				} else {
					Toast.makeText(mContext,
							objDrvData.getString("returnMessage"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "获取当前里程数失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Handles today's reply and keeps only the first five characters of each value. For example,
	 * "12.3456" becomes "12.34", and shorter strings are kept as they are.
	 */
	protected void handDrvdata(String drvData) {
		// 取得返回数据
		if (drvData != null && !drvData.equals("null")) {
			try {
				JSONObject objDrvData = new JSONObject(drvData);
				if (objDrvData.getInt("status") == 0) {
					if (!objDrvData.getString("result").equals("")) {
						// 取得今日里程信息
						String todayMiles = objDrvData.getJSONObject("result")
								.getString("drvMiles");
						if (todayMiles.length() >= 5) {
							todayMiles = todayMiles.substring(0, 5);
						}
						// 取得今日时间信息
						String todayTime = objDrvData.getJSONObject("result")
								.getString("drvMinutes");
						if (todayTime.length() >= 5) {
							todayTime = todayTime.substring(0, 5);
						}
						// 赋值给今日里程
						UserStatic.todayMiles = todayMiles;
						UserStatic.todayMinute = todayTime;
						lblMile.setText(todayMiles);
						// 赋值给今日时间
						lblTime.setText(todayTime);
					} else {
						// An empty result shows zeros but leaves the UserStatic cache unchanged.
						lblMile.setText("0");
						lblTime.setText("0");
					}
				} else {
					Toast.makeText(mContext,
							objDrvData.getString("returnMessage"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(mContext, "获取当前里程数失败", Toast.LENGTH_SHORT).show();
		}
	}

}
