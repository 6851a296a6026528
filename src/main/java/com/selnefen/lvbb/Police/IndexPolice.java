/*
 * Runs the police home screen: two tabs that swap fragments in one container, push-client
 * registration, a self-update check and a double-back exit. onCreate starts two background
 * threads. One sends the stored user id and push client id to the server. The other fetches the
 * latest version and hands the reply through myHandler to version(), which may open an update
 * dialog and post a notification. Accepting the dialog shows a progress popup and downloads the
 * package on another thread, whose progress, success and failure messages return through myHandler
 * to update the popup and install the file after a signature check. The selected tab and refresh
 * requests live in static fields that swtichFragment reads on every resume and tab click.
 */
package com.selnefen.lvbb.Police;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.BaseFragment;
import com.selnefen.lvbb.activity.BaseFragmentActivity;
import com.selnefen.lvbb.activity.SplashActivity;
import com.selnefen.lvbb.application.SystemApplication;
import com.selnefen.lvbb.bll.ClientIds;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.wight.PopupWindows;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class IndexPolice extends BaseFragmentActivity implements OnClickListener {
	private TextView tv1, tv2;
	private ImageView tv3, tv4;
	private RelativeLayout layout;
	/**
	 * Time of the first back press and a counter that is 0 until that press; onKeyDown needs both
	 * to demand a second press within 800 ms before exiting.
	 */
	private long mLastPressBack;
	private int mPressBackCnt = 0;
	PoliceMain mPolice;
	PoliceMain2 policeMain2 ;
	/**
	 * Selected tab, 7 or 8; being static it outlives this instance, and showOperateNotify resets
	 * it to 7 before building the notification intent.
	 */
	public static int mCur = 7;
	/**
	 * When true, the next createFragment for that tab replaces its fragment with a new instance
	 * and clears the flag.
	 */
	public static boolean ispoliceRefresh1 = false;
	public static boolean ispoliceRefresh2 = false;
	ProgressBar pb;
	private final int GET_VERSION_SUCCESS = 0x000000;
	private final int DOWNLOAD_SUCCESS = 0x000001;
	private final int DOWNLOAD_SIZE = 0x000002;
	private final int DOWNLOAD_FAILED = 0x000003;
	/**
	 * Notification id for the update notice; notifying again with the same id replaces the earlier
	 * notice instead of adding another.
	 */
	private final int OPERATION_FLAG = 4;
	private TextView tv;
	/**
	 * Starts at 1, which keeps the percentage divisions nonzero until doDownloadTheFile sets it to
	 * the response's content length; downLoadFileSize adds up the bytes written so far.
	 */
	int fileSize = 1;
	int downLoadFileSize;
	private PopupWindow mPWindow;
	private ImageView im_menu;
	/**
	 * Runs on the thread that built the activity, so the worker threads post here instead of
	 * touching views. The what codes are 0 for the version reply, 1 for the finished file, 2
	 * for a progress tick and 3 for a failed download.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case GET_VERSION_SUCCESS:
					version(msg.obj);
					break;
				case DOWNLOAD_SUCCESS:
					dismissWaiting();
					// DOWNLOAD_SUCCESS carries the written File in obj; the popup is closed before
					// installation is attempted.
					File apkFile = (File) msg.obj;
					installApkFile(apkFile);
					break;
				case DOWNLOAD_FAILED:
					dismissWaiting();
					break;
				case DOWNLOAD_SIZE:
					// Integer math with the multiply first: 2,560 of 10,240 bytes gives 256,000 /
					// 10,240 = 25%, whereas dividing first would read 0 until the end; the bar
					// takes raw bytes because its max is the file size.
					tv.setText(downLoadFileSize * 100 / fileSize + "%");
					pb.setProgress(downLoadFileSize);
					break;
				}
			} catch (Exception e) {
				Log.e(mTag, e + "");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			// The layout must be set before init looks up views; the two threads started earlier
			// reach views only through myHandler, whose messages run after onCreate returns.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.plic_index);
			connectServer();
			autoUpgrade();
			init();
		} catch(Exception e){}
		
	}
	


	
	@Override
	protected void onStart() {
		super.onStart();
	}



	private void connectServer() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				try {
					// Registration runs only when a phone is stored; userid must then parse as a
					// long, or the exception is printed and nothing is sent. A reply status other
					// than 0 shows a failure message through ActivityHelper.
					if(!UserStatic.phone.equals("")){
					
					long user_id = Long.parseLong(UserStatic.userid);
					String client_id = new ClientIds(mContext).getClientId();
					if (client_id != null) {
						String res = DataService
								.saveToken(
										"http://api.app-server.example:70/lvbb-api/user/saveClinetId?",
										user_id + "", client_id);
						JSONObject o = null;
						o = new JSONObject(res);
						int status = o.getInt("status");
						if (status != 0) {
							ActivityHelper.ShowByStr(mContext, "连接设备失败");
						}
					}
				  }
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}).start();

	}



	@Override
	protected void onResume() {
		try{
			super.onResume();
			// Reapplies mCur each time the activity comes back, including a value changed while it
			// was away, such as the reset in showOperateNotify.
			swtichFragment();
		}catch(Exception e){}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void init() {
		tv1 = (TextView) findViewById(R.id.text_ind1);
		tv1.setOnClickListener(this);
		tv2 = (TextView) findViewById(R.id.text_ind2);
		tv2.setOnClickListener(this);
		tv3 = (ImageView) findViewById(R.id.text_ind3);
		tv4 = (ImageView) findViewById(R.id.text_ind4);
		im_menu = (ImageView) findViewById(R.id.im_menu);
		im_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.im_menu:
				openMenu();
				break;
			case R.id.text_ind1:
	
				// A click only records the tab; swtichFragment then creates the fragment if needed
				// and does the showing and hiding.
				mCur = 7;
				swtichFragment();
				break;
			case R.id.text_ind2:
				mCur = 8;
				swtichFragment();
				break;
			}
		}catch(Exception e){}
		
	}
	
	private void openMenu() {
		// The menu layout is inflated on every call and dropped below the rltop view with a
		// 3-pixel x offset; winHei keeps the computed height but forces wrap-content width.
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.police_openmenu, null);
		PopupWindows pw = new PopupWindows(this, v, Gravity.NO_GRAVITY) {

			@Override
			public void isShow() {

			}

			@Override
			public void init(View view) {

			}

			@Override
			public void winHei(int winWidth, int winHeight) {
				super.winHei(WindowManager.LayoutParams.WRAP_CONTENT,
						winHeight);
			}

		};
		View parent = findViewById(R.id.rltop);
		if (!pw.isShowing()) {
			pw.showAsDropDown(parent, 3, 0, 0);
		}
	}

	private void createFragment(){
		try{
			switch (mCur) {
			case 7:
				// A set refresh flag replaces the earlier instance in R.id.index2 with a fresh one.
				// The flag is then cleared, so this happens once per request.
				if(ispoliceRefresh1){
					if (mPolice != null) {
						getSupportFragmentManager().beginTransaction().remove(mPolice).commitAllowingStateLoss();
					}
					mPolice = new PoliceMain();
					getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.index2, mPolice)
							.commitAllowingStateLoss();
					ispoliceRefresh1 = false;
				}
				
				// Covers the tab's first use; after a refresh mPolice is already set, so only one
				// instance is added per call.
				if (mPolice == null) {
					mPolice = new PoliceMain();
					getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.index2, mPolice)
					.commitAllowingStateLoss();
					ispoliceRefresh1 = false;
				} 
				
				
				break;
			case 8:
				if(ispoliceRefresh2){
					if (policeMain2 != null) {
						getSupportFragmentManager().beginTransaction().remove(policeMain2).commitAllowingStateLoss();
					}
					policeMain2 = new PoliceMain2();
					getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.index2, policeMain2)
					.commitAllowingStateLoss();
					ispoliceRefresh2 = false;
				}
				
				if (policeMain2 == null) {
					policeMain2 = new PoliceMain2();
					getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.index2, policeMain2)
					.commitAllowingStateLoss();
					ispoliceRefresh2 = false;
				} 
				
				
				break;
				
	
	
			}
		}catch(Exception e){}
		
	}
	/**
	 * 切换Fragment
	 */
	private void swtichFragment(){
		try {
			// Creation is committed first, so the instance exists before it is shown. Any mCur
			// other than 7 or 8 shows and hides nothing.
			createFragment();
			FragmentTransaction tran = getSupportFragmentManager()
					.beginTransaction();
			switch (mCur) {
			case 7:
				switchBottom(7);
				// Both fragments live in R.id.index2, so the other one is hidden in the same
				// transaction; hide skips nulls, as with policeMain2 before tab 8 was ever opened.
				hide(tran, new BaseFragment[] {  policeMain2 });
				if (mPolice != null) {
					tran.show(mPolice);
				}
				break;
			case 8:
				switchBottom(8);
				hide(tran, new BaseFragment[] { mPolice });
				if (policeMain2 != null) {
					tran.show(policeMain2);
				}

				break;
			}
			// Fragment transactions run in the order they were committed, so the adds from
			// createFragment take effect before this show.
			tran.commit();
		}catch (Exception e) {
			Log.e(mTag, e + "");
		}
	}
	/**
	 * 隐藏fragment
	 * @param tran
	 * @param fragment
	 */
	private void hide(FragmentTransaction tran, BaseFragment[] fragment) {
		if (tran != null && fragment != null) {
			try {
				for (int i = 0, len = fragment.length; i < len; i++)
					if (fragment[i] != null) {
						tran.hide(fragment[i]);
					}
			} catch (Exception e) {
			}

		}
	}
	/**
	 * Colors the chosen tab's text and indicator blue and greys the other's; values other than 7
	 * or 8 change nothing.
	 */
	protected void switchBottom(int a) {
		try {
			switch (a) {
			case 7:
				tv1.setTextColor(Color.parseColor("#00ADEF"));
				tv2.setTextColor(getResources().getColor(R.color.smoth_black));
				tv3.setBackgroundColor(Color.parseColor("#00ADEF"));
				tv4.setBackgroundColor(Color.parseColor("#f6f6f6"));
				break;
			case 8:
				tv2.setTextColor(Color.parseColor("#00ADEF"));
				tv1.setTextColor(getResources().getColor(R.color.smoth_black));
				tv4.setBackgroundColor(Color.parseColor("#00ADEF"));
				tv3.setBackgroundColor(Color.parseColor("#f6f6f6"));

				break;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag =false;
		// Example: a press at 0 ms shows the tip and stamps the time; a down press at 500 ms stops
		// the push service, starts delClientId and returns true. If that second press comes at
		// 1,000 ms instead, the counter resets without a new stamp, so the third press shows the
		// tip again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (mPressBackCnt == 0) {
				mPressBackCnt++;
				showMsg(R.string.exit_msg_tip);
				mLastPressBack = System.currentTimeMillis();
			} else {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int duration = 800;
					if (System.currentTimeMillis() - mLastPressBack < duration) {
						PushManager.getInstance().stopService(this);
						delClientId();
						flag = true;
					} else {
						mPressBackCnt = 0;
					}
				}
			}
			
		}
		 return flag;

	}
	/**
	 * 退出时清除设备信息
	 */
	public void delClientId(){
		// Every path through the callback below calls exit(), whatever the server replies. With no
		// phone stored there is no user to unregister, so the app exits here.
		if(UserStatic.phone.equals("")){
			SystemApplication.getInstance().exit();
			return;
		}
		String client = new ClientIds(getApplicationContext()).getClientId();
		// With a null client id no request is sent, so exit() is not reached from this method.
		if(client!=null){
			long userid = Long.parseLong(UserStatic.userid);
		    String URL = "http://api.app-server.example:70/lvbb-api/user/delClientId?";
	        // Each parameter is one "name,value" string, for example user_id,42, placed after the
	        // URL in the array handed to the task.
	        String params1 = "user_id,"+userid;
	        String params2 = "client_id,"+client;
	        final String[] params ={URL,params1,params2};
			GetDataByPostTask ging = new GetDataByPostTask(
					new Callback<Pair<String, String>>() {
						@Override
						public void onFinish(Pair<String, String> t) {
							// t.second is the reply body parsed into a Basebean; the three
							// branches below differ only in what they print.
							Basebean bean = ParmsJson.stringToGson(t.second,Basebean.class);
							System.out.println(bean);
							if(bean == null){
							   SystemApplication.getInstance().exit();
							   System.out.println("网络原因，退出个推失败");
							}else{
								if(bean.getStatus()==0){
									SystemApplication.getInstance().exit();
									System.out.println("退出个推成功");
								}else{
									SystemApplication.getInstance().exit();
									System.out.println(bean.getReturnMessage());
								}
							}
						}
					},mContext);
			ging.execute(params);
		}
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 自动升级
	 */
	private void autoUpgrade() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed fetch still posts GET_VERSION_SUCCESS with a null object; version()
					// turns that into the text "null", which is not empty, and the JSON parse then
					// throws inside its catch, so no prompt appears.
					String url = "http://api.app-server.example:70/lvbb-api/appversion?";
					String data = DataService.getVersion(url);
					Log.e(mTag, data);
					Message msg = Message.obtain();
					msg.what = GET_VERSION_SUCCESS;
					msg.obj = data;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = GET_VERSION_SUCCESS;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	protected void version(Object obj) {
		try {
			String data = String.valueOf(obj);
			if (TextUtils.isEmpty(data)) {
				return;
			} else {
				JSONObject jsonobj = new JSONObject(data);
				// The prompt needs status 0 and a result whose versioncode exceeds the installed
				// versionName read as a double: versioncode 1.3 against "1.2" shows the dialog and
				// notification, while a name like "1.2.1" fails to parse and the catch ends the
				// check.
				if (jsonobj.getInt("status") == 0) {
					JSONObject objResult = jsonobj.getJSONObject("result");
					PackageInfo info = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					String mVerName = info.versionName;
					Double mVerName1 = Double.parseDouble(mVerName);
					if (objResult.getDouble("versioncode") > mVerName1) {
						showUpdateDialog(objResult.getString("download_url"));
						showOperateNotify();
					}
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * 下载软件
	 * 
	 * @param mUri
	 * @throws Exception
	 */
	private void doDownloadTheFile(String mUri)
			throws Exception {
		File mFile;
		URL myURL;
		HttpURLConnection conn = null;
		try {
			myURL = new URL(mUri);
			conn = (HttpURLConnection) myURL.openConnection();
			conn.connect();
			fileSize = conn.getContentLength();
			// Sizes the bar in bytes so DOWNLOAD_SIZE can set progress straight from
			// downLoadFileSize; pb exists because showWaitDialog runs before the download thread
			// starts.
			pb.setMax(fileSize);
			conn.setReadTimeout(10000);
			File tempFile = new File(Environment.getExternalStorageDirectory()
					+ "/download");
			if (!tempFile.exists()) {
				tempFile.mkdir();
			}

			// Fixed name under download/ on external storage; FileOutputStream truncates, so a
			// file left from an earlier run is overwritten.
			mFile = new File(tempFile, "Record-Yunchat-Client.apk");
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			// Only a 200 response writes the file and posts DOWNLOAD_SUCCESS. Other codes and
			// failures post DOWNLOAD_FAILED, which closes the progress popup.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				FileOutputStream fos = new FileOutputStream(mFile);
				byte buf[] = new byte[512];
				int numread = 0;
				// Each chunk of up to 512 bytes posts one tick; the handler reads the shared
				// counters when it runs, not when the tick was posted.
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;
					Message msg = Message.obtain();
					msg.what = DOWNLOAD_SIZE;
					myHandler.sendMessage(msg);
				}
				fos.flush();
				fos.close();

				Message msg = Message.obtain();
				msg.what = DOWNLOAD_SUCCESS;
				msg.obj = mFile;
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}

		} catch (Exception ex) {
			Log.e(mTag, ex + "");
			myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
		} finally {
			conn.disconnect();
		}
	}

	public void showUpdateDialog(final String url) {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.upgradeMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.upgradeBtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The popup is created on the UI thread before the worker starts,
								// giving the handler its tv and pb.
								showWaitDialog();
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											doDownloadTheFile(url);
										} catch (Exception e) {
										}
									}
								}).start();
							}
						})
				.setNegativeButton(R.string.upgradeCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	public void installApkFile(File f) {
		// Only an archive that passes hasInstalledSignature is handed to the package installer;
		// any other is deleted and nothing is opened.
		if (!hasInstalledSignature(f)) {
			f.delete();
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(f), type);
		mContext.startActivity(intent);
	}

	private boolean hasInstalledSignature(File f) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			// Rejects an unreadable archive, one with a different package name, or one without
			// signatures; Arrays.equals then requires the installed app's signatures, element by
			// element and in the same order.
			if (archive == null || !getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	public void showWaitDialog() {
		Activity act = (Activity) mContext;

		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Dims the activity window to 0.3 alpha while the popup is up; dismissWaiting sets it back
		// to 1.0.
		lp.alpha = 0.3f;
		act.getWindow().setAttributes(lp);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.downloadprogress, null);
		v.setAlpha(0.5f);
		if (mPWindow == null)
			mPWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT, true);
		tv = (TextView) v.findViewById(R.id.tv);
		pb = (ProgressBar) v.findViewById(R.id.down_pb);
		tv.setText(downLoadFileSize / fileSize + "%");
		mPWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * 显示新版本通知
	 */
	public void showOperateNotify() {
		NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence from = "驴宝宝";
		CharSequence message = "驴宝宝有新版本点击更新";
		Intent intent = new Intent(mContext, IndexPolice.class);
		// Selects tab 7 so the activity reached from the notification resumes on the first tab;
		// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with the download
		// extra.
		mCur = 7;
		intent.putExtra("download", 1);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification operatenotify = new Notification();
		operatenotify.tickerText = "操作通知";
		operatenotify.icon = R.drawable.ic_launcher;
		operatenotify.when = System.currentTimeMillis();
		operatenotify.flags = Notification.FLAG_AUTO_CANCEL;
		// recoverBuilder carries the ticker, icon, time and auto-cancel flag set above into a
		// builder, which then adds the title, text and tap intent.
		operatenotify = Notification.Builder.recoverBuilder(this, operatenotify).setContentTitle(from).setContentText(message).setContentIntent(contentIntent).build();
		manger.notify(OPERATION_FLAG, operatenotify);
	}

	public void dismissWaiting() {
		try {
			if (this.mPWindow != null && mContext != null) {

				Activity act = (Activity) mContext;

				WindowManager.LayoutParams lp = act.getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				act.getWindow().setAttributes(lp);
				// The window alpha is restored even while finishing, but the popup is dismissed
				// and cleared only while the activity is not finishing; clearing the field lets
				// showWaitDialog build a fresh popup next time.
				if (!act.isFinishing()) {
					mPWindow.dismiss();
					this.mPWindow = null;
				}
			}
		} catch (Exception e) {
		}
	}
}
