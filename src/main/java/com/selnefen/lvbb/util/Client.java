/*
 * Keeps a socket connection to a push server, reads JSON messages on a worker thread and turns
 * them into system notifications on the thread that built the client. connect() has to run first
 * to open the object streams. run(), meant for a background thread, reads UTF strings, uses Gson
 * only to learn each message's type and passes the raw JSON text to myHanlder. The handler
 * re-parses that text with org.json in one of three builders (news, device state or claim status).
 * These builders share the notification field and the OPERATION_FLAG counter, and the device and
 * claim ones notify any registered OnMessageChangedListener.
 */
package com.selnefen.lvbb.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.ApplyInfoActivity;
import com.selnefen.lvbb.activity.ApplyPayActivity;
import com.selnefen.lvbb.activity.IndexFragmentActivity;
import com.selnefen.lvbb.activity.MyApplyPayInfoInsureActivity;
import com.selnefen.lvbb.activity.NewsDetail;
import com.selnefen.lvbb.activity.PayCompleteActivity;
import com.selnefen.lvbb.bll.PayinfoInsurance;
import com.selnefen.lvbb.interfaces.OnMessageChangedListener;
import com.selnefen.lvbb.model.UserStatic;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Client implements Runnable {

	private Socket socket;
	private ObjectInputStream in;// 输入流
	private ObjectOutputStream out;//
	private OnMessageChangedListener onMessageChangedListener;
	public static long userId = 0;
	public static long toUserId = 0;
	private final String mTag = Client.class.getSimpleName();
	// 自定义的状态常量
	private final int NODEADNOTIFY_FLAG = 2;
	private NotificationManager manger;
	private Notification notification;
	/**
	 * Notification id counter, raised after each posted notification so every new alert gets its
	 * own id rather than replacing the previous one.
	 */
	private int OPERATION_FLAG = 1;
	/**
	 * Set true by connect() on success and false when connect fails or the read loop ends.
	 */
	private boolean ifConnecting;
	private Gson gson = new Gson();


	// 设置包含Notification的Activity实例
	private Context mContext = null;
	// 注意别再AsyncTask 中去连接socket，
	// 因为AsyncTask的execute()无法承受重复的多次执行，并且在第二个参数返回一个null的时候，
	// 会出现空指针的异常，导致程序的崩溃
	public Client(Context context) {
		// The Context is kept for notifications, preferences, assets and system services used by
		// every handler.
		this.mContext = context;
		this.ifConnecting = false;
		manger = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public OnMessageChangedListener getOnMessageChangedListener() {
		return onMessageChangedListener;
	}

	public void setOnMessageChangedListener(OnMessageChangedListener onMessageChangedListener) {
		this.onMessageChangedListener = onMessageChangedListener;
	}

	public NotificationManager getManger() {
		return manger;
	}

	public void setManger(NotificationManager manger) {
		this.manger = manger;
	}

	public ObjectInputStream getIn() {
		return in;
	}

	public void setIn(ObjectInputStream in) {
		this.in = in;
	}

	public ObjectOutputStream getOut() {
		return out;
	}

	public void setOut(ObjectOutputStream out) {
		this.out = out;
	}

	/**
	 * 连接服务器
	 */
	public void connect() {
		try {
			// Blocking DNS lookup and connect, so this belongs on a worker thread.
			InetAddress addr = InetAddress.getByName("api.server.example");
			socket = new Socket(addr,23000);
			in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
			// The ObjectInputStream constructor above has already read the server's stream header,
			// blocking until it came; the output stream writes its own header when created.
			out = new ObjectOutputStream(socket.getOutputStream());
			Log.d("client", "connect server success");
			this.ifConnecting = true;
		} catch (IOException ex) {
			// On failure in and out keep their old values, null on a first attempt, and run()
			// skips reading while in is null.
			Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
			this.ifConnecting = false;
		}
	}

	/**
	 * 接收线程, 监听服务器发送过来的消息，具体要根据实际项目需求来写。
	 */
	@Override
	public void run() {
		// Each message is a readUTF string, so at most 65535 encoded bytes. Any exception,
		// including a closed socket or JSON that Gson rejects, ends the loop and the thread for
		// good, and clears ifConnecting.
		try {
			// Loops until an exception, and reads only once connect() has set in.
			while (true) {
				if(in != null){
					String jsonStr=in.readUTF();
					Log.v("test","接收到的字符串为");
					ControlMessage controlmsg = gson.fromJson(jsonStr, ControlMessage.class);
					controlmsg.getMesgVaL();
					controlmsg.getFromUserId();
					Log.e("Client", "get push msg success");
					Log.e("Client", jsonStr);
					// Only the raw JSON string goes to the handler, because the handler-side
					// methods parse it again; message types not listed here are read and dropped.
					switch(controlmsg.getType()){
						case PushConst.HANDIVICESTATE:
							// Message.obtain reuses a pooled Message; sendMessage queues it for
							// myHanlder's thread, where notifications and sound are produced.
							Message handMsg = Message.obtain();
							handMsg.what = PushConst.HANDIVICESTATE;
							handMsg.obj = jsonStr;
							myHanlder.sendMessage(handMsg);
							break;
						case PushConst.VIBRATION:
							handMsg = Message.obtain();
							handMsg.what = PushConst.VIBRATION;
							handMsg.obj = jsonStr;
							myHanlder.sendMessage(handMsg);
							break;
						case PushConst.SENDMESSAGE:
							handMsg = Message.obtain();
							handMsg.what = PushConst.SENDMESSAGE;
							handMsg.obj = jsonStr;
							myHanlder.sendMessage(handMsg);
							break;
						case PushConst.HANDPay:
							handMsg = Message.obtain();
							handMsg.what = PushConst.HANDPay;
							handMsg.obj = jsonStr;
							myHanlder.sendMessage(handMsg);
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.ifConnecting = false;
		}
	}

	/**
	 * 发送信息
	 *
	 * @param mesg
	 */
	public void sendMessage(ControlMessage mesg) {
	}

	/**
	 * 推送消息
	 * @param newsmessage
	 */
	private void handNewsMessage(String newsmessage) {
		// Expects the outer JSON to carry a string field mesgVaL whose text is itself a JSON
		// object with title and content; a missing key throws JSONException, which is caught, and
		// no notification is shown.
		try {
			// 初始化sound变量为默认的文件类型
			notification = new Notification();
			notification.defaults = Notification.DEFAULT_SOUND;
			// 在原有的基础上添加震动
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// 在原有的基础上设置重复提醒。
			notification.flags |= Notification.FLAG_INSISTENT;
			// 设定震动模式
			long[] vibrate = { 0, 100, 200, 300 };
			// Vibration pattern in milliseconds, alternating off and on: wait 0, vibrate 100,
			// pause 200, vibrate 300.
			notification.vibrate = vibrate;
			// 将服务器发送过来的消息通过JSON转换
			JSONObject objDevicen = new JSONObject(newsmessage);
			JSONObject obj = new JSONObject(objDevicen.getString("mesgVaL"));
			CharSequence title = obj.getString("title"); // 消息标题
			CharSequence content = obj.getString("content");
			// Tapping opens NewsDetail with the title and content in the extras bundle.
			Intent intent = new Intent(mContext,NewsDetail.class);
			Bundle bundle = new Bundle();
			try{
				bundle.putString("title", String.valueOf(title));
			}catch(Exception e){
				e.printStackTrace();
			}
			bundle.putString("content", String.valueOf(content));
			intent.putExtras(bundle);
			// The notification id is the request code, so each notification keeps its own
			// PendingIntent and opens with its own extras.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, OPERATION_FLAG,intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 设置small icon
			notification.icon = R.drawable.ic_launcher;
			// 将时间设定为 “现在”时间。
			notification.when = System.currentTimeMillis();
			// 设置标志属性。本来默认的属性是0，下面的属性的意思是 在点击后自动消除。
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 设置消息和显示。
			notification.setLatestEventInfo(mContext, title, content,contentIntent);
			// 指定通知编号。
			manger.notify(OPERATION_FLAG, notification);
			OPERATION_FLAG++;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新连接
	 */
	public void reConnect() {

	}

	public static MediaPlayer mediaPlayer;
	/**
	 * 推送索赔状态
	 * @param payData
	 */
	protected void handPayData(String payData) {
		// Same mesgVaL nesting as news; the inner object's claimStatus picks the text and the
		// target screen.
		try {
			// 初始化sound变量为默认的文件类型
			notification = new Notification();
			notification.defaults = Notification.DEFAULT_SOUND;
			// 在原有的基础上添加震动
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// 在原有的基础上设置重复提醒。
			notification.flags |= Notification.FLAG_INSISTENT;
			// 设定震动模式
			long[] vibrate = { 0, 100, 200, 300 };
			notification.vibrate = vibrate;
			// 按键跳出的Title
			CharSequence from = "理赔信息状态变化";
			// 报警的消息提示
			CharSequence message = null;
			Intent intent = null;
			// 将服务器发送过来的消息通过JSON转换
			JSONObject objDevicen = new JSONObject(payData);
			JSONObject obj = new JSONObject(objDevicen.getString("mesgVaL"));
			String statusStr = obj.getString("claimStatus");//索赔状态
			PayinfoInsurance info = new PayinfoInsurance(mContext);
			// The payload is saved before the status is parsed, so it is stored even when the
			// status is not a number or no notification follows.
			info.savePayinfoInsurance(objDevicen.getString("mesgVaL"));
			// A non-numeric claimStatus throws NumberFormatException, which is caught. Statuses
			// outside 1–9 leave intent null, and then no notification is shown.
			UserStatic.payStatus = Integer.parseInt(statusStr);
			// The global status is updated before the check below, so it changes even when the
			// notification is skipped. Example: "6" opens MyApplyPayInfoInsureActivity, "9" opens
			// PayCompleteActivity, and 1–5, 7 and 8 open ApplyInfoActivity.
			switch (UserStatic.payStatus) {
				case 1:
				case 2:
					intent = new Intent(mContext, ApplyInfoActivity.class);
					message = "预受理";
					break;
				case 3:
					intent = new Intent(mContext, ApplyInfoActivity.class);
					message = "受理";
					break;
				case 4:
				case 5:
					message = "审核中";
					intent = new Intent(mContext, ApplyInfoActivity.class);
					break;
				case 6:
					message = "审核通过，请确认";
					intent = new Intent(mContext, MyApplyPayInfoInsureActivity.class);
					break;
				case 7:
				case 8:
					message = "待支付";
					intent = new Intent(mContext, ApplyInfoActivity.class);
					break;
				case 9:
					message = "支付成功";
					intent = new Intent(mContext, PayCompleteActivity.class);
					break;
				default:
					break;
			}
			/*如果手机正处于理赔申请 不处于当前界面发送通知*/
			if(ApplyPayActivity.isTrue || intent == null) {
				return;
			}
			// Request code 0 with FLAG_UPDATE_CURRENT: notifications aimed at the same activity
			// share one PendingIntent, and the latest intent's extras apply to all of them.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.icon = R.drawable.ic_launcher;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(mContext, from, message,contentIntent);
			manger.notify(OPERATION_FLAG, notification);
			OPERATION_FLAG++;
			// Reached only after a notification was posted; the early return above also skips this
			// listener call.
			if(onMessageChangedListener!=null){
				onMessageChangedListener.dataChanged("");//数据更新
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 推送设备状态
	 * @param data
	 */
	protected void handDeviceState(String data) {
		// 初始化sound变量为默认的文件类型
		notification = new Notification();
		notification.defaults = Notification.DEFAULT_SOUND;
		// 在原有的基础上添加震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// 在原有的基础上设置重复提醒。
		notification.flags |= Notification.FLAG_INSISTENT;
		// 设定震动模式
		long[] vibrate = { 0, 100, 200, 300 };
		notification.vibrate = vibrate;
		// Title and text come from msgTitle and msgContent inside the nested mesgVaL object; a
		// JSON error leaves the notification built but never posted.
		try {
			// 将服务器发送过来的消息通过JSON转换
			JSONObject objDevicen = new JSONObject(data);
			JSONObject obj = new JSONObject(objDevicen.getString("mesgVaL"));
			CharSequence from = obj.getString("msgTitle");
			CharSequence message = obj.getString("msgContent");
			Intent intent = new Intent(mContext,IndexFragmentActivity.class);
			// NEW_TASK allows starting from a non-Activity context; CLEAR_TOP brings an existing
			// IndexFragmentActivity forward by clearing the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The static tab index is set to 0 when the notification is built, not when it is
			// tapped.
			IndexFragmentActivity.mCur = 0;
			String title = "";
			intent.putExtra("title",title);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.icon = R.drawable.ic_launcher;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(mContext, from, message,contentIntent);
			manger.notify(OPERATION_FLAG, notification);
			OPERATION_FLAG++;
			if(onMessageChangedListener!=null){
				onMessageChangedListener.dataChanged("");//数据更新
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isIfConnecting() {
		return ifConnecting;
	}

	public void setIfConnecting(boolean ifConnecting) {
		this.ifConnecting = ifConnecting;
	}

	/**
	 * Reports whether the active network is available; with no active network it returns false.
	 */
	public Boolean networkIsAvailable(){
		ConnectivityManager mConnectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
	}

	/**
	 * Built during construction with no Looper argument, so handleMessage runs on the thread that
	 * constructed the Client, which must have a Looper.
	 */
	private Handler myHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PushConst.INTENET_DIS_CONNECT:
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
							.show();
					break;
				case PushConst.SENDMESSAGE:// 新闻推送
					String newsmessage = (String) msg.obj;
					handNewsMessage(newsmessage);
					break;
				case PushConst.VIBRATION:
					SharedPreferences shareedPreferences5 = mContext.getSharedPreferences("notify1", Context.MODE_PRIVATE);
					String str5 = shareedPreferences5.getString("notify1", "");
					// Device alerts are shown only while the notify1 preference is empty or
					// absent; any stored value mutes them.
					if(str5.length() <= 0){
						String data = (String)msg.obj;
						handDeviceState(data);
					}
					break;
				case PushConst.HANDIVICESTATE:
					SharedPreferences shareedPreferences2 = mContext.getSharedPreferences("notify1", Context.MODE_PRIVATE);
					String str2 = shareedPreferences2.getString("notify1", "");
					if(str2.length() <= 0){
						try{
							SharedPreferences shareedPreferences = mContext.getSharedPreferences("notify2", Context.MODE_PRIVATE);
							String str = shareedPreferences.getString("notify2", "");
							if(str.length() <= 0){//判断如果该界面存在就不播放报警音
								// Forces the music stream to full volume with the system volume UI
								// shown, then loops the bundled alarm asset.
								AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
								int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
		                                AudioManager.FLAG_SHOW_UI);
								//播放报警音
								if (mediaPlayer == null) {
				                    // One static player serves every Client; an existing one is
				                    // reset to idle so it accepts a new data source, and with
				                    // looping on it plays until something stops or resets it.
				                    mediaPlayer = new MediaPlayer();
				                } else {
				                    mediaPlayer.reset();
				                }
								// An IOException here or from prepare() skips the sound, but the
								// notification below is still posted.
								AssetFileDescriptor fd = mContext.getAssets().openFd("lvbbring.mp3");
								mediaPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(), fd.getLength());
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								mediaPlayer.prepare();
								mediaPlayer.setLooping(true);
								mediaPlayer.start();
							}
						}catch(IOException e){
							e.printStackTrace();
						}
						String data = (String)msg.obj;
						handDeviceState(data);
					}
					break;
				case PushConst.HANDPay:
					// 理赔状态推送
					String payData = (String)msg.obj;
					handPayData(payData);
					break;
			}
		}
	};
}
