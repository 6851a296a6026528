/*
 * Settings screen for the signed-in user: it shows phone, id, name and address, and routes taps to
 * password change, pay password change, pay binding and logout. Profile text is refreshed on each
 * onStart from the stored JSON via UserInfo and from UserStatic fields. Logout starts
 * LoginActivity, writes a marker through IsLogin and resets the user type. It then asks the server
 * on a worker thread to drop this device's client id, and finishes this activity and every
 * activity held by SystemApplication.
 */
package com.selnefen.lvbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.application.SystemApplication;
import com.selnefen.lvbb.bll.ClientIds;
import com.selnefen.lvbb.bll.IsLogin;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack;
	private LinearLayout llalterpwd;
	private LinearLayout ll_bindpayphone;
	private LinearLayout ll_chagepayapass;
	private Button btnlogout;
	private TextView lbllvbbid;
	private TextView lblphone;
	private TextView tv_address;
	private TextView tv_name;
	private ImageView imgmy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userset);
		init();
	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		btnlogout = (Button) findViewById(R.id.btnlogout);
		btnlogout.setOnClickListener(this);

		lbllvbbid = (TextView) findViewById(R.id.lbllvbbid);
		lblphone = (TextView) findViewById(R.id.lblphone);
		llalterpwd = (LinearLayout) findViewById(R.id.llalterpwd);
		llalterpwd.setOnClickListener(this);
		ll_bindpayphone = (LinearLayout) findViewById(R.id.ll_bindpayphone);
		ll_bindpayphone.setOnClickListener(this);
		ll_chagepayapass = (LinearLayout) findViewById(R.id.ll_chagepayapass);
		ll_chagepayapass.setOnClickListener(this);

		imgmy = (ImageView) findViewById(R.id.imgmy);
		imgmy.setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		// The avatar uses the man drawable for sex 1 and the women drawable for any other value.
		try {
			if (UserStatic.sex == 1) {
				imgmy.setBackgroundResource(R.drawable.man);
			} else {
				imgmy.setBackgroundResource(R.drawable.women);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();

	}

	private void initData() {
		try {
			UserInfo info = new UserInfo(mContext);
			String json = info.getUserInfo();
			// Null or empty JSON leaves every label as laid out. Phone must be present, since
			// getString throws and the catch then skips the rest; name and address use optString,
			// which yields an empty string when missing. The shown name and address come from
			// UserStatic, not from the JSON.
			if (json != null && json.length() > 0) {

				// Each refresh that finds stored data clears the IsLogin value, the reverse of the
				// non-empty marker written at logout.
				IsLogin isl = new IsLogin(mContext);
				isl.saveIsLogin("");
				JSONObject obj = new JSONObject(json);
				String phone = obj.getString("phone");
				String lvbbid = UserStatic.LVBB_ID;
				String name = obj.optString("name");
				String address = obj.optString("address");
				tv_name.setText(UserStatic.username);
				tv_address.setText(UserStatic.address);
				lblphone.setText(phone);
				lbllvbbid.setText(lvbbid);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.llalterpwd:
			goAlterpwdActivity();
			break;
		case R.id.ll_chagepayapass:
			goChagePayPasswordActivity();
			break;
		case R.id.ll_bindpayphone:
			goBindPay();
			break;
		case R.id.btnlogout:
			goLoginActivity();
			break;
		default:
			break;
		}
	}

	private void goAlterpwdActivity() {
		Intent intent = new Intent(mContext, AlterPwdActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Opens the same AlterPwdActivity as goAlterpwdActivity, differing only by the int extra title
	 * set to 1.
	 */
	private void goChagePayPasswordActivity() {
		Intent intent = new Intent(mContext, AlterPwdActivity.class);
		intent.putExtra("title", 1);
		mContext.startActivity(intent);
	}

	private void goBindPay() {
		Intent intent = new Intent(mContext, BindPay.class);
		mContext.startActivity(intent);
	}

	/**
	 * LoginActivity is started before this activity and the tracked ones are finished. The client
	 * id delete runs on its own thread and is not awaited, so it may complete after these
	 * activities are gone.
	 */
	private void goLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);

		IsLogin isl = new IsLogin(this.mContext);
		isl.saveIsLogin("我点击了退出登录");
		UserStatic.setUserType(0);
		// 退出时，删除其clientId(设备号)
		delClientId();

		finish();
		List<Activity> aclist = SystemApplication.getInstance().getmList();
		for (Activity activity : aclist) {
			if (activity != null) {
				activity.finish();
			}
		}

	}

	/**
	 * Does nothing when UserStatic.phone is empty. Otherwise a worker thread parses
	 * UserStatic.userid as a long, reads the saved client id and sends both through
	 * DataService.delToken. A null client id skips the request, and any exception inside the try
	 * is only printed.
	 */
	public void delClientId() {
		if (!UserStatic.phone.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					long user_id = Long.parseLong(UserStatic.userid);
					try {
						// 读取clientId（设备号）
						ClientIds clientIds = new ClientIds(
								UserSetActivity.this.mContext);
						String clientId = clientIds.getClientId();

						if (clientId != null) {
							String url = "http://api.app-backend.example:70/lvbb-api/user/delClientId?";
							String active = DataService.delToken(url, user_id
									+ "", clientId);

							JSONObject obj = new JSONObject(active);
							int state = obj.getInt("status");

						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}).start();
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
