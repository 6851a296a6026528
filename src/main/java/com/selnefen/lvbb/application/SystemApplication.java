/*
 * Application subclass that, when the process starts, stores itself in a static field, initializes
 * the Baidu map SDK and registers a HeartBroadcastReceiver for connectivity changes. A static
 * LinkedList keeps the activities handed to addActivity in insertion order, and the finish and
 * exit methods walk that list; nothing here removes entries from it. initData registers a second
 * receiver, a NetBroadcastReceiver, for the same action, but only when some caller invokes it.
 */
package com.selnefen.lvbb.application;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.selnefen.lvbb.broadcastreceiver.HeartBroadcastReceiver;
import com.selnefen.lvbb.broadcastreceiver.NetBroadcastReceiver;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SystemApplication extends Application {
    public static SystemApplication instance;
    /**
     * The list is shared by every caller through the static field, and its last element is treated
     * as the newest activity.
     */
    public static List<Activity> mList = new LinkedList<Activity>();
    public static int mNetWorkState = 0;
    public static int mCurrentWorkState = -1;
    public static long last_time = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The map SDK is set up here once per process, before any activity starts.
        SDKInitializer.initialize(this);
        heardBroad();
    }

    /**
     * The receiver is registered on the application context, so it stays for the life of the
     * process; no unregister call is made here.
     */
    private void heardBroad() {
        HeartBroadcastReceiver heartBroadcastReceiver = new HeartBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(heartBroadcastReceiver, mFilter);
    }

    public void initData() {
        try {
            NetBroadcastReceiver netBroadcastReceiver = new NetBroadcastReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netBroadcastReceiver, mFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the framework-created object once onCreate has run; if called earlier, it constructs
     * one with new, which never receives onCreate.
     */
    public static synchronized SystemApplication getInstance() {
        if (null == instance) {
            instance = new SystemApplication();
        }
        return instance;
    }

    public List<Activity> getmList() {
        return mList;
    }

    public void setmList(List<Activity> mList) {
        SystemApplication.mList = mList;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    /**
     * Finishes the newest entry; on an empty list, get(-1) throws IndexOutOfBoundsException.
     */
    public void finishLastActivity() {
        mList.get(mList.size() - 1).finish();
    }

    /**
     * Finishes every entry except the newest and skips nulls. The list itself is left unchanged,
     * so size() stays fixed during the loop.
     */
    public void finishOtherActivity() {
        for (int i = 0; i < mList.size(); i++) {
            if (i != mList.size() - 1) {
                if (null != mList.get(i)) {
                    mList.get(i).finish();
                }
            }
        }
    }

    /**
     * System.exit sits in finally, so the process ends even when finishing an activity throws.
     */
    public void exit() {
        try {
            System.out.println(mList.size());
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                System.exit(0);
            } catch (Exception e) {
                System.exit(0);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a hint to the VM to collect garbage.
        System.gc();
    }

    /**
     * Runs EchoServer immediately and then five seconds after each run ends, on a scheduled pool
     * with no core threads.
     */
    private void executeFixedDelay() {
        ScheduledExecutorService scheduledExecutor = Executors
                .newScheduledThreadPool(0);
        scheduledExecutor.scheduleWithFixedDelay(new EchoServer(), 0, 5,
                TimeUnit.SECONDS);
    }

    private class EchoServer implements Runnable {
        @Override
        public void run() {
            try {
                Log.i("TAG", "\u55e1\u55e1\u55e1\u55e1\u55e1\u55e1\u55e1\u55e1\u55e1\u55e1\u55e1\u55e1");

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("TAG", e.getLocalizedMessage() + "异常");
            }
        }
    }
}
