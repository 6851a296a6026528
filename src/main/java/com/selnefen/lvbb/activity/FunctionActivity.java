/*
 * Menu screen that routes taps on its location, track, loss and safety entries to the matching
 * activities. The loss entry alone picks among four screens, using UserStatic.lossState and a
 * stored preference value. Every way back leads to AboutActivity before this screen finishes.
 */
package com.selnefen.lvbb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.UserStatic;

/**
 * 功能界面
 */
public class FunctionActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout llBack;
	private LinearLayout llsafe;
	private TextView lbllocation, lbltrack, lblloss;
	private ImageView imglocation, imgloss, imgsafe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function);

		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		lbllocation = (TextView) findViewById(R.id.lbllocation);
		lbllocation.setOnClickListener(this);
		lbltrack = (TextView) findViewById(R.id.lbltrack);
		lbltrack.setOnClickListener(this);
		lblloss = (TextView) findViewById(R.id.lblloss);
		lblloss.setOnClickListener(this);
		llsafe = (LinearLayout) findViewById(R.id.llsafe);
		llsafe.setOnClickListener(this);
		imglocation = (ImageView) findViewById(R.id.imglocation);
		imglocation.setOnClickListener(this);
		imgloss = (ImageView) findViewById(R.id.imgloss);
		imgloss.setOnClickListener(this);
		imgsafe = (ImageView) findViewById(R.id.imgsafe);
		imgsafe.setOnClickListener(this);
	}

	/**
	 * Back keys go through goBack first and are then passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Back, whether from llBack or the hardware key, opens AboutActivity before finishing rather
	 * than simply returning to the screen below.
	 */
	private void goBack() {
		Intent in = new Intent(mContext, AboutActivity.class);
		mContext.startActivity(in);
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;

		// The icon and label of each feature share a case, so either one starts the same screen;
		// the track entry has only its label.
		case R.id.imglocation:
		case R.id.lbllocation:
			in = new Intent(mContext, MyLvbbLocationActivity.class);
			mContext.startActivity(in);
			break;
		case R.id.lbltrack:
			in = new Intent(mContext, LvbbTrackListActivity.class);
			mContext.startActivity(in);
			break;
		case R.id.lblloss:
		case R.id.imgloss:
			goLossLvbbActivity();
			break;
		case R.id.imgsafe:
		case R.id.llsafe:
			in = new Intent(mContext, MysafeActivity.class);
			mContext.startActivity(in);
			break;
		default:
			break;

		}
	}

	/**
	 * Chooses the loss screen by priority. lossState 2 or 3 opens LossHandingActivity and 4 opens
	 * AddApplyPayActivity. Only otherwise does a non-empty "success" value in the "losssuccess"
	 * preferences lead to AddLossSuccessActivity; with neither, LossLvbbActivity opens. For
	 * example, lossState 4 with a stored value still goes to AddApplyPayActivity.
	 */
	private void goLossLvbbActivity() {
		SharedPreferences sp = mContext.getSharedPreferences("losssuccess", Context.MODE_PRIVATE);
		String data = sp.getString("success", "");

		if (UserStatic.lossState == 2
				|| UserStatic.lossState == 3) {
			Intent in = new Intent(mContext, LossHandingActivity.class);
			mContext.startActivity(in);
		} else if (UserStatic.lossState == 4) {

			Intent in = new Intent(mContext, AddApplyPayActivity.class);
			mContext.startActivity(in);
		} else if (data.length() > 0) {
			Intent in = new Intent(mContext, AddLossSuccessActivity.class);
			mContext.startActivity(in);
		} else {
			Intent in = new Intent(mContext, LossLvbbActivity.class);
			mContext.startActivity(in);
		}
	}

}
