/*
 * Bundles UI and device helpers built around one Context: toasts, dp/px conversion, sizing a
 * ListView to its rows, a dimming wait popup, list and progress dialogs, share intents, Handler
 * messages, popups, vibration and random numbers. Instance methods use mContext, while every
 * constructor call also overwrites the static mLastContext that the static InitLocation and
 * getScreenHeight read, so a helper must exist before those run. The wait popup and progress
 * dialog live in fields, which pairs showWaiting with dismissWaiting and showProgressDialog with
 * hideProgressDialog. InitLocation starts periodic fixes whose listener writes the static latLng.
 */
package com.selnefen.lvbb.commons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.BaseActivity;

import java.util.List;
import java.util.Map;

public class ActivityHelper extends BaseActivity {
	private final String mTag = "ActivityHelper";
	private Context mContext;
	/** the context of the helper made last, for the static methods */
	private static Context mLastContext;
    /**
     * Written by MyLocationListener on every fix as (latitude, longitude); null until the first
     * fix arrives after InitLocation.
     */
    public static LatLng latLng;
    /**
     * Replaced on each InitLocation call; nothing in this class stops a started client.
     */
    public static LocationClient mLocationClient;
	/**
	 * The context serves the instance methods and also becomes the one the static methods use; the
	 * most recently built helper wins.
	 */
	public ActivityHelper(Context context) {
		mContext = context;
		mLastContext = context;
		
	}

	
    /**
	 * 检测该包名所对应的应用是否存在后台
	 * @param context
	 * @param packageName
	 * @return true if exists
	 */
	static public boolean isAppAlive(Context context, String packageName){
		// Matches a running process whose name equals packageName exactly, so a process named with
		// a suffix such as ":remote" does not count.
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
	    List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
	    for(int i = 0; i < processInfos.size(); i++){
	        if(processInfos.get(i).processName.equals(packageName)){
	        	Log.i("NotificationLaunch",  String.format(" running  isAppAlive return true", packageName));
	        	return true;
	        }
	    }
	    Log.i("NotificationLaunch", String.format("  running  isAppAlive return false", packageName));
	    return false;
	}
	public static void InitLocation() {
		/***
		 * 定位
		 */

		mLocationClient = new LocationClient(mLastContext); // 声明LocationClient类
		// The listener class is static, holds no reference to this helper and can only publish
		// through the static latLng.
		MyLocationListener mLocationListener = new MyLocationListener();
		// 注册监听函数
		mLocationClient.registerLocationListener(mLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);

		// From here a fix is requested every 5000 ms and delivered to MyLocationListener;
		// mLastContext must already be set by a constructor.
		mLocationClient.start(); // 调用此方法开始定位
	}
	/**
	 * static method ,display toast message
	 * 
	 * @param context
	 * @param strId
	 */
	public static void ShowById(Context context, int strId) {
		// getString throws if strId is not a string resource, and unlike ShowByStr this is not
		// caught.
		Toast.makeText(context, context.getResources().getString(strId),
				Toast.LENGTH_SHORT).show();
	}
	public static void ShowByStr(Context context, String str) {
		// Any failure to build or show the toast is printed and swallowed.
		try {
			Toast.makeText(context,str, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This is the resource-ID form of makeText, so resId must be a string resource, not a number
	 * to display.
	 */
	public void showMsg(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int pixel2Dip(int pixels) {
		// 返回设备的密度
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Divides and truncates: 100 px at density 1.5 gives 66.67, returned as 66.
		float dips = pixels / scale;
		return (int) dips;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	@Override
	public int dip2Pixel(int dip) {
		// 返回设备的密度
		float scale = mContext.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		// Adding 0.5 before the cast rounds to nearest for non-negative input: 7 dp at density 1.5
		// gives 10.5 + 0.5 = 11 rather than 10.
		return (int) (valueDips * scale + 0.5f);
	}
	/***
	 * 设置list高度
	 * 
	 * @param listView
	 * @param height
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, int height) {

		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Specs of 0 mean UNSPECIFIED, so each freshly built row reports its natural height.
			listItem.measure(0, 0);
			// 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();
			// 统计所有子项的总高度
		}

		// getLayoutParams is null until the ListView has been given layout params, and the next
		// line then throws.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1: 3 rows of 50 px with 2 px dividers give
		// 154. An empty adapter yields minus one divider, which the floor below raises.
		params.height = totalHeight
				+ listView.getDividerHeight() * (listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height最后得到整个ListView完整显示需要的高度

		height = dip2Pixel(height);
		// height came in as dp and is now px, acting as a floor: a 100 dp minimum at density 2
		// lifts 154 px to 200 px.
		if (params.height < height) {
			params.height = height;
		}
		Log.i("setListViewHeightBasedOnChildren ", "list height"
				+ params.height);

		// Setting the params again requests a new layout; changing the field alone does not.
		listView.setLayoutParams(params);
	}
	/**
	 * 在指定ID的父控件上显示等待动画窗口
	 */
	@SuppressLint("NewApi")
	public void showWaiting(int parent, String msg, int width, int height,
			int gravity, int x, int y) {

		try {
			// mContext must be an Activity; a bad cast, a missing view or a failure in the View
			// overload is only logged.
			Activity act = (Activity) mContext;

			View vwParent = act.findViewById(parent);
			showWaiting(vwParent, msg, width, height, gravity, x, y);

		} catch (Exception e) {
			Log.e(mTag, "Exception", e);
		} catch (Throwable e) {
			Log.e(mTag, "Exception", e);
		}
	}
	/**
	 * 显示等待动画窗口
	 * 
	 * @param parent
	 *            父控件
	 * @param msg
	 *            显示信息
	 * @param width
	 *            显示框宽度
	 * @param height
	 *            显示框高度
	 * @param gravity
	 *            显示类型
	 * @param x
	 *            与父控件的水平偏移量
	 * @param y
	 *            与父控件的垂直偏移量
	 */
	public void showWaiting(View parent, String msg, int width, int height,
			int gravity, int x, int y) {

		try {
			Activity act = (Activity) mContext;

			// Dims the whole activity window to half opacity; dismissWaiting restores 1.0.
			WindowManager.LayoutParams lp = act.getWindow().getAttributes();
			lp.alpha = 0.5f;
			act.getWindow().setAttributes(lp);

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.loading, null);
			view.setAlpha(0.5f);
			// Built once and reused until dismissWaiting clears it, so later width and height are
			// ignored while one exists; true makes it focusable, so it takes touches and keys.
			if (mPWindow == null) {
				mPWindow = new PopupWindow(view, width, height, true);
			}

			// A null message shows as empty text; lblMsg must exist in R.layout.loading.
			String s = msg == null ? "" : msg;
			TextView msgView = (TextView) mPWindow.getContentView()
					.findViewById(R.id.lblMsg);
			msgView.setText(s);

			// gravity, x and y position it within the window that holds parent.
			mPWindow.showAtLocation(parent, gravity, x, y);

		} catch (Exception e) {
			Log.e(mTag, "Exception", e);
		} catch (Throwable e) {
			Log.e(mTag, "Exception", e);
		}
	}
	public void showWaiting(int parent, int msg_resId, int width, int height,
			int gravity, int x, int y) {

		showWaiting(parent, mContext.getString(msg_resId), width, height,
				gravity, x, y);
	}
	/**
	 * 显示等待动画窗口
	 * 
	 * @param parent
	 *            父控件
	 */
	public void showWaiting(int parent) {
		showWaiting(parent, "");
	}
	/**
	 * 显示等待动画窗口
	 * 
	 * @param parent
	 *            父控件
	 * @param msg_resId
	 *            显示信息的资源ID
	 */
	public void showWaiting(int parent, int msg_resId) {
		showWaiting(parent, mContext.getString(msg_resId));
	}
	/**
	 * 显示等待动画窗口
	 * 
	 * @param parent
	 *            父控件
	 * @param msg
	 *            显示信息
	 */
	public void showWaiting(int parent, String msg) {
		// Defaults: popup fills the parent window, centered, with no offset.
		showWaiting(parent, msg, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER, 0, 0);
	}
	/**
	 * 显示等待动画窗口
	 */
	public void showWaiting(View parent) {
		showWaiting(parent, "");
	}
	/**
	 * 显示等待动画窗口
	 * 
	 * @param parent
	 *            父控件
	 * @param msg
	 *            显示信息
	 */
	public void showWaiting(View parent, String msg) {
		showWaiting(parent, msg, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER, 0, 0);
	}
	/**
	 * 消失等待动画窗口
	 */
	public void dismissWaiting() {
		// Any exception here is swallowed with no log.
		try {
			if (mPWindow != null) {
				if (mContext != null) {
					Activity act = (Activity) mContext;
					WindowManager.LayoutParams lp = act.getWindow()
							.getAttributes();
					lp.alpha = 1.0f;
					act.getWindow().setAttributes(lp);
					// If the activity is finishing, alpha is restored but the popup is neither
					// dismissed nor cleared, so a later showWaiting reuses it.
					if (!act.isFinishing()) {
						mPWindow.dismiss();
						mPWindow = null;
					}
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 
	 * @param subject
	 *            内容标题
	 * @param content
	 *            内容
	 */
	public void shareMsg(String subject, String content) {

		Intent shareIntent = getShareIntent(subject, content);

		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is
		// not set, so mContext should be an Activity; subject doubles as the chooser title.
		mContext.startActivity(Intent.createChooser(shareIntent, subject));
	}
	/**
	 * 
	 * @param subject
	 *            内容标题
	 * @param content
	 *            内容
	 * @param type
	 *            内容类型
	 */
	public void share(String subject, String content, String type) {
		Intent shareIntent = getShareIntent(subject, content, type);
		mContext.startActivity(Intent.createChooser(shareIntent, subject));
	}
	/**
	 * 获取分享Intent
	 * 
	 * @param subject
	 *            内容标题
	 * @param content
	 *            内容
	 * @return intent对象
	 */
	public Intent getShareIntent(String subject, String content) {
		return getShareIntent(subject, content, "text/plain");
	}
	/**
	 * 获取分享Intent
	 * 
	 * @param subject
	 *            内容标题
	 * @param content
	 *            内容
	 * @param type
	 *            内容类型
	 * @return intent对象
	 */
	public Intent getShareIntent(String subject, String content, String type) {

		// 与正常操作一样，创建一个Intent对象
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// 设置分享内容的类型
		shareIntent.setType(type);
		// 添加分享内容标题
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);

		return shareIntent;
	}
	/**
	 * Replaced on each Imgdialog call.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Shared by showWaiting and dismissWaiting; non-null while a wait popup exists.
	 */
	private PopupWindow mPWindow;
	/**
	 * Created on the first showProgressDialog and reused for this helper's lifetime.
	 */
	private ProgressDialog mPDialog;
	
	/**
	 * 显示图标对话框
	 * 
	 * @param this_
	 * @param icon_id
	 * @param title_res
	 * @param items_res
	 * @param items_listener
	 */
	public void Imgdialog(Context this_, int icon_id, int title_res,
			int items_res, DialogInterface.OnClickListener items_listener) {
		try {

			// this_ supplies the dialog context, independent of mContext; items_res must be an
			// array resource, and items_listener receives the tapped index.
			builder = new AlertDialog.Builder(this_);
			builder.setIcon(icon_id);
			builder.setTitle(title_res);
			builder.setItems(items_res, items_listener);
			builder.create().show();

		} catch (Exception ex) {
			Log.e(mTag, "Exception", ex);
		} catch (Throwable ex) {
			Log.e(mTag, "Throwable", ex);
		}
	}
	/**
	 * 显示图标对话框
	 * 
	 * @param this_
	 * @param title_res
	 * @param items_res
	 * @param items_listener
	 */
	public void Imgdialog(Context this_, int title_res,
			int items_res, DialogInterface.OnClickListener items_listener) {
		Imgdialog(this_, android.R.drawable.ic_dialog_alert, title_res,
				items_res, items_listener);
	}
	
	public void dissImgDialog()
	{
		
	}
	
	/**
	 * 显示进度条
	 */
	public void showProgressDialog() {

		// Spinner style and cancelable, so the back key can close it without hideProgressDialog.
		if (mPDialog == null) {
			mPDialog = new ProgressDialog(mContext);
			mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPDialog.setIndeterminate(false);
			mPDialog.setCancelable(true);
		}
		mPDialog.show();
	}
	/**
	 * 隐藏进度条
	 */
	public void hideProgressDialog() {
		if (mPDialog != null) {
			// hide keeps the dialog object, so the next show reuses it.
			mPDialog.hide();
		}
	}
	/**
	 * 构造消息
	 * 
	 * @param what
	 * @return
	 */
	public Message getMessage(int what) {

		// obtain takes a Message from the shared pool; unset fields keep their reset defaults, and
		// the message should be sent once and left alone after the Handler has it.
		Message msg = Message.obtain();
		msg.what = what;
		return msg;
	}
	/**
	 * 构造消息
	 * 
	 * @param what
	 * @param arg1
	 * @return
	 */
	public Message getMessage(int what, int arg1) {

		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		return msg;
	}
	/**
	 * 构造消息
	 * 
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @return
	 */
	public Message getMessage(int what, int arg1, int arg2) {
		
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		return msg;
	}
	/**
	 * 构造消息
	 * 
	 * @param what
	 * @param list
	 * @return
	 */
	public Message getMessage(int what, List<Map<String, String>> list) {
		
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = list;
		return msg;
	}
	/**
	 * 构造消息
	 * 
	 * @param what
	 * @param obj
	 * @return
	 */
	public Message getMessage(int what, Object obj) {
		
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
	/**
	 * Display width in pixels for mContext's activity; mContext must be an Activity.
	 */
	public int getScreenWidth() {

		@SuppressWarnings("deprecation")
		Activity act = (Activity) mContext;
		@SuppressWarnings("deprecation")
		int result = act.getWindowManager().getDefaultDisplay().getWidth();
		return result;
	}

	/**
	 * Static, so it reads mLastContext, which may belong to a different activity than the one
	 * getScreenWidth uses; throws if that context is null or not an Activity.
	 */
	public static int getScreenHeight() {

		@SuppressWarnings("deprecation")
		Activity act = (Activity) mLastContext;
		@SuppressWarnings("deprecation")
		int result = act.getWindowManager().getDefaultDisplay().getHeight();
		return result;
	}
	/**
	 * 显示popwindow
	 * 
	 * @param parent
	 * @param resId
	 *            显示视图
	 */
	public PopupWindow showPopwindow(View parent, int resId,int gravity,int x,int y) {
		// Argument order differs: this overload takes gravity, x, y and inserts WRAP_CONTENT for
		// both sizes after gravity.
		return showPopwindow(parent, resId, gravity, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,x,y);
	}
	/**
	 * 显示popwindow
	 * 
	 * @param parent
	 * @param resId
	 *            显示视图
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 */
	public PopupWindow showPopwindow(View parent, int resId,int gravity, int width, int height,int x,int y) {
		PopupWindow pop = null;
		try {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(resId, null);

			// The two-size constructor leaves the popup non-focusable; the caller owns it and must
			// dismiss it.
			pop = new PopupWindow(view, width, height);
			pop.showAtLocation(parent, gravity, x, y);
		} catch (Exception e) {
		}

		// Any failure, such as a bad layout id, is swallowed and null returned, so callers must
		// check.
		return pop;
	}
	/**
	 * 显示popwindow
	 * 
	 * @param parent
	 * @param resId
	 *            显示视图
	 */
	public PopupWindow showPopwindow(View parent, int resId) {
		return showPopwindow(parent, resId,Gravity.CENTER,0,0);
	}
	/**
	 * 显示popwindow
	 * 
	 * @param parent
	 * @param resId
	 *            显示视图
	 */
	public PopupWindow showMsgPopwindow(View parent, int resId,int x,int y) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(resId, null);
		 // Full width, content height, anchored below parent and shifted by x, y; here exceptions
		 // reach the caller.
		 final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
		 ViewGroup.LayoutParams.WRAP_CONTENT);
		 pop.showAsDropDown(parent, x, y);
		return pop;
	}
	/**
	 * 显示popwindow
	 * 
	 * @param parent
	 * @param resId
	 *            显示视图
	 */
	public PopupWindow showMsgPopwindow(View parent, int resId) {
		return showMsgPopwindow(parent, resId,0,0);
	}
	/**
	 * 发送震动
	 * 
	 * @param context
	 * @param milliseconds
	 *            持续时间
	 * @return
	 */
	public Vibrator sendVibrate(Context context, long milliseconds) {

		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Needs the VIBRATE permission; the returned Vibrator lets the caller cancel.
		vib.vibrate(milliseconds);
		return vib;
	}
	/**
	 * 发送震动
	 * 
	 * @param context
	 * @param pattern
	 *            震动模式
	 * @param isRepeat
	 *            是否重复
	 * @return
	 */
	public Vibrator sendVibrate(Context context, long[] pattern,
			boolean isRepeat) {

		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat is an index into pattern: 1 loops from pattern[1], so the initial delay
		// pattern[0] plays once. {0, 200, 100} vibrates 200 ms, pauses 100 ms, and repeats until
		// offVibrate; -1 plays once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
		return vib;
	}
	/**
	 * 关闭震动
	 * 
	 * @param context
	 */
	public void offVibrate(Context context) {
		
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null) {
			vib.cancel();
		}
	}
	/**
	 * 获取随机数
	 * 
	 * @param m
	 * @param n
	 * @return n~n+m-1
	 */
	public int getRandomNumber(int m, int n) {
		
		// Math.random is in [0, 1), so for m > 0 the result runs n to n + m - 1: m = 6, n = 1
		// gives 1 to 6; m = 0 always gives n.
		return (int) (Math.random() * m) + n;
	}
	public void setSelected(ImageView[] imgs, boolean clickable) {
		
		// A null array throws; null entries are skipped by the single-image overload.
		int len = imgs.length;
		for (int i = 0; i < len; i++) {
			setSelected(imgs[i], clickable);
		}
	}
	public void setSelected(ImageView img, boolean clickable) {
		
		if (img != null) {
			img.setSelected(clickable);
		}
	}
	/**
	 * Runs for each fix from the client started in InitLocation and overwrites the shared latLng
	 * each time.
	 */
	private static class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			double x = location.getLatitude();
			double y = location.getLongitude();
			
			latLng = new LatLng(Double.parseDouble(x+""),
					Double.parseDouble(y+"")); // 定位用的地址
			
			if(latLng!=null){
			}else{
				latLng=null;
			}

		}
	}

	
	

	
	
}
