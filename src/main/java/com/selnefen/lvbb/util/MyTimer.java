/*
 * Runs a 90-second countdown for a code-request view and saves the start time in
 * SharedPreferences, so a new instance can resume with the seconds left. setShowButton must be
 * called before checkIsRun or runTime, because both use the view. runTime saves the current time
 * and starts ticking; if a countdown is already marked running, it hands off to checkIsRun
 * instead. checkIsRun works out the seconds left from the saved time. A Runnable on the Handler
 * shows the seconds, counts down once per second and re-enables the view when time runs out.
 * close() clears the saved time and resets the count.
 */
package com.selnefen.lvbb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用时间类
 * 这里是为了让按钮在类里面执行
 * 第一次打开程序
 * </time>
 * <"上一次请求时间":00:00:00 --->sp存取上一次请求的时间>
 * 获取 时间差
 * 如果小于<90
 * 计时器从 90 - shengyushijian
 * 否则 正常
 * </time>
 * *
 */
   public class MyTimer implements MyCloseable {
    /**
     * Static, so every instance shares it; set when a countdown starts and cleared when it ends or
     * on close().
     */
    public static Boolean isRuning = false;
    private TextView bt_code;
    private Context context;
    private String lastRequestTime;
    private final int secondCount=90;
    /**
     * Name of the preferences file; the start time is kept in it under the key "timeout".
     */
    private  final String LastRequestCodeTime="lastRequestCodeTime";
    /**
     * Seconds still to show; each tick displays this value, then decrements it.
     */
    private int recLen = 90;

    public  MyTimer(Context context){
        this.context = context;

    }
    public void setShowButton(TextView tv_yan){
        bt_code = tv_yan;
    }
    public Boolean  checkIsRun(){
        isRuning.booleanValue();
        //获得之前上次获得验证码的时间间隔
        SharedPreferences shareedPreferences = context.getSharedPreferences(LastRequestCodeTime, Context.MODE_PRIVATE);
        // Empty when no time was ever saved or after close() cleared it, and an empty value
        // returns false below.
        lastRequestTime = shareedPreferences.getString("timeout", "");
        // The view is disabled before the check, and none of the false paths below enable it
        // again.
        bt_code.setEnabled(false);
        if(lastRequestTime!=null&&lastRequestTime.length()>=1){
            //再得到之前保存的时间
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d1 = df.parse(lastRequestTime);
                Date d2 = new Date();
                //分到秒
                long second = (d2.getTime()/1000) - (d1.getTime() / 1000);
                if (second < secondCount) {//如果小于90秒钟,就启动
                    //设置剩余时间
                    recLen = (int) (secondCount - second);
                    handler.post(runnable);
                    isRuning = true;
                    bt_code.setEnabled(false);

                    return true;
                } else {
                    return false;
                }
            } catch (ParseException e) {
                return false;
            }
        }
        return false;

    }

    public void runTime(){
        if(isRuning){

            // A countdown is already running, so no new start time is saved; the remaining time is
            // worked out from the stored one.
            checkIsRun();
        }else{
            handler.post(runnable);
            isRuning = true;

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SharedPreferences shareedPreferences = context.getSharedPreferences(LastRequestCodeTime, Context.MODE_PRIVATE);
            //SharedPreferences.Editor -- 保存键值对
            SharedPreferences.Editor editor = shareedPreferences.edit();
            // Same pattern that checkIsRun parses; a different format would make parsing fail and
            // return false.
            editor.putString("timeout", df.format(new Date()) + "");

            editor.commit();
            bt_code.setEnabled(false);
        }
    }


    /**
     * new Handler() binds to the looper of the thread that builds this object, so the ticks, which
     * touch the view, run on that thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // recLen goes below zero only after "0秒" has been shown, so a fresh run shows 90 down
            // to 0, which is 91 ticks.
            if (recLen < 0) {//计时完毕

                isRuning = false;
                recLen = secondCount;
                if(bt_code!=null){
                    bt_code.setEnabled(true);
                    bt_code.setSelected(true);
                    bt_code.setText("重新获取");
                }
            } else {
                if(bt_code!=null){
                    bt_code.setText(String.valueOf(recLen) + "秒");
                    recLen--;
                    // Schedules the next tick one second later; the chain ends when recLen drops
                    // below zero or the view is gone.
                    handler.postDelayed(this, 1000);
                }else{
                    // The view was released by close(), so the chain stops and the count resets.
                    isRuning = false;
                    recLen = secondCount;
                }
            }
        }
    };
    //把自己关闭吧执行close即可
    @Override
    public void close() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SharedPreferences shareedPreferences = context.getSharedPreferences(LastRequestCodeTime, Context.MODE_PRIVATE);
        //SharedPreferences.Editor -- 保存键值对
        SharedPreferences.Editor editor = shareedPreferences.edit();
        // Removing the saved time makes the next checkIsRun return false.
        editor.clear();
        editor.commit();
        isRuning=false;
        recLen = secondCount;
        bt_code = null;
    }
}
