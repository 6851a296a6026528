/*
 * Keeps a periodic heartbeat to the server alive across network changes. On every connectivity
 * broadcast, onReceive stores the context, reads the device's Android ID and calls
 * executeFixedDelay. That method shuts down any executor this receiver instance started earlier
 * and schedules HeartbeatTask to run at once and then every 10 minutes. Each run re-reads the ID
 * if it is still empty, then getHeart posts the user id and device id through GetDataByPostTask
 * and ignores the reply.
 */
package com.selnefen.lvbb.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.tencent.open.utils.Util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 类名（或接口名）：正在连接 功能：网络断开连接或者连接上时向服务器返回数据。
 */
public class HeartBroadcastReceiver extends BroadcastReceiver {
	private String android_id = "";
	private int i = 0;

	@Override
	public void onReceive(final Context context, Intent in) {
		try {
			// mContext must be set before getPhoneId, which reads the content resolver from it;
			// the scheduled task also reuses it later.
			mContext = context;
			getPhoneId();
			String action = in.getAction();
			// Other actions are ignored; a null action throws inside the try and is only printed.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				executeFixedDelay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Context mContext;
	private ScheduledExecutorService scheduExec;

	// 每10分钟执行一次，先停掉上一次连接变化时启动的心跳
	private void executeFixedDelay() {
		// Periodic tasks are cancelled when their executor shuts down, so only the newest schedule
		// of this instance keeps sending heartbeats.
		if (scheduExec != null) {
			scheduExec.shutdown();
		}
		scheduExec = Executors
				.newScheduledThreadPool(0);
		// With zero initial delay the first heartbeat goes out right after the network change.
		// Later runs start 10 minutes after the previous run ends, not on a fixed clock.
		scheduExec.scheduleWithFixedDelay(new HeartbeatTask(), 0, 10,
				TimeUnit.MINUTES);
	}

	private class HeartbeatTask implements Runnable {
		public void run() {
			try {
				// Retries the ID lookup when the read in onReceive failed and left android_id
				// empty.
				if (Util.isEmpty(android_id)) {
					getPhoneId();
				}
				getHeart();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("TAG", e.getLocalizedMessage() + "异常");
			}
		}
	}

	// 获取心跳发送信息
	private void getHeart() {
		String url = "http://api.heartbeat.example:70/lvbb-api/online/onlineNumber?";
		// Each extra argument to the task is written as a parameter name, a comma and the value.
		String params = "user_id," + UserStatic.userid;
		String deviceParam = "device_id," + android_id;
		GetDataByPostTask task = new GetDataByPostTask(
				new Callback<Pair<String, String>>() {

					// The reply is discarded, so a failed heartbeat is neither retried nor
					// reported.
					public void onFinish(Pair<String, String> result) {
					}
				}, mContext);
		task.execute(url, params, deviceParam);
	}

	// 获取手机id
	private void getPhoneId() {
		try {
			// If this throws, android_id keeps its old value, initially empty, and HeartbeatTask
			// tries again on its next run.
			android_id = android.provider.Settings.Secure.getString(
					mContext.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
