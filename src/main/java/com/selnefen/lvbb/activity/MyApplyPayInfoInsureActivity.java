/*
 * Shows a stored insurance claim to its owner and sends the owner's agree or refuse decision to
 * the server. The claim is read as a JSON string from PayinfoInsurance each time the screen
 * starts, and initData copies its fields into the labels and keeps vehicleId for the request.
 * Agreeing calls confirm directly, while refusing first asks for a reason in a dialog. confirm
 * runs the network call on a worker thread and hands the reply to myHandler, which calls
 * handDrvdata on the main thread. The refused flag is set just before each request so that
 * handDrvdata can choose the success message.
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
import com.selnefen.lvbb.bll.PayinfoInsurance;
import com.selnefen.lvbb.util.DataService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplyPayInfoInsureActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout llBack;
	private Button btnok, btnrefuse;
	private TextView lblusername, lblidcardnumber, lblphonenumber, lbllvbbid,
			lblcarid, lblbuycartime, lblbank, lblbankaccount, lblprice,
			lblpaymoney, lblflinefxAuditResult, lblfxAuditer, lblfxAuditDate,
			lblbxgsAuditResult, lblbxgsAuditer, lblbxgsAuditDate;
	/**
	 * Set only by initData when the record has a "vehicleId" key, then sent by confirm with each
	 * decision.
	 */
	private String vehicleId;
	/** 最近一次确认是否为拒绝理赔 */
	private boolean refused;
	/**
	 * Message code shared by the worker thread in confirm and myHandler, so replies reach
	 * handDrvdata.
	 */
	private final int GET_DRVDATA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myapplyinfoinsure);
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		btnok = (Button) findViewById(R.id.btnok);
		// The view id is spelled btnrefuce, and onClick matches on that same id.
		btnrefuse = (Button) findViewById(R.id.btnrefuce);
		btnok.setOnClickListener(this);
		btnrefuse.setOnClickListener(this);
		lblusername = (TextView) findViewById(R.id.lblusername);
		lblidcardnumber = (TextView) findViewById(R.id.lblidcardnumber);
		lblphonenumber = (TextView) findViewById(R.id.lblphonenumber);
		lbllvbbid = (TextView) findViewById(R.id.lbllvbbid);
		lblcarid = (TextView) findViewById(R.id.lblcarid);
		lblbuycartime = (TextView) findViewById(R.id.lblbuycartime);
		lblbank = (TextView) findViewById(R.id.lblbank);
		lblbankaccount = (TextView) findViewById(R.id.lblbankaccount);
		lblprice = (TextView) findViewById(R.id.lblprice);
		lblpaymoney = (TextView) findViewById(R.id.lblpaymoney);
		lblflinefxAuditResult = (TextView) findViewById(R.id.lblflinefxAuditResult);
		lblfxAuditer = (TextView) findViewById(R.id.lblfxAuditer);
		lblfxAuditDate = (TextView) findViewById(R.id.lblfxAuditDate);
		lblbxgsAuditResult = (TextView) findViewById(R.id.lblbxgsAuditResult);
		lblbxgsAuditer = (TextView) findViewById(R.id.lblbxgsAuditer);
		lblbxgsAuditDate = (TextView) findViewById(R.id.lblbxgsAuditDate);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here rather than in onCreate refreshes the labels whenever the screen becomes
		// visible again.
		initData();
	}

	private void initData() {
		String payinfo = new PayinfoInsurance(mContext).getPayinfoInsurance();
		// With an empty record no label is filled, and vehicleId stays null.
		if (!payinfo.equals("")) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(payinfo);
				// Each field is guarded by isNull, so a missing key or a JSON null leaves that
				// label as the layout set it.
				if (!obj.isNull("ownerName")) {
					lblusername.setText(obj.getString("ownerName"));
				}
				if (!obj.isNull("ownerCertId")) {
					lblidcardnumber.setText(obj.getString("ownerCertId"));
				}
				if (!obj.isNull("telNo")) {
					lblphonenumber.setText(obj.getString("telNo"));
				}
				if (!obj.isNull("deviceSn")) {
					lbllvbbid.setText(obj.getString("deviceSn"));
				}
				if (!obj.isNull("vehiclePlateNumber")) {
					lblcarid.setText(obj.getString("vehiclePlateNumber"));
				}
				if (!obj.isNull("vehicleBuyTime")) {
					lblbuycartime.setText(obj.getString("vehicleBuyTime"));
				}
				if (!obj.isNull("bank")) {
					lblbank.setText(obj.getString("bank"));
				}
				if (!obj.isNull("bankNo")) {
					lblbankaccount.setText(obj.getString("bankNo"));
				}
				if (!obj.isNull("vehiclePrice")) {
					lblprice.setText(obj.getString("vehiclePrice"));
				}
				if (!obj.isNull("claimAmout")) {
					lblpaymoney.setText(obj.getString("claimAmout"));
				}
				if (!obj.isNull("vehicleId")) {
					vehicleId = obj.getString("vehicleId");
				}
				if (!obj.isNull("fxAuditResult")) {
					// The result is sent as a string and parsed to an int: 0 shows 同意 and any
					// other number, for example 2, shows 拒绝.
					int result = Integer.parseInt(obj.getString("fxAuditResult"));
					if (result == 0) {
						lblflinefxAuditResult.setText("同意");
					} else {
						lblflinefxAuditResult.setText("拒绝");
					}
				}
				if (!obj.isNull("fxAuditer")) {
					lblfxAuditer.setText(obj.getString("fxAuditer"));
				}
				if (!obj.isNull("fxAuditDate")) {
					// Keeps only the first 19 characters of the date string, so the value must be
					// at least that long.
					lblfxAuditDate.setText((obj.getString("fxAuditDate"))
							.substring(0, 19));
				}
				if (!obj.isNull("bxgsAuditResult")) {
					int result = Integer.parseInt(obj.getString("bxgsAuditResult"));
					if (result == 0) {
						lblbxgsAuditResult.setText("同意");
					} else {
						lblbxgsAuditResult.setText("拒绝");
					}
				}
				if (!obj.isNull("bxgsAuditer")) {
					lblbxgsAuditer.setText(obj.getString("bxgsAuditer"));
				}
				if (!obj.isNull("bxgsAuditDate")) {
					lblbxgsAuditDate.setText((obj.getString("bxgsAuditDate"))
							.subSequence(0, 19));
				}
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
			case R.id.btnrefuce:
				showAlert();
				break;
			case R.id.btnok:
				sure();
				break;
		}
	}

	private void sure() {
		// Reset before sending so that a refusal made earlier does not change this request's
		// success message.
		refused = false;
		confirm(0, "");
	}

	/** Sends the owner's answer (0 agree, 1 refuse with the reason) on a worker thread; myHandler takes the reply. */
	private void confirm(final int result, final String reason) {
		// The network call runs off the main thread, and its reply is handed back through
		// myHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String data = DataService.confirmClaim(
							"https://api.service.example:70/lvbb-api/claim/confirmClaim?", vehicleId,
							String.valueOf(result), reason);
					Message msg = Message.obtain();
					msg.obj = data;
					msg.what = GET_DRVDATA;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.obj = null;
					msg.what = GET_DRVDATA;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_DRVDATA:
					// String.valueOf turns a null obj into the text "null", and handDrvdata checks
					// for exactly that string.
					String drvData = String.valueOf(msg.obj);
					handDrvdata(drvData);
					break;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// goBack opens the index screen and finishes this one, and the key event is still
			// passed on to super.
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		Intent intent = new Intent(mContext, IndexFragmentActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	private void showAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		// Clearing these flags lets the EditText in the custom dialog content take focus and show
		// the soft keyboard. The content is set after show().
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.insurancedialog);

		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// The dialog is as tall as the screen and 0.9 of its width, for example 972 px on a 1080
		// px wide screen.
		p.height = d.getHeight(); // 高度设置为屏幕
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		window.setAttributes(p);

		TextView lblcancel = (TextView) window.findViewById(R.id.lblcancel);
		TextView lblok = (TextView) window.findViewById(R.id.lblok);
		final EditText edtreason = (EditText) window
				.findViewById(R.id.edtreason);
		lblcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		lblok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank or whitespace-only reason shows a toast and leaves the dialog open, so
				// no request is sent.
				final String reason = edtreason.getText().toString().trim();
				if (reason.equals("")) {
					Toast.makeText(mContext, "请输入拒绝理由", Toast.LENGTH_SHORT)
							.show();
				} else {
					dlg.dismiss();
					// Set before confirm so that handDrvdata reports a refusal rather than an
					// agreement.
					refused = true;
					confirm(1, reason);

				}
			}
		});

	}

	protected void handDrvdata(String drvData) {
		// Covers the failure message from confirm, whose null obj arrives here as the text "null".
		if (drvData == null || drvData.equals("null")) {
			Toast.makeText(mContext, "确认异常，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject objData = new JSONObject(drvData);
			int status = objData.getInt("status");
			// Only status 0 counts as success and closes the screen. Any other status leaves the
			// screen open so the user can try again.
			if (status == 0) {
				Toast.makeText(mContext, refused ? "拒绝理赔成功" : "同意理赔成功，请等待付款", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(mContext, "确定异常", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
