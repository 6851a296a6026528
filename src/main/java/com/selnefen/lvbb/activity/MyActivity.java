/*
 * A profile fragment that shows the user's nickname, ID and avatar and routes taps to other
 * screens. On every start it refreshes the labels from stored user info and UserStatic. The host
 * activity must implement OnShowSildinngmenu, which onAttach checks; the message row calls that
 * interface instead of starting an activity. The loss and insurance entries choose their
 * destination from status values held in UserStatic, and the loss entry also reads a saved
 * preference. Most screens are opened with mContext, which onCreateView sets from the host
 * activity.
 */
package com.selnefen.lvbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.interfaces.OnShowSildinngmenu;
import com.selnefen.lvbb.model.UserStatic;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends BaseFragment implements OnClickListener {
	private TextView lblmylvbb;
	/** 投保入口 */
	private TextView lblapplypay;
	private TextView lblNickName;
	private TextView lbllvbbid;
	private TextView lblphone;
	private TextView lblmysafe;
	private LinearLayout llmessage;
	private ImageView imgmy;
	private ImageView imgmylvbb;
	private ImageView imgmysafe;
	private LinearLayout ll_lose;
	private LinearLayout lluserset;
	private LinearLayout llabout;
	private LinearLayout llprotocal;
	private LinearLayout llcall;
	private ImageView imgapplaypay;
	private OnShowSildinngmenu onShowSildinngmenu;

	@Override
	public void onAttach(Activity activity) {
		try {
			// If the host does not implement the interface, the cast fails and a
			// ClassCastException with the host's name is thrown, before super.onAttach runs.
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
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.my, null);
		// mContext must be set before init and before onStart, because initData and every
		// navigation method use it.
		mContext = getActivity();
		init(mView);
		return mView;
	}

	private void init(View view) {
		llmessage = (LinearLayout) view.findViewById(R.id.llmessage);
		llmessage.setOnClickListener(this);
		imgmy = (ImageView) view.findViewById(R.id.imgmy);
		imgmy.setOnClickListener(this);
		ll_lose = (LinearLayout) view.findViewById(R.id.ll_lose);
		ll_lose.setOnClickListener(this);
		lblmylvbb = (TextView) view.findViewById(R.id.lblmylvbb);
		lblmylvbb.setOnClickListener(this);
		imgmylvbb = (ImageView) view.findViewById(R.id.imgmylvbb);
		imgmylvbb.setOnClickListener(this);
		lblmysafe = (TextView) view.findViewById(R.id.lblmysafe);
		lblmysafe.setOnClickListener(this);
		imgmysafe = (ImageView) view.findViewById(R.id.imgmysafe);
		imgmysafe.setOnClickListener(this);
		lluserset = (LinearLayout) view.findViewById(R.id.lluserset);
		lluserset.setOnClickListener(this);
		llabout = (LinearLayout) view.findViewById(R.id.llabout);
		llabout.setOnClickListener(this);
		llprotocal = (LinearLayout) view.findViewById(R.id.llprotocal);
		llprotocal.setOnClickListener(this);
		llcall = (LinearLayout) view.findViewById(R.id.llcall);
		llcall.setOnClickListener(this);

		lblphone = (TextView) view.findViewById(R.id.lblphone);

		lbllvbbid = (TextView) view.findViewById(R.id.lbllvbbid);
		lblNickName = (TextView) view.findViewById(R.id.lblNickName);

		lblapplypay = (TextView) view.findViewById(R.id.lblapplypay);
		lblapplypay.setOnClickListener(this);
		imgapplaypay = (ImageView) view.findViewById(R.id.imgapplaypay);
		imgapplaypay.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so changes made in other screens show when the user returns here.
		initData();
		try {
			// A sex value of exactly 1 selects the man image, and any other value, including an
			// unset 0, selects the women image.
			if (UserStatic.sex == 1) {
				imgmy.setBackgroundResource(R.drawable.man);
			} else {
				imgmy.setBackgroundResource(R.drawable.women);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		try {
			String data = new UserInfo(mContext).getUserInfo();
			// Null or empty stored info leaves the labels as they were. A missing "name" key
			// throws a JSONException, which is caught and printed. The shown ID comes from
			// UserStatic, not from the JSON.
			if (data != null && data.length() > 0) {
				JSONObject objectData = new JSONObject(data);
				String name = objectData.getString("name");
				String lvbbid = UserStatic.LVBB_ID;
				lbllvbbid.setText(lvbbid);
				lblNickName.setText(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmessage:
			// 消息
			onShowSildinngmenu.showSindingmenu(0);
			break;
		case R.id.imgmy:
			// 个人信息
			goUserInfoActivity();
			break;
		// Each label and its icon share a case, so tapping either one opens the same screen.
		case R.id.lblmysafe:
		case R.id.imgmysafe:
			// 安全
			goMySafeActivity();
			break;
		case R.id.lblapplypay:
		case R.id.imgapplaypay:
			// 投保
			goApplyPayActivity();
			break;
		case R.id.lblmylvbb:
		case R.id.imgmylvbb:
			// 旅信保
			goMylvbbActivity();
			break;
		case R.id.ll_lose:
			// 挂失
			goLossLvbbActivity();
			break;
		case R.id.lluserset:
			// 设置
			goUserSetActivity();
			break;
		case R.id.llprotocal:
			// 服务协议
			goProtocalActivity();
			break;
		case R.id.llabout:
			// 关于我们
			goAboutActivity();
			break;
		case R.id.llcall:
			// 客服
			goCalll();
			break;

		}
	}

	/**
	 * 挂失旅信保
	 */
	private void goLossLvbbActivity() {
		// The stored "success" value is checked only in the final branch, when lossState is not 2,
		// 3 or 4.
		SharedPreferences sharedAdd = mContext.getSharedPreferences("losssuccess", Context.MODE_PRIVATE);
		String data = sharedAdd.getString("success", "");
		// For example, lossState 0 with a non-empty saved "success" opens AddLossSuccessActivity,
		// and with no saved value it opens LossLvbbActivity.
		if (UserStatic.lossState == 2 || UserStatic.lossState == 3) {
			// 挂失中旅信保挂失审核失败
			Intent intent = new Intent(mContext, LossHandingActivity.class);
			mContext.startActivity(intent);
		} else if (UserStatic.lossState == 4) {
			// 挂失成功已申请补办旅信保
			Intent intent = new Intent(mContext, AddApplyPayActivity.class);
			mContext.startActivity(intent);
		} else {

			if (data.length() > 0) {
				Intent intent = new Intent(mContext,
						AddLossSuccessActivity.class);
				mContext.startActivity(intent);
			} else {
				// 申请挂失旅信保
				Intent intent = new Intent(mContext, LossLvbbActivity.class);
				mContext.startActivity(intent);
			}

		}
	}

	/**
	 * 跳转投保页面
	 */
	private void goApplyPayActivity() {
		Intent intent;
		// payStatus 6 opens the insured-info screen, 9 opens the payment-complete screen, and any
		// other value starts the application form.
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

		// These screens are started without finishing the host, so back returns to this fragment.
		mContext.startActivity(intent);

	}

	/**
	 * 服务协议
	 */
	private void goProtocalActivity() {
		Intent intent = new Intent(mContext, ProtocolServiceActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * 关于我们
	 */
	private void goAboutActivity() {
		Intent intent = new Intent(mContext, AboutActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * 设置
	 */

	private void goUserSetActivity() {
		Intent intent = new Intent(mContext, UserSetActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * 我的安全
	 */
	private void goMySafeActivity() {
		Intent intent = new Intent(mContext, MysafeActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * 我的旅信保
	 */
	private void goMylvbbActivity() {
		Intent intent = new Intent(mContext, MylvbbActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * 个人信息
	 */
	private void goUserInfoActivity() {
		Intent intent = new Intent(mContext, UserInfoActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * 消息
	 */

	private void goMessageActivity() {
		Intent intent = new Intent(mContext, MessageActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * 客服
	 */
	private void goCalll() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// The number is read from the phone label with hyphens removed, e.g. "123-456" dials
		// "123456".
		String number = lblphone.getText().toString()
				.replace("-", "");
		// ACTION_CALL places the call directly instead of opening the dialer, which on Android
		// needs the CALL_PHONE permission.
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);

	}
}
