/*
 * Shows a message summary screen, with a count and latest text for each message type plus the top
 * news item. On every start it makes two network requests on two background threads. Each thread
 * posts its raw response, or null on failure, to a main-thread handler. The handler parses the
 * JSON and fills the labels. The two responses can arrive in either order, and each handler case
 * updates only its own labels. Tapping any of the four rows, or pressing back, opens another
 * activity and finishes this one.
 */
package com.selnefen.lvbb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class MessageActivity extends BaseActivity implements OnClickListener {
	/**
	 * Value of Message.what for the message-list response; GET_NEWS below tags the top-news
	 * response, so the handler can tell the two apart.
	 */
	private final int GET_DRVDATA = 1;
	private TextView lblExceptionNum;
	private TextView lbldeviceException;
	private TextView lblcontentnews;
	private TextView lbltitlenews;
	private TextView lblExceptionContent;
	private TextView lblDeviceExceptionnum;
	private final int GET_NEWS = 2;
	private LinearLayout llexception;
	private LinearLayout lldevice;
	private LinearLayout llinfo;
	private LinearLayout llBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		init();

	}

	private void init() {
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		llexception = (LinearLayout) findViewById(R.id.llexception);
		llexception.setOnClickListener(this);
		lldevice = (LinearLayout) findViewById(R.id.lldevice);
		lldevice.setOnClickListener(this);
		llinfo = (LinearLayout) findViewById(R.id.llinfo);
		llinfo.setOnClickListener(this);

		lblExceptionContent = (TextView) findViewById(R.id.lblExceptionContent);
		lblExceptionNum = (TextView) findViewById(R.id.lblExceptionNum);

		lbldeviceException = (TextView) findViewById(R.id.lbldeviceException);
		lblDeviceExceptionnum = (TextView) findViewById(R.id.lblDeviceExceptionnum);

		// 设置最新消息数据

		lbltitlenews = (TextView) findViewById(R.id.lbltitlenews);
		lblcontentnews = (TextView) findViewById(R.id.lblcontentnews);

	}

	/**
	 * Activity可见时刷新数据
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();

	}

	/**
	 * 初始化数据(消息列表，最新新闻)
	 */
	private void initData() {
		// Each request runs on its own thread, and neither waits for the other. Any exception is
		// still reported to the handler with a null payload, so the UI always gets a reply and can
		// show the error toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = DataService
							.messages("http://api.travel-app.example:70/lvbb-api/messages?",
									UserStatic.LVBB_ID);
					// Message.obtain reuses a pooled message. The result goes through myHandler
					// because the labels may only be changed on the main thread.
					Message msg = Message.obtain();
					msg.what = GET_DRVDATA;
					msg.obj = data;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = GET_DRVDATA;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = DataService
							.toponeNews("http://api.travel-app.example:70/lvbb-api/news/topone?");
					Message msg = Message.obtain();
					msg.what = GET_NEWS;
					msg.obj = data;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = GET_NEWS;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created with no Looper argument during field setup on the activity's thread, so
	 * handleMessage runs on the main thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DRVDATA:
				// String.valueOf turns a null payload into the text "null", which is why both
				// handlers test for that text as well as for null.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;
			case GET_NEWS:
				String newsData = String.valueOf(msg.obj);
				handNewsData(newsData);
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.llexception:
			goExceptionActivity();
			break;
		case R.id.lldevice:
			goDeviceExceptionActivity();
			break;
	
		case R.id.llinfo:
			goInfoActivity();
			break;
		}
	}


	/**
	 * 进入新闻列表
	 */
	private void goInfoActivity() {
		Intent intent = new Intent(mContext, NewsActivity.class);
		mContext.startActivity(intent);
		// Finishing after the start keeps this screen off the back stack; every navigation method
		// here does the same.
		finish();

	}


	/**
	 * 设备列表
	 */

	private void goDeviceExceptionActivity() {
		Intent intent = new Intent(mContext, DeviceExceptionActivity.class);
		mContext.startActivity(intent);
		finish();

	}

	/**
	 * 异常消息
	 */
	private void goExceptionActivity() {
		Intent intent = new Intent(mContext, ExceptionActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	private void goBack() {
		Intent intent = new Intent(mContext, IndexFragmentActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the index screen through goBack rather than just closing this one.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理最新新闻数据
	 * 
	 * @param newsData
	 */
	protected void handNewsData(String newsData) {
		JSONObject objData;
		// For example, a failed request gives a null payload. That becomes "null", so this branch
		// is skipped and the toast is shown.
		if (newsData != null && !newsData.equals("null")) {
			try {
				objData = new JSONObject(newsData);
				int status = objData.getInt("status");
				// An empty result means no news. Any other result must be a JSON object, or a
				// JSONException is thrown and only printed, which leaves the labels unchanged.
				if (status == 0 && !objData.getString("result").equals("")) {
					JSONObject objResult = objData.getJSONObject("result");
					// 设置最新消息数据
					if (!objResult.isNull("title")) {
						lbltitlenews.setText(objResult.getString("title"));
					}
					if (!objResult.isNull("content")) {
						lblcontentnews.setText(objResult.getString("content"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "获取消息列表异常", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 处理消息列表数据，按消息类型显示最新消息和数量
	 * 
	 * @param drvData
	 */
	protected void handDrvdata(String drvData) {
		JSONObject objData;
		// Same null/"null" guard as handNewsData, because both receive their text through
		// String.valueOf.
		if (drvData != null && !drvData.equals("null")) {
			try {
				objData = new JSONObject(drvData);
				int status = objData.getInt("status");
				// A non-empty result must be a JSON array. A missing msgType, lastMsg or num key
				// throws, which stops the loop, and entries already applied stay shown.
				if (status == 0 && !objData.getString("result").equals("")) {
					JSONArray arr = objData.getJSONArray("result");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						int msgType = obj.getInt("msgType");

						// msgType 0 fills the exception row and 1 fills the device row, and other
						// types are ignored. If a type repeats, the last entry wins. E.g.
						// [{"msgType":0,"lastMsg":"a","num":3}] sets "a" and "3".
						if (msgType == 0) {
							lblExceptionContent.setText(obj
									.getString("lastMsg"));
							// Appending "" makes the count text, because setText with a bare int
							// would be treated as a string resource id.
							lblExceptionNum.setText(obj.getInt("num") + "");
						}
						if (msgType == 1) {
							lbldeviceException.setText(obj
									.getString("lastMsg"));
							lblDeviceExceptionnum.setText(obj.getInt("num")
									+ "");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "获取消息列表异常", Toast.LENGTH_SHORT).show();
		}
	}

}
