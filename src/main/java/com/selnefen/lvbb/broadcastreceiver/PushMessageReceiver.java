/*
 * Handles broadcasts from the Getui push SDK. For a payload broadcast (action 10001) it sends a
 * receipt to Getui, reads the JSON "type", and passes the payload to one handler per type. Each
 * handler builds a system notification and may vibrate or loop an alarm sound. A client-id
 * broadcast (action 10002) stores the id through ClientIds. Per-user SharedPreferences files named
 * "notify1" to "notify5" plus UserStatic.LVBB_ID act as mute switches: a feature runs only while
 * its "notify" value is empty. Shared state (listener, vibrator, player) lives in static fields.
 */
package com.selnefen.lvbb.broadcastreceiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.ApplyInfoActivity;
import com.selnefen.lvbb.activity.ApplyPayActivity;
import com.selnefen.lvbb.activity.IndexFragmentActivity;
import com.selnefen.lvbb.activity.MyApplyPayInfoInsureActivity;
import com.selnefen.lvbb.activity.NewsDetail;
import com.selnefen.lvbb.activity.PayCompleteActivity;
import com.selnefen.lvbb.activity.WebViews;
import com.selnefen.lvbb.bll.ClientIds;
import com.selnefen.lvbb.bll.PayinfoInsurance;
import com.selnefen.lvbb.interfaces.OnMessageChangedListener;
import com.selnefen.lvbb.model.UserStatic;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	/**
	 * SENDMESSAGE and HANDINSURANCE are matched against the broadcast's "action" extra. The same
	 * 1000x values also appear as decimal strings in the payload's "type" field.
	 */
	public static final int Login = 1;// 验证登录的标记
	public static final int SENDMESSAGE = 10001;// 发信息的标记
	public static final int HANDINSURANCE = 10002;// 操作通知
	public static final int HANDIVICESTATE = 10003;// 设备状态
	public static final int HANDPay = 10004;// 理赔数据的返回
	public static final int VIBRATION = 10005;// 报警数据
	public static final int REDBAG = 10006;// 赠送红包
	/**
	 * The setter writes this static field, so a listener set through any instance is seen by all
	 * of them.
	 */
	public static OnMessageChangedListener onMessageChangedListener = null;
	private Notification notification;
	private Context mContext;
	/***
	 * 个推所发送的数据
	 */
	public static StringBuilder payloadData = new StringBuilder();

	/***
	 * 通知管理器
	 */
	private NotificationManager manger;
	// 手机震动
	public static Vibrator vibrator = null;
	/**
	 * Static, so later alarms reset and reuse one player instead of creating new ones.
	 */
	public static MediaPlayer mediaPlayer = null;

	public OnMessageChangedListener getOnMessageChangedListener() {
		return onMessageChangedListener;
	}

	public void setOnMessageChangedListener(
			OnMessageChangedListener onMessageChangedListener) {
		PushMessageReceiver.onMessageChangedListener = onMessageChangedListener;
	}

	public NotificationManager getManger() {
		return manger;
	}

	public void setManger(NotificationManager manger) {
		this.manger = manger;
	}

	/**
	 * Used as the notification id and incremented after each notify, so notifications from one
	 * instance don't replace each other. It is an instance field starting at 0, so ids restart in
	 * each new instance.
	 */
	int OPERATION_FLAG;// 通知的标记

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo",
				"     () action=" + bundle.getInt("action"));
		// Fetched before the dispatch because every notification helper posts through manger.
		manger = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing "action" key reads as 0, which matches no case, so the broadcast is ignored.
		switch (bundle.getInt("action")) {
		case SENDMESSAGE:// 接收消息
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// The receipt is sent before the payload is checked, so it goes out even when payload
			// is null.
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用"
					+ (result ? "成功" : "失败"));
			if (payload != null) {

				String data = new String(payload);
				String type = null;
				// If the JSON can't be parsed or has no "type", type stays null and no branch
				// below runs. A missing "mesgVaL" throws only after type is set, so dispatch still
				// happens.
				try {
					JSONObject object = new JSONObject(data);
					type = object.getString("type");
					String mesgVaL = object.getString("mesgVaL");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 处理理赔状态数据
				if (type != null && type.equals("10004")) {
					handPayData(data);
					vibratorOpen(0);// 手机震动

				}
				// 处理新闻数据
				if (type != null && type.equals("10001")) {
					vibratorOpen(0);// 手机震动
					handNewsMessage(data);
				}
				// 处理报警数据
				if (type != null && type.equals("10005")) {
					// Alarm data is muted entirely when "notify3" is set. Sound and vibration are
					// also checked against their own switches, "notify1" and "notify2", inside the
					// helpers.
					SharedPreferences shareedPreferences = mContext
							.getSharedPreferences(
									"notify3" + UserStatic.LVBB_ID,
									Context.MODE_PRIVATE);
					String notify = shareedPreferences.getString("notify", "");
					if (notify.length() <= 0) {
						MusicLvbbLose();
						GeTuiLvBBLose(data);
						vibratorOpen(1);// 手机震动
					}
				}
				// 处理设备状态
				if (type != null && type.equals("10003")) {
					// Device-state notices use switch file "notify4", with the same sound,
					// vibration and notification sequence as alarms.
					SharedPreferences shareedPreferences = mContext
							.getSharedPreferences(
									"notify4" + UserStatic.LVBB_ID,
									Context.MODE_PRIVATE);
					String notify = shareedPreferences.getString("notify", "");
					if (notify.length() <= 0) {
						MusicLvbbLose();
						vibratorOpen(1);// 手机震动
						GeTuiLvBBLose(data);
					}

				}
				// 处理操作通知
				if (type != null && type.equals("10002")) {
					// Operation notices use switch file "notify5".
					SharedPreferences shareedPreferences = mContext
							.getSharedPreferences(
									"notify5" + UserStatic.LVBB_ID,
									Context.MODE_PRIVATE);
					String notify = shareedPreferences.getString("notify", "");
					if (notify.length() <= 0) {
						MusicLvbbLose();
						vibratorOpen(1);// 手机震动
						GeTuiLvBBLose(data);
					}
				}
				// 处理红包 消息
				if (type != null && type.equals("10006")) {
					vibratorOpen(0);// 手机震动
					handRedBag(data);
				}
			}

			break;
		// 第一次接收这个cid
		case HANDINSURANCE:
			String cid = bundle.getString("clientid");
			Log.i("ybZ", String.valueOf(cid));
			// Only a non-null client id is saved.
			if (cid != null) {
				ClientIds clients = new ClientIds(mContext);
				clients.saveClientId(cid);
			}
			break;
		}
	}

	/**
	 * 手机震动
	 * 
	 * @param state
	 *            0 表示轻微震动 1、表示较长震动
	 */
	private void vibratorOpen(int state) {
		// Switch 2 of ExceptionSetActivity (phone vibration) writes this file.
		SharedPreferences shareedPreferences = mContext.getSharedPreferences(
				"notify2" + UserStatic.LVBB_ID, Context.MODE_PRIVATE);
		String notify = shareedPreferences.getString("notify", "");
		// An empty "notify" value means vibration is on; any stored text turns it off for every
		// message type.
		if (notify.length() <= 0) {
			try {
				vibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				if (state == 0) {
					// Android's pattern alternates wait and vibrate times in milliseconds: vibrate
					// 100 ms at once, pause 200, vibrate 300 (about 0.6 s in all). A repeat index
					// of -1 plays it once.
					long[] pattern = { 0, 100, 200, 300 };
					vibrator.vibrate(pattern, -1);
				} else if (state == 1) {
					// Waits 3 s, vibrates 1 s, pauses 2 s, vibrates 5 s, pauses 3 s, vibrates 1 s:
					// 15 s in all, with 7 s of vibration.
					long[] pattern = { 3000, 1000, 2000, 5000, 3000, 1000 };
					vibrator.vibrate(pattern, -1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 以最大音量循环播放报警铃声
	 */
	private void MusicLvbbLose() {
		SharedPreferences shareedPreferences = mContext.getSharedPreferences(
				"notify1" + UserStatic.LVBB_ID, Context.MODE_PRIVATE);
		// Switch "notify1" controls the ringtone; any stored value silences it.
		String notify = shareedPreferences.getString("notify", "");
		try {
			if (notify.length() <= 0) {
				AudioManager mAudioManager = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				// Despite the name, this holds the stream's maximum, so the music stream is set to
				// full volume and the volume UI is shown.
				int currentVolume = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume, AudioManager.FLAG_SHOW_UI);
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				} else {
					// reset returns the player to the idle state, which setDataSource requires; it
					// also stops an alarm that is still looping.
					mediaPlayer.reset();
				}
				AssetManager assetManager = mContext.getAssets();
				try {
					AssetFileDescriptor fileDescriptor;
					// The asset descriptor points into the packaged app file, so the start offset
					// and length must be passed along with the raw descriptor.
					fileDescriptor = assetManager.openFd("lvbbring.mp3");
					mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
						    fileDescriptor.getLength());
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Looping playback continues until something stops the static player; nothing in
				// this class does.
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 驴宝宝警告
	 * 
	 * @param pushContain
	 *            推送数据
	 */
	private void GeTuiLvBBLose(String pushContain) {
		// Tapping the notification sends this explicit broadcast to ShowNotificationReceiver,
		// which decides which screen to open.
		Intent inte = new Intent(mContext, ShowNotificationReceiver.class);
		inte.setAction("com.zyb");
		notification = new Notification();
		// 提示音
		notification.defaults = Notification.DEFAULT_SOUND;
		// flags is assigned outright further down, so this insistent flag does not survive; the
		// notification ends with FLAG_AUTO_CANCEL only.
		notification.flags |= Notification.FLAG_INSISTENT;
		long[] vibrate = { 0, 100, 200, 300 };
		try {
			JSONObject objDevicen = new JSONObject(pushContain);
			// "mesgVaL" holds a JSON string that is parsed again. A missing "msgTitle" or
			// "msgContent" throws, and no notification is posted.
			JSONObject obj = new JSONObject(objDevicen.getString("mesgVaL"));
			CharSequence title = obj.getString("msgTitle");
			CharSequence content = obj.getString("msgContent");
			// All such intents use request code 0 and the same target, so they share one
			// PendingIntent that FLAG_UPDATE_CURRENT refreshes.
			PendingIntent contentIntent = PendingIntent.getBroadcast(mContext,
					0, inte, PendingIntent.FLAG_UPDATE_CURRENT);
			// 第三步， 创建一个Nofification之后使用该notification来创新创建该通知栏
			notification.tickerText = "操作通知";
			notification.icon = R.drawable.ic_launcher;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// recoverBuilder copies the fields set above (icon, ticker, time, flags, defaults)
			// into a builder before the title, text and tap action are added.
			notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
			// 第四步将第三步所创建的notification发送出去
			manger.notify(OPERATION_FLAG, notification);
			OPERATION_FLAG++;
			if (onMessageChangedListener != null) {
				// The listener gets an empty tag here; handRedBag sends "redgag" so listeners can
				// tell the two apart.
				onMessageChangedListener.dataChanged("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理理赔数据
	 * 
	 * @param payData
	 *            :推送的理赔数据
	 */
	protected void handPayData(String payData) {
		try {
			notification = new Notification();
			// 提示音
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_INSISTENT;
			long[] vibrate = { 0, 100, 200, 300 };

			JSONObject objDevicen = new JSONObject(payData);
			JSONObject obj = new JSONObject(objDevicen.getString("mesgVaL"));
			String status = obj.getString("claimStatus");
			PayinfoInsurance bll = new PayinfoInsurance(mContext);
			// The raw "mesgVaL" is stored before claimStatus is parsed, so it stays saved even
			// when the status turns out to be non-numeric.
			bll.savePayinfoInsurance(objDevicen.getString("mesgVaL"));
			// A non-numeric status throws NumberFormatException, which is caught below; the global
			// payStatus then keeps its old value and no notification is posted.
			UserStatic.payStatus = Integer.parseInt(status);
			CharSequence title;
			CharSequence content = null;
			Intent inte = null;
			title = "理赔信息状态变化";
			// Statuses 1–5 and 7–8 open ApplyInfoActivity, 6 opens MyApplyPayInfoInsureActivity
			// and 9 opens PayCompleteActivity. Any other value leaves inte null, so nothing is
			// shown, though the data is already saved.
			switch (UserStatic.payStatus) {
			case 1:
			case 2:
				inte = new Intent(mContext, ApplyInfoActivity.class);
				content = "预受理";
				break;
			case 3:
				inte = new Intent(mContext, ApplyInfoActivity.class);
				content = "受理";
				break;
			case 4:
			case 5:
				content = "审核中";
				inte = new Intent(mContext, ApplyInfoActivity.class);
				break;
			case 6:
				content = "审核通过，请确认";
				inte = new Intent(mContext, MyApplyPayInfoInsureActivity.class);
				break;
			case 7:
			case 8:
				content = "待支付";
				inte = new Intent(mContext, ApplyInfoActivity.class);
				break;
			case 9:
				content = "支付成功";
				inte = new Intent(mContext, PayCompleteActivity.class);
				break;
			}
			// While ApplyPayActivity.isTrue is set, the notification is skipped but the saved data
			// and payStatus are still updated.
			if (!ApplyPayActivity.isTrue && inte != null) {
				PendingIntent contentIntent = PendingIntent.getActivity(
						mContext, 0, inte, PendingIntent.FLAG_UPDATE_CURRENT);
				// 第三步， 创建一个Nofification之后使用该notification来创新创建该通知栏
				notification.tickerText = "理赔通知";
				notification.icon = R.drawable.ic_launcher;
				notification.when = System.currentTimeMillis();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
				// 第四步将第三步所创建的notification发送出去
				manger.notify(OPERATION_FLAG, notification);
				OPERATION_FLAG++;
				if (onMessageChangedListener != null) {
					onMessageChangedListener.dataChanged("");
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理新闻数据
	 * 
	 * @param newsmessage
	 *            ：消息数据
	 */
	private void handNewsMessage(String newsmessage) {
		try {
			notification = new Notification();
			// 提示音
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_INSISTENT;
			long[] vibrate = { 0, 100, 200, 300 };
			JSONObject objDevicen = new JSONObject(newsmessage);
			JSONObject obj = new JSONObject(objDevicen.getString("mesgVaL"));
			// News payloads need "title", "content" and "linkurl" inside the nested "mesgVaL"
			// JSON; a missing key means no notification.
			CharSequence title = obj.getString("title");
			CharSequence content = obj.getString("content");
			String luurl = obj.getString("linkurl");
			Intent intent = null;
			// An empty link shows the text in NewsDetail; any other value opens the link in
			// WebViews.
			if (luurl.equals("")||luurl.equals(null)) {
				intent = new Intent(mContext, NewsDetail.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("title", String.valueOf(title));
				mBundle.putString("content", String.valueOf(content));
				intent.putExtras(mBundle);
			} else {
				intent = new Intent(mContext, WebViews.class);
				intent.putExtra("url", luurl);
				intent.putExtra("title", String.valueOf(title));
			}
			// Extras don't make PendingIntents distinct. All unopened news notifications aimed at
			// the same activity therefore share one PendingIntent and open with the newest
			// message's extras.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 第三步， 创建一个Nofification之后使用该notification来创新创建该通知栏
			notification.tickerText = "驴宝宝资讯";
			notification.icon = R.drawable.ic_launcher;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
			// 第四步将第三步所创建的notification发送出去
			manger.notify(OPERATION_FLAG, notification);
			// Unlike the other handlers, news does not notify onMessageChangedListener.
			OPERATION_FLAG++;

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 接收到红包信息
	 * 
	 * @param newsmessage
	 */
	private void handRedBag(String newsmessage) {
		try {
			notification = new Notification();
			// 提示音
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_INSISTENT;
			long[] vibrate = { 0, 100, 200, 300 };
			JSONObject objDevicen = new JSONObject(newsmessage);
			CharSequence title;
			CharSequence content;
			Intent intent;
			// For red packets, "mesgVaL" is used directly as the notification text, not parsed as
			// nested JSON.
			content = objDevicen.getString("mesgVaL");
			title = "驴宝宝送您一个红包";
			intent = new Intent(mContext, IndexFragmentActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 第三步， 创建一个Nofification之后使用该notification来创新创建该通知栏
			notification.tickerText = "驴宝宝资讯";
			notification.icon = R.drawable.ic_launcher;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
			// 第四步将第三步所创建的notification发送出去
			manger.notify(OPERATION_FLAG, notification);
			OPERATION_FLAG++;
			if (onMessageChangedListener != null) {
				onMessageChangedListener.dataChanged("redgag");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断程序是否在运行
	 * 
	 * @param cxt
	 * @return
	 */
	private boolean dataApp(Context cxt) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than the 10 most recent tasks. Returns true as soon as one of them has
		// its top or base activity in this package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
		boolean isAppRunning = false;
		String MY_PKG_NAME = "com.selnefen.lvbb";
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
				Log.i("ZYB", info.topActivity.getPackageName() + " info.baseActivity.getPackageName()="
						+ info.baseActivity.getPackageName());
				break;
			}
		}
		return isAppRunning;
	}
}
