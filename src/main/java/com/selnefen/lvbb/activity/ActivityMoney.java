/*
 * Shows the wallet screen with the balance and rows for recharge, withdrawal, phone recharge,
 * account and records. onStart calls getData on every start, which requests the wallet detail for
 * UserStatic.userid and parses the reply into bean. On success reload becomes true, loading is
 * hidden, the handler writes the balance, and an empty Alipay account prompts binding. On failure
 * onFail shows an error with a retry option. The navigation handlers check reload first, because
 * they read bean's result.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.BeanMoney;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.pulldownlistview.LoadingHelper;
import com.selnefen.lvbb.util.pulldownlistview.RetryLoadingListener;
import com.selnefen.lvbb.util.wight.PopupwndowBindpay;

/**
 * 钱款账户
 */
public class ActivityMoney extends BaseActivity implements View.OnClickListener, RetryLoadingListener {
	private LinearLayout llBack;
	private LinearLayout llmessage;
	private TextView tv_center, tv_remoner, tv_hello;
	private LinearLayout ll_recharge, ll_withdraw, ll_account, ll_phone_recharge;
	private LinearLayout base_linearlayout;
	private View contentView;
	private String payPhone = "";
	private TextView text_right;
	/**
	 * Set to true only after a successful load; it gates every row that needs bean.
	 */
	private boolean reload = false;
	private LoadingHelper loadingHelper;
	private LinearLayout loading_empty_view, loading_prompt_layout;
	/**
	 * What code the handler uses to refresh the balance text.
	 */
	private final int MONEYHAN = 0;
	/**
	 * Replaced on each reply and may be null after a failed parse.
	 */
	private BeanMoney bean;// 显示的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baselayout);
		base_linearlayout = (LinearLayout) findViewById(R.id.base_linearlayout);
		contentView = LayoutInflater.from(this).inflate(R.layout.activity_money, null);
		base_linearlayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llmessage = (LinearLayout) findViewById(R.id.llmessage);
		llmessage.setOnClickListener(this);
		text_right = (TextView) findViewById(R.id.text_right);
		text_right.setText("明细");
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setText("钱包");
		llBack.setOnClickListener(this);
		loading_empty_view = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
		loading_prompt_layout = (LinearLayout) findViewById(R.id.loading_prompt_linear);
		loadingHelper = new LoadingHelper(mContext, loading_prompt_layout, loading_empty_view);
		// The loading view is shown before the first fetch, and later retries go through
		// OnRetryClick.
		loadingHelper.ShowLoading();
		loadingHelper.SetRetryListener(this);
		
		init();

	}

	private void init() {
		llmessage = (LinearLayout) findViewById(R.id.llmessage);
		llmessage.setOnClickListener(this);
		ll_recharge = (LinearLayout) findViewById(R.id.ll_recharge);
		ll_recharge.setOnClickListener(this);
		tv_remoner = (TextView) findViewById(R.id.tv_remoner);
		ll_withdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
		ll_withdraw.setOnClickListener(this);
		ll_phone_recharge = (LinearLayout) findViewById(R.id.ll_phone_recharge);
		ll_phone_recharge.setOnClickListener(this);
		ll_account = (LinearLayout) findViewById(R.id.ll_account);
		ll_account.setOnClickListener(this);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		tv_hello = (TextView) findViewById(R.id.tv_hello);
		tv_hello.setText("您好:"+ UserStatic.username);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refetching on every start shows an updated balance after returning from recharge or
		// records.
		getData();
	}

	private void getData() {
		// The three entries are handed unchanged to GetDataByPostTask.execute; the second carries
		// the user id after "user_id,".
		String[] parms = { "http://api.demo.example:70/lvbb-api/wallet/detail?", "user_id," + UserStatic.userid, null };
		progress.createDialog(R.string.loading, reload);
		GetDataByPostTask getData = new GetDataByPostTask(new Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				if (progress != null) {
					progress.close();
				}
				// A reply that cannot be parsed gives a null bean and the generic network message.
				bean = ParmsJson.stringToGson(t.second, BeanMoney.class);
				if (bean == null) {
					reload = false;
					onFail(R.string.network);
				} else {
					// A non-zero status counts as failure, and the server's own message is shown.
					if (bean.getStatus() != 0) {
						reload = false;
						onFail(bean.getReturnMessage());
					}else {
						reload = true;
						loadingHelper.HideLoading(View.GONE);
						// The balance is written by the handler, which reads bean when the message
						// is processed.
						handler.sendEmptyMessage(MONEYHAN);
						if (bean.getResult() != null) {
							// isFinishing keeps the bind prompt from being shown on a screen that
							// is closing; confirming opens BindPay and closes the wallet.
							if (isEmpty(bean.getResult().getAlipay_account()) && !isFinishing()) {
								//如果支付宝为空、弹窗提醒用户绑定
								PopupwndowBindpay popup = new PopupwndowBindpay(activity, mContext) {
									@Override
									public void onOk() {
										intent = new Intent(mContext, BindPay.class);
										startActivity(intent);
										finish();
									}
								};
								popup.showAtLocation(llmessage, Gravity.CENTER, 0, 0);
							}
							// Kept to be passed to the recharge screen, even when it is empty.
							payPhone =bean.getResult().getAlipay_account();
						}
					}
				}
			}
		}, mContext );
		getData.execute(parms);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			onfinish();
			break;
		case R.id.ll_recharge:
			goActivityRechage(1);
			break;
		case R.id.ll_withdraw:
			goActivityRechage(2);
			break;
		case R.id.ll_account:
			ActivityHelper.ShowByStr(mContext, "该功能在未开通，敬请期待");
			break;
		case R.id.ll_phone_recharge:
			goActivityRechage(0);
			break;
		case R.id.llmessage:
			if (!reload) {
				ActivityHelper.ShowByStr(mContext, "钱包加载失败");
			}else {
				goActivityRecords();
			}
			break;
		default:
			break;
		}
	}

	/**跳转到充值明细*/
	private void goActivityRecords() {
		Intent intent=new Intent(mContext, ActivityRecords.class);
		intent.putExtra("wallet_id", bean.getResult().getId());
		startActivity(intent);
	}

	/**
	 * 跳转到充值，手机充值，提现
	 * 
	 * @param model
	 *            2提现 0手机充值 1充值
	 */
	private void goActivityRechage(int model) {
		// Without a successful load there is no balance or account to pass on, so only a toast is
		// shown.
		if (!reload) {
			ActivityHelper.ShowByStr(mContext, "钱包加载失败");
			return;
		}
		Intent intent = new Intent(mContext, ActivityRecharge.class);
		intent.putExtra("payPhone", payPhone);
		intent.putExtra("balance", bean.getResult().getBalance());
		intent.putExtra("model", model);
		startActivity(intent);
	}

	/**
	 * Created without an explicit looper, so it handles messages on the thread that built the
	 * activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MONEYHAN:
				if (bean.getResult() != null) {
					tv_remoner.setText(bean.getResult().getBalance());
				}
				break;

			default:
				break;
			}
		};
	};

	// 重新加载数据
	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		llmessage.postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}, 1000);
	}

	/** 错误提示文字内容 */
	public void onFail(String fail) {
		if (isEmpty(fail)) {
			loadingHelper.ShowError("加载失败");
		} else {
			loadingHelper.ShowError(fail + "");
		}

	}

	/** 错误提示文字内容 */

	public void onFail(int fail) {
		if (fail == 0) {
			loadingHelper.ShowError("加载失败");
		} else {
			loadingHelper.ShowError(mContext.getResources().getString(fail) + "");
		}
	}

}
