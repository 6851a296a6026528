/*
 * Shows the signed-in user's details and a coverage period for an insurance record passed in
 * through intent extras, and lets the user activate it once they tick an agreement checkbox.
 * onCreate reads the extras and wires the views, and onStart fills the labels each time the screen
 * becomes visible. The activate button calls DataService.insuranceActive on a worker thread and
 * posts the raw reply to myHandler under ACTIVE_STATE, so handDrvdata parses it on the main
 * thread. The back row, the hardware back key and the success dialog's close button all leave
 * through goBack.
 */
package com.selnefen.lvbb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.DateTimeHelper;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SafeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private String id;
	private String company;
	private String content;
	private TextView lbllvbbid;
	private TextView lblname;
	private TextView lblid;
	private TextView lblcontent;
	private TextView lbldate;
	/**
	 * Coverage length in years, used to compute the end date; an empty "period" extra keeps it at
	 * 1.
	 */
	private int period = 1;
	private CheckBox checkbox;
	private Button btnGet;
	/**
	 * Mirrors the checkbox state so getInsurance can refuse to send until the user has agreed.
	 */
	private boolean isCheck = false;
	private final int ACTIVE_STATE = 1;
	private LinearLayout llBack;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views posted from the
	 * worker thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取保险
			case ACTIVE_STATE:
				// String.valueOf turns a null obj into the text "null", which is why handDrvdata
				// checks for that string as well as null.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safedetail);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		this.id = bundle.getString("id");
		this.company = bundle.getString("company");
		this.content = bundle.getString("content");
		// An empty "period" string parses as "1"; for example "2" gives period 2.
		this.period = Integer
				.parseInt(bundle.getString("period").equals("") ? "1" : bundle
						.getString("period"));

		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		this.lbllvbbid = (TextView) this.findViewById(R.id.lbllvbbid);
		this.lblname = (TextView) this.findViewById(R.id.lblname);
		this.lblid = (TextView) this.findViewById(R.id.lblid);
		this.lblcontent = (TextView) this.findViewById(R.id.lblcontent);
		this.lbldate = (TextView) this.findViewById(R.id.lbldate);
		this.checkbox = (CheckBox) this.findViewById(R.id.checkbox);
		this.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheck = isChecked;
			}
		});
		this.btnGet = (Button) this.findViewById(R.id.btnGet);
		this.btnGet.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	private void initData() {
		this.lbllvbbid.setText(UserStatic.LVBB_ID);
		this.lblname.setText(UserStatic.username);
		this.lblid.setText(id);
		this.lblcontent.setText(this.company);
		// The start date is tomorrow: now plus 86,400,000 ms.
		long starttime = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
		// The end date is now plus period*365+1 days, so period 2 gives 731 days; the day count
		// times 24*3600 is computed in int before the final 1000L widens it to long.
		long limittime = System.currentTimeMillis() + ((period * 365) + 1) * 24
				* 3600 * 1000L;
		this.lbldate.setText(DateTimeHelper.getDate(starttime) + "至"
				+ DateTimeHelper.getDate(limittime));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.llBack:
			this.goBack();
			break;
		// 获取保险
		case R.id.btnGet:
			this.getInsurance();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取保险
	 */
	private void getInsurance() {
		// No request is sent until the agreement box is ticked; a toast is shown instead.
		if (!isCheck) {
			Toast.makeText(mContext, "请同意中华保险协议", Toast.LENGTH_SHORT).show();
		} else {
			// The network call runs off the main thread; success and exception both post
			// ACTIVE_STATE, the exception path with a null result.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = "http://api.service.example:70/lvbb-api/insurance/active?";
						String result = DataService.insuranceActive(url, id);
						Message msg = Message.obtain();
						msg.what = ACTIVE_STATE;
						msg.obj = result;
						myHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = Message.obtain();
						msg.what = ACTIVE_STATE;
						msg.obj = null;
						myHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 解析返回的数据
	 * 
	 * @param drvData
	 */
	protected void handDrvdata(String drvData) {
		if (drvData != null && !drvData.equals("null")) {
			try {
				JSONObject objDrvData = new JSONObject(drvData);
				int state = objDrvData.getInt("status");
				// Status 0 means activated: the dialog is shown and the button is relabelled and
				// greyed out.
				if (state == 0) {
					showAlert();
					btnGet.setText("已领取");
					btnGet.setBackgroundColor(getResources().getColor(R.color.gray));
					btnGet.setFocusable(false);
				} else {
					Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "获取保险异常", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 此处判断为手机的返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.goBack();
		}
		// The key event still reaches super after goBack has already started MysafeActivity and
		// finished.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 返回
	 */
	private void goBack() {
		Intent intent = new Intent(mContext, MysafeActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	private void showAlert() {
		// Skips the dialog when the activity is already closing, since its window may be going
		// away.
		if (isFinishing()) {
			return;
		}
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		// The dialog must be shown before its window is resized and given the custom layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog);
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full display size, so the layout covers the screen.
		p.height = d.getHeight(); // 高度设置为屏幕高度
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		window.setAttributes(p);
		Button btnclose = (Button) window.findViewById(R.id.btnclose);
		btnclose.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before leaving so it is not left attached to a finished
				// activity.
				dlg.cancel();
				SafeDetailActivity.this.goBack();
			}

		});
	}
}
