/*
 * Lists wallet income and expense records for the wallet_id passed in rootBundle.
 * GetDataByPostTask fetches them and a CommonAdapter binds them into the ListView. getData is the
 * single load path: init calls it once, the retry listener calls it again after a delay, and the
 * date dialog's confirm button calls it after setting dayDate. LoadingHelper owns the loading,
 * empty and error views, while reload records whether the last load returned rows and is handed to
 * the progress dialog on the next call. dayDate is shared by the dialog, the day picker and the
 * request.
 */
package com.selnefen.lvbb.activity;

import Common.CommonAdapter;
import Common.ViewHolder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.DateTimeHelper;
import com.selnefen.lvbb.model.BeanMoneydetailed;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.Timedp;
import com.selnefen.lvbb.util.pulldownlistview.LoadingHelper;
import com.selnefen.lvbb.util.pulldownlistview.RetryLoadingListener;
import com.selnefen.lvbb.util.wight.DialogTimeDate;

/**
 * 收支明细
 * 
 */
public class ActivityRecords extends BaseActivity implements
		OnClickListener, RetryLoadingListener {

	/**
	 * True only after a load returned at least one record; every failure or empty result sets it
	 * back to false before the next getData reads it.
	 */
	private boolean reload = false;
	private LinearLayout loading_empty_view;
	private LinearLayout loading_prompt_layout;
	private ListView listview;
	/**
	 * Built on the first non-empty result and reused afterwards, so later loads only swap its data
	 * list.
	 */
	private CommonAdapter<BeanMoneydetailed.detailedbean> adapter;
	private LoadingHelper loadingHelper;
	private LinearLayout llright;
	private LinearLayout llBack;
	private TextView tv_centent;
	/**
	 * Falls back to an empty string when the starting bundle has no "wallet_id".
	 */
	private String wallet_id;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lvbbtracklist);
		init();
	}

	private void init() {
		wallet_id = rootBundle.getString("wallet_id", "");
		listview = (ListView) findViewById(R.id.lv);
		loading_empty_view = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
		loading_prompt_layout = (LinearLayout) findViewById(R.id.loading_prompt_linear);
		// 初始化时通过loadingHelper 控制加载显示
		loadingHelper = new LoadingHelper(mContext, loading_prompt_layout,
				loading_empty_view);
		// Clicks on the error view come back to OnRetryClick.
		loadingHelper.SetRetryListener(this);

		llright = (LinearLayout) findViewById(R.id.llright);
		llright.setOnClickListener(this);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		tv_centent = (TextView) findViewById(R.id.tv_centent);
		tv_centent.setText("收支明细");

		// The first load runs with dayDate still at its initial empty value, since no date has
		// been picked yet.
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			onfinish();
			break;
		case R.id.llright:
			showAlert();
			break;
		default:
			break;
		}
	}

	/**
	 * The first array entry is the endpoint and each later entry joins a parameter name and its
	 * value with a comma, so the request carries wallet_id and whatever dayDate holds at call
	 * time.
	 */
	private void getData() {
		String[] params = { 
				"http://api.service.example:70/lvbb-api/walletRecord/record?", 
				"wallet_id," + wallet_id,
				"create_time," + dayDate
				};
		progress.createDialog(R.string.loading, reload);
		new GetDataByPostTask(new Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				// The response body is in t.second; a parse that yields null is shown as a network
				// failure.
				BeanMoneydetailed bean = ParmsJson
						.stringToGson(t.second,
								BeanMoneydetailed.class);
				if (progress != null)
					progress.close();
				if (bean == null) {
					onFail(R.string.network);
					reload = false;
				} else {
					// Status 0 with a non-empty list shows the rows, status 0 with an empty list
					// shows the empty prompt, and any other status shows the server's
					// returnMessage; status 0 with a null list leaves the screen as it was.
					if (bean.getStatus() == 0) {
						if (bean.getResult() != null) {
							if (bean.getResult().size() > 0) {
								reload = true;
								loadingHelper.HideLoading(View.GONE);
								if (adapter == null) {
									adapter = new CommonAdapter<BeanMoneydetailed.detailedbean>(
											mContext, bean.getResult(),
											R.layout.item_money_records) {

										@Override
										public void convert(ViewHolder helper,
												final BeanMoneydetailed.detailedbean item,
												int position) {
											// Each row shows remark, labelled balance, creation
											// time and amount, and a tap on its back layout opens
											// PayDetails with the item serialized under "bean".
											LinearLayout back = helper
													.getView(R.id.back);
											TextView tv_detail = helper
													.getView(R.id.tv_detail);
											TextView tv_balance = helper
													.getView(R.id.tv_balance);
											TextView tv_createTime = helper
													.getView(R.id.tv_createTime);
											TextView tv_amount = helper
													.getView(R.id.tv_amount);
											tv_detail.setText(item.getRemark());
											tv_balance.setText("余额："
													+ item.getBalance());
											tv_createTime.setText(item
													.getCreateTime());
											tv_amount.setText(item.getAmount());
											back.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent in=new Intent(mContext, PayDetails.class);
													Bundle bundle = new Bundle();
													bundle.putSerializable("bean", item);
													in.putExtras(bundle);
													startActivity(in);
												}
											});
										}
									};
									listview.setAdapter(adapter);
								} else {
									// Replaces the shown list with the new result instead of
									// appending to it.
									adapter.setmDatas(bean.getResult());
									adapter.notifyDataSetChanged();
								}
							} else {
								reload = false;
								onFail(R.string.loading_show_empty);
							}
						}
					} else {
						reload = false;
						onFail(bean.getReturnMessage());
					}
				}
			}
		}, mContext).execute(params);
	}
	/**
	 * The load runs again one second later on the main thread, which shows the dialog and starts
	 * the task.
	 */
	@Override
	public void OnRetryClick() {
		// 处理点击重新加载的逻辑代码
		loadingHelper.ShowLoading();
		// 延迟一秒后重新加载数据
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}, 1000);
	}

	/**
	 * Empty or missing text falls back to the generic load-failure message.
	 */
	public void onFail(String fail) {
		if (isEmpty(fail))
			loadingHelper.ShowError("加载失败");
		else
			loadingHelper.ShowError(fail + "");
	}

	/**
	 * 0 is treated as no resource and shows the generic message; any other value is looked up as a
	 * string resource, so it must be a valid id.
	 */
	public void onFail(int fail) {
		if (fail == 0)
			loadingHelper.ShowError("加载失败");
		else
			loadingHelper.ShowError(mContext.getResources().getString(fail) + "");
	}
	
	
	/**
	 * Views of the date dialog built by showAlert; lblstarttime and lblendtime are looked up, but
	 * their ll_time row is hidden, so only lblday is used.
	 */
	private LinearLayout ll_time;
	private TextView lblday, lblstarttime, lblendtime;
	private String dayDate = "";
	private void showAlert() {
		// Each opening resets dayDate from the current time through Timedp, so a date picked in an
		// earlier dialog is replaced and the label starts from the present.
		dayDate = Timedp.unDPyearMoth(System.currentTimeMillis()+"");
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		// show() runs before the window gets its custom layout, so that layout replaces the
		// AlertDialog's default content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.timedialog);
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数
		// The dialog takes the full screen height and 70% of the width; a 1080-pixel-wide screen
		// gives (int)(1080 * 0.7) = 756.
		p.height = d.getHeight();
		p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
		window.setAttributes(p);

		final TextView lblcancel = (TextView) window
				.findViewById(R.id.lblcancel);
		final TextView lblok = (TextView) window.findViewById(R.id.lblok);
		// 按日期查询
		ll_time = (LinearLayout) window.findViewById(R.id.ll_time);
		ll_time.setVisibility(View.GONE);
		lblday = (TextView) window.findViewById(R.id.lblday);
		lblstarttime = (TextView) window.findViewById(R.id.lblstarttime);
		lblendtime = (TextView) window.findViewById(R.id.lblendtime);
		lblday.setText(dayDate);
		lblday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dayTime();
			}
		});

		lblcancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		lblok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming closes the dialog and reloads with whatever dayDate now holds.
				dlg.dismiss();
				Intent intent = new Intent();
				intent.putExtra("time", dayDate);
				getData();
			}
		});

	}

	private void dayTime() {
		new DialogTimeDate(mContext) {
			@Override
			public void oncRight(String data) {
				// Drops everything from the last "-" to the end, so "A-B-C" becomes "A-B"; text
				// with no "-" gives index -1, and StringBuffer.delete throws for a negative start.
				StringBuffer sb = new StringBuffer(data);
				int i = sb.lastIndexOf("-");
				dayDate = sb.delete(i, sb.length()).toString();
				lblday.setText(dayDate);
			}
		}.show();
	}
	
	/**
	 * DatePicker months start at 0, hence the +1 before formatting; the chosen date is written to
	 * dayDate and to the label.
	 */
	private final DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String time = DateTimeHelper.getDate(year, monthOfYear + 1, dayOfMonth);
			dayDate = time;
			lblday.setText(time);
		}
	};
}
