/*
 * Shows the signed-in user's profile. Each time the activity starts, it reads a stored JSON string
 * through UserInfo and copies age, name, phone, address and sex into labels, with the id taken
 * from UserStatic. The back row and the Back key both open IndexFragmentActivity and finish this
 * one.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.model.UserStatic;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack;
	private TextView lblsex;
	private TextView lblAge;
	private TextView lblname;
	private TextView lblphone;
	private TextView lbladdress;
	private TextView lbllvbbid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);

		lblname = (TextView) findViewById(R.id.lblname);
		lblsex = (TextView) findViewById(R.id.lblsex);
		lblAge = (TextView) findViewById(R.id.lblAge);
		lblphone = (TextView) findViewById(R.id.lblphone);
		lbladdress = (TextView) findViewById(R.id.lbladdress);
		lbllvbbid = (TextView) findViewById(R.id.lbllvbbid);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();

	}

	/**
	 * Runs on every onStart, so the labels refresh after returning to this screen. An empty string
	 * skips all updates. getString and getInt throw when a key is missing, and the catch then
	 * leaves every later label unchanged, so the order of the setText calls decides which ones
	 * still show.
	 */
	private void initData() {
		UserInfo info = new UserInfo(mContext);
		String json = info.getUserInfo();
		if (!json.equals("")) {

			try {
				JSONObject obj = new JSONObject(json);
				lblAge.setText(obj.getString("age"));
				lblname.setText(obj.getString("name"));
				lblphone.setText(obj.getString("phone"));
				lbladdress.setText(obj.getString("address"));
				lbllvbbid.setText(UserStatic.LVBB_ID);
				// A sex of 1 shows 男; any other number shows 女.
				if (obj.getInt("sex") == 1) {
					lblsex.setText("男");
				} else {
					lblsex.setText("女");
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
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		Intent intent = new Intent(mContext, IndexFragmentActivity.class);
		mContext.startActivity(intent);
		finish();
	}

}
