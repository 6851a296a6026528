/*
 * Lets the user change either the login password or, when the launching extras carry title 1, the
 * payment password. init reads the mode from rootBundle and relabels the screen, and onClick sends
 * the confirm button to one of two flows that share the same empty-field and match checks. The
 * login flow calls DataService on a worker thread and posts the reply to myHandler, which runs
 * handDrvdata on the UI thread. The payment flow posts through GetDataByPostTask and handles its
 * reply in a callback. The newpwd field carries the entered password from ok to handDrvdata, which
 * saves it with the phone after a success.
 */
package com.selnefen.lvbb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.User;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.UserModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 修改密码类
 * 
 * 
 */
public class AlterPwdActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack;
	private Button btnOk;
	private TextView tv_text_centent;
	private EditText edtoldpwd;
	private EditText edtnewpwd;
	private EditText edtnewsurepwd;
	/**
	 * Written by ok or chagePayPassword before the request starts, and read by handDrvdata only
	 * after a login-password change succeeds.
	 */
	private String newpwd;
	/**
	 * Message code that ties the worker thread's result to its case in myHandler.
	 */
	private final int MODIFY_PWD = 1;
	/**
	 * Mode read from the launching extras: 1 selects the payment-password flow, and any other
	 * value selects the login-password flow, including 0 when the key is absent.
	 */
	private int title = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alterpwd);
		init();
	}

	private void init() {
		title = rootBundle.getInt("title");
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		tv_text_centent = (TextView) findViewById(R.id.tv_text_centent);
		edtoldpwd = (EditText) findViewById(R.id.edtoldpwd);
		edtnewpwd = (EditText) findViewById(R.id.edtnewpwd);
		edtnewsurepwd = (EditText) findViewById(R.id.edtnewsurepwd);
		beTitle();
	}

	/**
	 * 标题
	 */
	private void beTitle() {
		// Only mode 1 changes the labels; the login mode keeps the text the layout defines.
		if (title == 1) {
			tv_text_centent.setText("修改支付密码");
			edtoldpwd.setHint("请输入原支付密码");
			edtnewpwd.setHint("请输入新支付密码");
			edtnewsurepwd.setHint("请输入新支付密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.btnOk:
			if (title == 1) {
				chagePayPassword();
			} else {
				ok();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改登录密码
	 * 
	 */
	private void ok() {
		// Inputs are trimmed, so a field holding only spaces counts as empty and fails the checks
		// below.
		final String oldpwd = edtoldpwd.getText().toString().trim();
		newpwd = edtnewpwd.getText().toString().trim();
		final String newsurepwd = edtnewsurepwd.getText().toString().trim();
		// Checks run in order and only the first failing one shows a toast; no request is sent
		// unless all three fields are filled and both new entries match.
		if (oldpwd.equals("")) {
			Toast.makeText(mContext, "旧密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (newpwd.equals("")) {
			Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (newsurepwd.equals("")) {
			Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (newpwd.equals(newsurepwd)) {
				// handDrvdata closes this dialog, and every path of the thread reaches it through
				// myHandler.
				progress.createDialog(R.string.chagepass);
				new Thread(new Runnable() {
					public void run() {
						try {
							// The network call runs off the UI thread; its raw reply string goes
							// to myHandler as msg.obj.
							String data = DataService.modifyPassword(
									"https://api.service.example:70/lvbb-api/user/modifyPassword?",
									UserStatic.phone, oldpwd, newpwd, newsurepwd);
							Message msg = Message.obtain();
							msg.what = MODIFY_PWD;
							msg.obj = data;
							myHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// On any failure a null payload is still sent, so the handler closes
							// the progress dialog and shows the error toast.
							Message msg = Message.obtain();
							msg.what = MODIFY_PWD;
							msg.obj = null;
							myHandler.sendMessage(msg);
						}
					}
				}).start();
			} else {
				Toast.makeText(mContext, "确认密码和新密码不一致", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 修改支付密码
	 */
	private void chagePayPassword() {
		final String oldpwd = edtoldpwd.getText().toString().trim();
		newpwd = edtnewpwd.getText().toString().trim();
		final String newsurepwd = edtnewsurepwd.getText().toString().trim();
		if (oldpwd.equals("")) {
			Toast.makeText(mContext, "旧密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (newpwd.equals("")) {
			Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (newsurepwd.equals("")) {
			Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (newpwd.equals(newsurepwd)) {
				String url = "https://api.service.example:70/lvbb-api/wallet/changePaypwd?";
				// Each parameter is a "name,value" string, and the whole array, with the endpoint
				// first, is passed to GetDataByPostTask.execute.
				String user_id = "user_id," + UserStatic.userid;
				String p = "oldpwd," + oldpwd;
				String[] params = {url, user_id, p, "newpwd," + newpwd,
						"newpwdrep," + newsurepwd };
				progress.createDialog(R.string.chagepass);
				new GetDataByPostTask(new Callback<Pair<String, String>>() {

					@Override
					public void onFinish(Pair<String, String> t) {
						// The reply body is the pair's second element; when parsing yields null,
						// the network-error message is shown.
						String stringJson = t.second;
						Basebean bean = ParmsJson.stringToGson(stringJson,
								Basebean.class);

						if (progress != null) {
							progress.close();
						}
						if (bean == null) {
							ActivityHelper.ShowById(mContext,
									R.string.network);
						} else {

							// Status 0 closes the screen; any other status keeps it open for
							// another try, and the server's message is shown either way.
							if (bean.getStatus() == 0) {
								ActivityHelper.ShowByStr(mContext,
										bean.getReturnMessage());
								finish();
							} else {
								ActivityHelper.ShowByStr(mContext,
										bean.getReturnMessage());
							}
						}

					}
				}, mContext).execute(params);

			} else {
				Toast.makeText(mContext, "确认密码和新密码不一致", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and handDrvdata
	 * can touch views and toasts.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_PWD:
				// String.valueOf turns a null payload into the text "null", which handDrvdata
				// treats like a missing reply.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;
			default:
				break;
			}
		}

	};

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
		finish();
	}

	/**
	 * 处理服务器返回结果
	 * 
	 * @param drvData
	 */
	protected void handDrvdata(String drvData) {
		if (progress != null) {
			progress.close();
		}
		// Both null and the literal "null" mean the request threw or returned nothing.
		if (drvData != null && !drvData.equals("null")) {
			JSONObject objData;
			try {
				objData = new JSONObject(drvData);
				int status = objData.getInt("status");
				if (status == 0) {
					Toast.makeText(mContext, "修改密码成功", Toast.LENGTH_SHORT).show();
					// After a successful change, the saved user record is rewritten with the phone
					// and the new password, so the stored record carries the new password.
					UserModel model = new UserModel(UserStatic.phone, newpwd);
					String userdata = new Gson().toJson(model);
					new User(mContext).saveUser(userdata);
					goBack();
				} else {
					Toast.makeText(mContext, objData.getString("returnMessage"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "修改密码异常", Toast.LENGTH_SHORT).show();
		}
	}
}
