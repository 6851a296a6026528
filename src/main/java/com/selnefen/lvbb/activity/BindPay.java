/*
 * Screen for binding an Alipay account, which the title text names, using a verification code sent
 * to the user's phone. onCreate inflates the shared form layout into the base container, and init
 * shows only the rows this flow needs. The user first taps tv_que to request a code (getYZM),
 * which on success starts the MyTimer countdown on that button. getBindPay then checks the four
 * fields and posts them. Both requests show the progress dialog, run through GetDataByPostTask,
 * and handle the reply in a callback that parses it with ParmsJson.
 */
package com.selnefen.lvbb.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.BasebeanResult;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.MyTimer;
import com.selnefen.lvbb.util.ParmsJson;

/**
 * 绑定支付宝
 *
 */
public class BindPay extends BaseActivity {
	private EditText ed_payphone, ed_phone, ed_yzm, edtrename;
	private TextView btnOk, tv_que, tv_center;
	private LinearLayout ll_name, ll_bindpay, ll_passtwo, ll_pass;
	private LinearLayout ll_line1, ll_line2, ll_line3, ll_line4, llBack, llmessage;
	private MyTimer timer;
	private LinearLayout base_linearlayout;
	private View contentView;
	private ImageView image_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baselayout);
		base_linearlayout = (LinearLayout) findViewById(R.id.base_linearlayout);
		contentView = LayoutInflater.from(this).inflate(R.layout.alterpwdremove, null);
		base_linearlayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		llBack = (LinearLayout) findViewById(R.id.llBack);
		llmessage = (LinearLayout) findViewById(R.id.llmessage);
		llmessage.setOnClickListener(this);
		tv_center = (TextView) findViewById(R.id.tv_center);
		llBack.setOnClickListener(this);
		tv_center.setText("绑定支付宝账号");
		init();
	}

	private void init() {
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_name.setVisibility(View.VISIBLE);
		ll_passtwo = (LinearLayout) findViewById(R.id.ll_passtwo);
		ll_passtwo.setVisibility(View.GONE);
		ll_pass = (LinearLayout) findViewById(R.id.ll_pass);
		ll_pass.setVisibility(View.GONE);
		ll_bindpay = (LinearLayout) findViewById(R.id.ll_bindpay);
		ll_bindpay.setVisibility(View.VISIBLE);
		ll_line1 = (LinearLayout) findViewById(R.id.ll_line1);
		ll_line2 = (LinearLayout) findViewById(R.id.ll_line2);
		ll_line3 = (LinearLayout) findViewById(R.id.ll_line3);
		ll_line4 = (LinearLayout) findViewById(R.id.ll_line4);
		ll_line4.setVisibility(View.VISIBLE);
		ll_line1.setVisibility(View.VISIBLE);
		ll_line2.setVisibility(View.GONE);
		ll_line3.setVisibility(View.GONE);
		btnOk = (TextView) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		tv_que = (TextView) findViewById(R.id.tv_que);
		tv_que.setOnClickListener(this);
		ed_payphone = (EditText) findViewById(R.id.ed_payphone);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_yzm = (EditText) findViewById(R.id.ed_yzm);
		ed_yzm.setOnClickListener(this);
		edtrename = (EditText) findViewById(R.id.edtrename);
		timer = new MyTimer(mContext);
		timer.setShowButton(tv_que);
		// The phone number comes from UserStatic and is made non-focusable, so the code is always
		// sent to the signed-in number.
		ed_phone.setText(UserStatic.phone);
		ed_phone.setFocusable(false);
		timer.checkIsRun();
		// MyTimer.isRuning is read statically, so a countdown started on an earlier visit keeps
		// the send-code button disabled here.
		if (MyTimer.isRuning) {
			tv_que.setSelected(false);
			tv_que.setEnabled(false);
		} else {
			tv_que.setSelected(true);
			tv_que.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.llBack:
				finish();
				break;
			case R.id.btnOk:
				getBindPay();
				break;
			case R.id.tv_que:
				getYZM();
				break;
		}
	}

	private void getBindPay() {
		// Checks run in order and only the first failure is shown. The limits are minimum lengths,
		// not exact ones: account 6, phone 11, code 6, name 2.
		if (ed_payphone.getText().toString().trim().length() < 6) {
			ActivityHelper.ShowByStr(mContext, "请输入要绑定的支付宝");
		}
		else if (ed_phone.getText().toString().trim().length() < 11) {
			ActivityHelper.ShowByStr(mContext, "请输入正确的手机号码");
		} else if (ed_yzm.getText().toString().trim().length() < 6) {
			ActivityHelper.ShowByStr(mContext, "请输入长度为6位数的验证码");
		} else if (edtrename.getText().toString().trim().length() < 2) {
			ActivityHelper.ShowByStr(mContext, "请输入您的真实姓名");
		} else {
			// The first entry is the endpoint and each later entry is a "key,value" string, e.g. a
			// code 123456 becomes "code,123456".
			String s[] = { "https://api.service.example:70/lvbb-api/wallet/addAlipay?",
					"phone," + ed_phone.getText().toString().trim(),
					"code," + ed_yzm.getText().toString().trim(),
					"newAlipay," + ed_payphone.getText().toString().trim(),
					"real_name," + edtrename.getText().toString().trim(),
					"user_id," + UserStatic.userid };
			progress.createDialog(R.string.loading);
			new GetDataByPostTask(new Callback<Pair<String, String>>() {
				@Override
				public void onFinish(Pair<String, String> t) {
					if (progress != null) {
						progress.close();
					}
					// A null bean covers a reply that could not be parsed and is reported as a
					// network error.
					Basebean bean = ParmsJson.stringToGson(t.second,Basebean.class);
					if(bean==null){
						ActivityHelper.ShowById(mContext,R.string.network);
					}else{
						// Status 0 is success: the countdown is stopped before the screen closes,
						// and any other status shows the server's returnMessage.
						if(bean.getStatus()==0){
							timer.close();
							finish();
						}else{
							ActivityHelper.ShowByStr(mContext,bean.getReturnMessage());
						}
					}
				}
			},mContext).execute(s);
		}
	}

	private void getYZM() {
		// The request array is built before the phone check; it is only sent when the number has
		// at least 11 characters.
		String s[] = { "http://api.service.example:70/lvbb-api/sms/sendCode?",
				"phone," + ed_phone.getText().toString().trim() };
		if (ed_phone.getText().toString().trim().length() < 11) {
			ActivityHelper.ShowByStr(mContext, "请输入正确的手机号码");
		} else {
			progress.createDialog("正在发送验证码");
			new GetDataByPostTask(new Callback<Pair<String, String>>() {
				@Override
				public void onFinish(Pair<String, String> t) {
					// 验证码
					if (progress != null) {
						progress.close();
					}
					BasebeanResult bean = ParmsJson.stringToGson(t.second,BasebeanResult.class);
					if(bean==null){
						ActivityHelper.ShowById(mContext,R.string.network);
					}else{
						if(bean.getStatus()==0){
							// Status 0 alone is not enough: a result other than "1" means the
							// number is not a registered user, and no countdown starts.
							if(bean.getResult().equals("1")){
								ActivityHelper.ShowByStr(mContext,"发送成功");
								// The timer is recreated if it is missing, then bound to tv_que
								// before runTime so the countdown appears on the send button.
								if (timer == null) {
									timer = new MyTimer(mContext);
								}
								timer.setShowButton(tv_que);
								timer.runTime();
								tv_que.setSelected(false);
							}else{
								ActivityHelper.ShowByStr(mContext,"您所传的号码不是驴宝宝用户");
							}

						}else{
							ActivityHelper.ShowByStr(mContext,bean.getReturnMessage());
						}
					}
				}
			},mContext).execute(s);
		}
	}
}
