/*
 * Collects bank details for a claim and submits it. The screen also shows the user's identity,
 * vehicle and purchase time, read from UserStatic and the stored UserInfo and LvbbInfo JSON.
 * applyPay validates the fields and calls DataService on a worker thread, and the reply reaches
 * handDrvdata on the UI thread through myHandler. On success, showAlert opens a full-screen dialog
 * whose close button moves on to ApplyInfoActivity. The static isTrue flag is true from onCreate
 * until onDestroy.
 */
package com.selnefen.lvbb.activity;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.LvbbInfo;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 赔付申请类
 * 
 * 
 */
public class ApplyPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Readable from any class; it is set in onCreate and cleared in onDestroy, so it reports
	 * whether an instance has been created and not yet destroyed.
	 */
	public static boolean isTrue = false;
	private LinearLayout llBack;
	private Button btnapplypay;
	private TextView lblname;
	private TextView lblidcard;
	private TextView lblphone;
	private TextView lbllvbbid;
	private TextView lblcarnum;
	private TextView lbltime;
	private EditText edtbank;
	private EditText edtbankaccount;
	private final int STATUS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applypay);
		isTrue = true;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		btnapplypay = (Button) findViewById(R.id.btnapplypay);
		btnapplypay.setOnClickListener(this);
		lblname = (TextView) findViewById(R.id.lblname);
		lblidcard = (TextView) findViewById(R.id.lblidcard);
		lblphone = (TextView) findViewById(R.id.lblphone);
		lbllvbbid = (TextView) findViewById(R.id.lbllvbbid);
		lblcarnum = (TextView) findViewById(R.id.lblcarnum);
		lbltime = (TextView) findViewById(R.id.lbltime);
		edtbank = (EditText) findViewById(R.id.edtbank);
		edtbankaccount = (EditText) findViewById(R.id.edtbankaccount);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding the labels in onStart refreshes them each time the screen returns to the
		// foreground.
		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		lblcarnum.setText(UserStatic.CAR_ID);
		lbllvbbid.setText(UserStatic.LVBB_ID);
		String userInfo = new UserInfo(mContext).getUserInfo();
		// An empty stored string skips the block; a missing key stops it part-way, so if "name" is
		// absent, cardId is already shown while name and phone stay unset.
		if (!userInfo.equals("")) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(userInfo);
				lblidcard.setText(obj.getString("cardId"));
				lblname.setText(obj.getString("name"));
				lblphone.setText(obj.getString("phone"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String lvbbInfo = new LvbbInfo(mContext).getLvbbInfo();
		if (!lvbbInfo.equals("")) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(lvbbInfo);
				lbltime.setText(obj.getString("vehicleBuyTime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.btnapplypay:
			applyPay();
			break;
		default:
			break;
		}
	}

	/**
	 * 申请理赔
	 */
	private void applyPay() {
		// The phone comes from the label that initData fills, so it is empty whenever initData set
		// no phone.
		final String phone = lblphone.getText().toString().trim();
		final String bank = edtbank.getText().toString().trim();
		final String ban_no = edtbankaccount.getText().toString().trim();
		if (phone.equals("")) {
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (bank.equals("")) {
			Toast.makeText(mContext, "银行不能为空", Toast.LENGTH_SHORT).show();
		} else if (ban_no.equals("")) {
			Toast.makeText(mContext, "银行账号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// No progress dialog is opened for this request, so handDrvdata has nothing to close.
			new Thread(new Runnable() {
				public void run() {
					try {
						String data = DataService.addClaim(
								"https://api.service.example:70/lvbb-api/claim/addClaim?",
								phone, bank, ban_no);
						Message msg = Message.obtain();
						msg.what = STATUS;
						msg.obj = data;
						myHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// A null payload is sent on failure so the handler still shows the failure
						// toast.
						Message msg = Message.obtain();
						msg.what = STATUS;
						msg.obj = null;
						myHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATUS:
				// A null payload becomes the text "null" here, which handDrvdata treats as a
				// failed request.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;

			default:
				break;
			}
		}

	};

	/***
	 * 实现KeyDown事件， 处理Back键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理服务器返回结果
	 * 
	 * @param drvData
	 */
	protected void handDrvdata(String drvData) {
		if (drvData != null && !drvData.equals("null")) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(drvData);
				int status = obj.getInt("status");
				if (status == 0) {
					Toast.makeText(mContext, "申请理赔成功", Toast.LENGTH_SHORT).show();
					// The full-screen dialog follows the toast only on status 0.
					showAlert();
				} else {
					Toast.makeText(mContext, "申请理赔失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "申请理赔失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isTrue = false;
	}

	/**
	 * 返回
	 */
	private void goBack() {
		Intent intent = new Intent(mContext, IndexFragmentActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	/**
	 * 显示申请成功的全屏对话框
	 */
	private void showAlert() {
		// The dialog is skipped when the activity is finishing, so no window is attached to an
		// activity that is going away.
		if (isFinishing()) {
			return;
		}
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		// The window is customised after show(), because the dialog builds its own content when it
		// is first shown and would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.applypaydialog);
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = window.getAttributes();
		// Width and height are set to the display size in pixels, so the dialog covers the whole
		// screen.
		p.height = d.getHeight();
		p.width = d.getWidth();
		window.setAttributes(p);

		Button btnclose = (Button) window.findViewById(R.id.btnclose);
		btnclose.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				Intent intent = new Intent(mContext, ApplyInfoActivity.class);
				// Setting payStatus to 2 makes ApplyInfoActivity show the pre-acceptance label
				// without waiting for a push update.
				UserStatic.payStatus = 2;
				mContext.startActivity(intent);
				finish();
			}
		});
	}
}
