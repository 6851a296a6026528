/*
 * Resets a forgotten password in two server calls: tv_que asks for an SMS code for the entered
 * phone, and btnOk sends the phone, the code and the new password twice. Both calls go through
 * GetDataByPostTask with a String array holding the endpoint plus "name,value" pairs. Their
 * callbacks parse the reply into BasebeanResult and report the outcome by toast. A MyTimer bound
 * to tv_que runs the resend countdown: its static running flag sets the button's state when the
 * screen opens, and it is closed when the reset succeeds, just before the screen finishes.
 */
package com.selnefen.lvbb.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.BasebeanResult;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.MyTimer;
import com.selnefen.lvbb.util.ParmsJson;

/**
 * 忘记密码
 */
public class ForgetPassword extends BaseActivity {

	private ImageView image_right;
	private LinearLayout llBack, base_linearlayout, llmessage;
	private TextView tv_center, btnOk, tv_que;
	private EditText ed_phone, ed_yzm, edtnewpwd, edtnewsurepwd;
	private View contentView;
	/**
	 * Checked before a code is requested: 0 allows the request, and any other value shows the
	 * wait-one-minute message instead.
	 */
	private int canSenCode = 0;
	private MyTimer timer;
	/**
	 * Number passed in through rootBundle under "phone", empty when absent, and used only to
	 * prefill the phone box.
	 */
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baselayout);
		base_linearlayout = (LinearLayout) findViewById(R.id.base_linearlayout);
		// The page body is inflated without a parent and added to the shared base container at
		// match-parent size, so the later findViewById calls find views from both layouts.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.alterpwdremove, null);
		base_linearlayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llmessage = (LinearLayout) findViewById(R.id.llmessage);
		llmessage.setOnClickListener(this);
		tv_center = (TextView) findViewById(R.id.tv_center);
		llBack.setOnClickListener(this);
		tv_center.setText("忘记密码");

		init();

	}

	private void init() {
		phone = rootBundle.getString("phone", "");
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_yzm = (EditText) findViewById(R.id.ed_yzm);
		edtnewpwd = (EditText) findViewById(R.id.edtnewpwd);

		edtnewsurepwd = (EditText) findViewById(R.id.edtnewsurepwd);
		ed_phone.setOnClickListener(this);
		ed_yzm.setOnClickListener(this);
		edtnewpwd.setOnClickListener(this);
		edtnewsurepwd.setOnClickListener(this);
		tv_que = (TextView) findViewById(R.id.tv_que);
		tv_que.setOnClickListener(this);
		btnOk = (TextView) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		timer = new MyTimer(mContext);
		timer.setShowButton(tv_que);
		// tv_que's state follows the static MyTimer.isRuning flag, read after checkIsRun, so a
		// countdown still flagged as running keeps the button disabled when the screen is
		// reopened.
		timer.checkIsRun();
		ed_phone.setText(phone);
		if (MyTimer.isRuning) {
			tv_que.setSelected(false);
			tv_que.setEnabled(false);
		} else {
			tv_que.setSelected(true);
			tv_que.setEnabled(true);
		}
	}

	public void onClick(View v) {
		// The base class handles the click first; only the three ids below get extra handling
		// here, and clicks on the EditTexts fall through to default.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llBack:
			// 返回
			goBack();
			break;
		case R.id.btnOk:
			// 修改密码
			getChagePass();
			break;
		case R.id.tv_que:
			// 获取验证码
			if (canSenCode == 0) {
				getYZM();
			} else {
				ActivityHelper.ShowByStr(mContext, "请在1分钟后再重新刷新验证码");
			}
			break;
		default:
			break;
		}
	}

	private void getYZM() {
		// Element 0 is the endpoint and each later element a "name,value" pair; the array is built
		// before validation and is simply dropped when the phone is rejected.
		String info[] = {
				"http://api.service.example:70/lvbb-api/sms/sendCode?",
				"phone," + ed_phone.getText().toString().trim() };
		// Only the length is checked, so any trimmed input of 11 or more characters, digits or
		// not, is sent.
		if (ed_phone.getText().toString().trim().length() < 11) {
			ActivityHelper.ShowByStr(mContext, "请输入正确的手机号码");
		} else {
			progress.createDialog("正在发送验证码");
			new GetDataByPostTask(new Callback<Pair<String, String>>() {
				@Override
				public void onFinish(Pair<String, String> t) {
					if (progress != null) {
						progress.close();
					}
					// Outcomes: an unparsable reply shows the network-error string; status 0 with
					// result "1" confirms sending and starts the countdown; status 0 with any
					// other result reports that the number is not a registered user; any other
					// status shows the server's message.
					BasebeanResult bean = ParmsJson
							.stringToGson(t.second, BasebeanResult.class);
					if (bean == null) {
						ActivityHelper.ShowById(mContext, R.string.network);
					} else if (bean.getStatus() == 0) {
						if (bean.getResult().equals("1")) {
							ActivityHelper.ShowByStr(mContext, "发送成功");
							// timer is normally created in init; it is recreated here only if it
							// has been cleared.
							if (timer == null) {
								timer = new MyTimer(mContext);
							}
							timer.setShowButton(tv_que);
							timer.runTime();
							tv_que.setSelected(false);
						}else{
							ActivityHelper.ShowByStr(mContext, "您所传的号码不是驴宝宝用户");
						}
					} else {
						ActivityHelper.ShowByStr(mContext,
								bean.getReturnMessage());
					}
				}
			}, mContext).execute(info);

		}
	}

	private void getChagePass() {
		// Checks run in order and stop at the first failure. For example, an 11-digit phone with a
		// 5-character code shows the 6-digit-code message without looking at the passwords. The
		// passwords are compared after trimming, so "abc123 " matches "abc123".
		if (ed_phone.getText().toString().trim().length() < 11) {
			ActivityHelper.ShowByStr(mContext, "请输入正确的手机号码");
		} else if (ed_yzm.getText().toString().trim().length() < 6) {
			ActivityHelper.ShowByStr(mContext, "请输入长度为6位数的验证码");
		} else if (edtnewpwd.getText().toString().trim().length() < 6) {
			ActivityHelper.ShowByStr(mContext, "新密码长度不能小于6位数");
		} else if (!edtnewsurepwd.getText().toString().trim()
				.equals(edtnewpwd.getText().toString().trim())) {
			ActivityHelper.ShowByStr(mContext, "两次密码不一致，请重新输入");
		} else {
			// Slot 0 is the endpoint and slots 1 to 4 are the name,value fields.
			String[] info = new String[6];
			info[0] = "https://api.service.example:70/lvbb-api/user/resetPassword?";
			info[1] = "phone," + ed_phone.getText().toString().trim();
			info[2] = "code," + ed_yzm.getText().toString().trim();
			info[3] = "newpwd," + edtnewpwd.getText().toString().trim();
			info[4] = "newpwdrep," + edtnewsurepwd.getText().toString().trim();
			progress.createDialog(R.string.loading);
			new GetDataByPostTask(new Callback<Pair<String, String>>() {
				@Override
				public void onFinish(Pair<String, String> t) {
					if (progress != null) {
						progress.close();
					}
					BasebeanResult bean = ParmsJson
							.stringToGson(t.second, BasebeanResult.class);
					if (bean == null) {
						ActivityHelper.ShowById(mContext, R.string.network);
					} else if (bean.getStatus() == 0) {
						// Success is recognized only by the exact return message for a successful
						// change. Any other message under status 0 is shown and the screen stays
						// open; on success the countdown is closed before leaving.
						if (bean.getReturnMessage().equals("修改密码成功")) {
							timer.close();
							goBack();
						} else {
							ActivityHelper.ShowByStr(mContext,
									bean.getReturnMessage());
						}
					} else {
						ActivityHelper.ShowByStr(mContext,
								bean.getReturnMessage());
					}
				}
			}, mContext).execute(info);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen here, and the event is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);

	}

	private void goBack() {

		finish();
	}

}
