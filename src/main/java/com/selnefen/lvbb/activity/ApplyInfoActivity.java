/*
 * Shows the state of the current claim application and its case number, using UserStatic.payStatus
 * and the stored PayinfoInsurance JSON. initData runs on every onStart, and again whenever
 * PushMessageReceiver reports new data through dataChanged, because init registers this activity
 * as the receiver's listener. Leaving by the back button or the back key opens
 * IndexFragmentActivity before finishing.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.PayinfoInsurance;
import com.selnefen.lvbb.broadcastreceiver.PushMessageReceiver;
import com.selnefen.lvbb.interfaces.OnMessageChangedListener;
import com.selnefen.lvbb.model.UserStatic;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 申请状态详情类
 * 
 * 
 */
public class ApplyInfoActivity extends BaseActivity implements View.OnClickListener,
		OnMessageChangedListener {
	private LinearLayout llBack;
	private TextView lblnoinfo;
	private LinearLayout llhasinfo;
	private TextView lblcaseSn;
	private TextView lblstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applystatus);
		init();
	}

	private void init() {
		this.lblcaseSn = (TextView) findViewById(R.id.lblcaseSn);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		lblnoinfo = (TextView) findViewById(R.id.lblnoinfo);
		llhasinfo = (LinearLayout) findViewById(R.id.llhasinfo);
		// initData repeats this visibility choice every time it runs, so this only sets the state
		// shown before onStart.
		if (UserStatic.payStatus == 0) {
			llhasinfo.setVisibility(View.GONE);
			lblnoinfo.setVisibility(View.VISIBLE);
		}
		lblstatus = (TextView) findViewById(R.id.lblstatus);
		// The listener is a static field, so the instance that ran init most recently receives
		// push updates.
		PushMessageReceiver.onMessageChangedListener = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Both views are reset first, so a status that changed from 0 to another value shows the
		// details block again.
		llhasinfo.setVisibility(View.VISIBLE);
		lblnoinfo.setVisibility(View.GONE);
		// Status 6 and values above 8 fall to default and leave the label's previous text in
		// place.
		switch (UserStatic.payStatus) {
		case 0:
			llhasinfo.setVisibility(View.GONE);
			lblnoinfo.setVisibility(View.VISIBLE);
			break;
		case 1:
		case 2:
			lblstatus.setText("预受理");
			break;
		case 3:
			lblstatus.setText("受理");
			break;
		case 4:
		case 5:
			lblstatus.setText("审核中");
			break;
		case 7:
		case 8:
			lblstatus.setText("待支付");
			break;
		default:
			break;
		}
		String applyInfo = new PayinfoInsurance(mContext)
				.getPayinfoInsurance();
		// An empty stored string means nothing was saved; a missing caseSn key is only logged and
		// leaves the previous number shown.
		if (!applyInfo.equals("")) {
			try {
				JSONObject obj = new JSONObject(applyInfo);
				String caseSn = obj.getString("caseSn");
				lblcaseSn.setText(caseSn);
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
		default:
			break;
		}
	}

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
	 * 返回
	 */
	private void goBack() {
		Intent intent = new Intent(mContext, IndexFragmentActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	@Override
	public void dataChanged(String data) {	
		initData();
	}
}
