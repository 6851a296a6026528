/*
 * Runs when the user taps a notification posted by PushMessageReceiver. If isAppAlive finds the
 * app's process in the foreground, it sets IndexFragmentActivity.mCur to 0 and brings that
 * activity to the top. Otherwise it starts the app through its launcher intent. isAppAlive scans
 * the running processes for one whose name equals the package and whose importance is foreground.
 */
package com.selnefen.lvbb.broadcastreceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selnefen.lvbb.activity.IndexFragmentActivity;

import java.util.List;

/**
 * 用于接收个推返回的响应（点击通知栏方法跳转页面）
 */
public class ShowNotificationReceiver extends BroadcastReceiver {
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("是否正在运行"+isAppAlive(context,"com.selnefen.lvbb"));
		// A process that is running but not in the foreground counts as not alive and goes to the
		// launcher branch.
		if (isAppAlive(context, "com.selnefen.lvbb")) {
			System.out.println("app存活");
			Intent in=new Intent(context,IndexFragmentActivity.class);
			// NEW_TASK is required when starting an activity from a receiver's context. CLEAR_TOP
			// drops any activities stacked above an existing IndexFragmentActivity.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Set before startActivity, so the activity reads 0 when it opens or is brought
			// forward.
			IndexFragmentActivity.mCur=0;
			context.startActivity(in);
		} else {
			System.out.println("app不存在");
			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage("com.selnefen.lvbb");
			// With NEW_TASK, RESET_TASK_IF_NEEDED brings an existing task forward as the launcher
			// would, instead of stacking a new one.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			Bundle bundle = new Bundle();
			context.startActivity(launchIntent);
		}



	}
	/**
	 * 检测app是否存活
	 * @param context 上下文
	 * @param packageName app包名
	 * @return
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
				.getRunningAppProcesses();
		for (int i = 0; i < processInfos.size(); i++) {
			// The process name is compared exactly, so only a process named after the package can
			// match, and only at foreground importance.
			if (processInfos.get(i).processName.equals(packageName)
					&& processInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				Log.i("NotificationLaunch",
						String.format(" running  isAppAlive return true", packageName));
				return true;
			}
		}
		Log.i("NotificationLaunch", String.format("  running  isAppAlive return false", packageName));
		return false;
	}
}
