/*
 * Common parent for the app's screens: it removes the title bar, locks portrait, registers each
 * activity with SystemApplication, and creates the context, helper and progress objects that
 * subclasses use. When an activity is recreated from saved state, it reloads the static UserStatic
 * fields from the stored UserInfo and LvbbInfo JSON, and onRestoreInstanceState repeats that
 * reload. rootBundle always holds the launching extras or an empty Bundle, so subclasses read it
 * without a null check.
 */
package com.selnefen.lvbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.selnefen.lvbb.application.SystemApplication;
import com.selnefen.lvbb.bll.LvbbInfo;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.wight.MyProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类Activity
 * 
 * 
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected Activity activity;
	protected Context mContext;

	/** ActivityHelper */
	protected ActivityHelper mActivityHelper; // 一些常用的操作

	protected Intent intent;

	/*** 记录〔返回键〕按下的次数*/
	private int mPressBackCnt = 0;

	/*** 记录〔返回键〕上一次按下的时间*/
	private long mLastPressBack = 0;

	/*** 标识：是否允许程序退出*/
	protected boolean mIsAllowExit = false;

	/*** TAG标签 */
	protected String mTag = "BaseActivity";

	protected Bundle rootBundle;

	/*** 进度框 */
	protected MyProgress progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses call
		// super.onCreate before their own setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		// android屏幕横竖屏控制
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SystemApplication.getInstance().addActivity(this);
		activity = this;
		mContext = this;
		mActivityHelper = new ActivityHelper(mContext);
		progress = new MyProgress(mContext);

		// Replaced with the concrete subclass's name, so the log lines below identify the actual
		// screen.
		mTag = this.getClass().getName();
		// 放宽StrictMode限制
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}	
		// A non-null bundle means the activity is being recreated, and the static UserStatic
		// values may have been reset along with the process.
		if(savedInstanceState!= null){
			String userInfoData = new UserInfo(mContext).getUserInfo();
			Log.e(mTag,userInfoData);
			if(!TextUtils.isEmpty(userInfoData)){
				try {
					JSONObject objData = new JSONObject(userInfoData);
					UserStatic.phone =objData.getString("phone");
					UserStatic.username =objData.getString("name");
					// sex is read only when present and not JSON null, so getInt cannot throw
					// there and skip the userid assignment after it.
					if(!objData.isNull("sex")){
						UserStatic.sex = objData.getInt("sex");
					}
					UserStatic.userid=objData.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String lvbbData = new LvbbInfo(mContext).getLvbbInfo();
			Log.e(mTag,lvbbData);
			if(!TextUtils.isEmpty(lvbbData)){
				try {
					JSONObject objResult = new JSONObject(lvbbData);
					UserStatic.LVBB_ID = objResult.getString("lvbbId");
					UserStatic.DEVICE_ID = objResult.getString("id");
					UserStatic.CAR_ID =objResult.getString("plateNumber");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Intent intent = getIntent();
		// rootBundle is never null: an intent without extras gets an empty Bundle, whose getInt
		// then returns 0.
		if (intent.getExtras() == null) {
			rootBundle = new Bundle();
		} else {
			rootBundle = intent.getExtras();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A value is always put into outState, so savedInstanceState is non-null on recreation and
		// the reload branch in onCreate runs.
		outState.putString("key", "restore tag");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String userInfoData = new UserInfo(mContext).getUserInfo();
		Log.e(mTag,userInfoData);
		if(!TextUtils.isEmpty(userInfoData)){
			try {
				JSONObject objData = new JSONObject(userInfoData);
				UserStatic.phone =objData.getString("phone");
				UserStatic.username =objData.getString("name");
				if(!objData.isNull("sex")){
					UserStatic.sex = objData.getInt("sex");
				}
				UserStatic.userid=objData.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String lvbbData = new LvbbInfo(mContext).getLvbbInfo();
		Log.e(mTag,lvbbData);
		if(!TextUtils.isEmpty(lvbbData)){
			try {
				JSONObject objResult = new JSONObject(lvbbData);
				UserStatic.LVBB_ID = objResult.getString("lvbbId");
				UserStatic.DEVICE_ID = objResult.getString("id");
				UserStatic.CAR_ID =objResult.getString("plateNumber");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		UserStatic.goLogin = false;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	protected int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * dip转化为pixel
	 * 
	 * @param dip
	 * @return
	 */
	public int dip2Pixel(int dip) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {

	}

	

	/***
	 * 实现KeyDown事件， 处理Back键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// onfinish finishes the stored activity, which is this instance.
			onfinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 表示结束
	 */
	public void onfinish() {
		activity.finish();
	}

	/***
	 * 判断对象是否为空
	 * 
	 * @param text
	 *            需要判断的对象
	 * @return 返回boolean值，空：true； 非空：false；
	 */
	public boolean isEmpty(String text) {
		// The literal text "null" and whitespace-only strings also count as empty; for example, "
		// " trims to "" and returns true.
		return text == null || text.length() == 0 || text.equals("null")
				|| text.trim().equals("");
	}

	public boolean baseLogin() {
		if (UserStatic.userType == 1) {
			return true;
		} else {
			return false;
		}
	}

}
