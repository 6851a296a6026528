/*
 * Base for the app's fragment activities: onCreate fixes a portrait, title-less window, registers
 * the activity with SystemApplication, and builds the shared context, progress dialog and message
 * helper that subclasses use. When the activity is recreated from saved state, the signed-in user
 * and device data are reloaded from local storage into the static UserStatic fields, and
 * onRestoreInstanceState repeats that reload. onSaveInstanceState always writes one entry, so the
 * saved bundle is never empty. Launch extras land in rootBundle for subclasses to read.
 */
package com.selnefen.lvbb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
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
 * FragmentActivity的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected String mTag = "BaseFragment";
	/** 上下文 */
	protected Context mContext;
	/** 封装通知的弹出显示 对象 */

	protected ActivityHelper mActHelper;
	
	protected Bundle rootBundle;

	/** 加载对话框 */
	protected MyProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this has to stay
		// ahead of a subclass's setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 将当前activity添加到列表中
		SystemApplication.getInstance().addActivity(this);

		mContext = this;
		progress = new MyProgress(mContext);
		mActHelper = new ActivityHelper(mContext);
		// A non-null bundle means the process may have been killed and the static UserStatic
		// fields lost, so they are rebuilt from the stored JSON.
		if(savedInstanceState!=null)
		{
			UserStatic.goLogin=false;
			String user = new UserInfo(mContext).getUserInfo();
			Log.e(mTag, user);
			if(!TextUtils.isEmpty(user)){
				try {
					// getString throws on a missing key, so the fields after the failing key keep
					// their old values while the ones before it are already updated.
					JSONObject obj = new JSONObject(user);
					UserStatic.phone = obj.getString("phone");
					UserStatic.username = obj.getString("name");
					// "sex" is optional; when it is absent or JSON null, UserStatic.sex keeps its
					// previous value.
					if (!obj.isNull("sex")) {
						UserStatic.sex = obj.getInt("sex");
					}
					UserStatic.userid = obj.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String lvbb = new LvbbInfo(mContext).getLvbbInfo();
			Log.e(mTag, lvbb);
			if(!TextUtils.isEmpty(lvbb)){
				try {
					JSONObject objroot = new JSONObject(lvbb);
					UserStatic.LVBB_ID = objroot.getString("lvbbId");
					UserStatic.DEVICE_ID = objroot.getString("id");
					UserStatic.CAR_ID = objroot.getString("plateNumber");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		
		Intent intent = getIntent();
		// This makes rootBundle non-null even when the activity was started with no extras.
		if(intent.getExtras()==null){
			rootBundle = new Bundle();
		}else{
			rootBundle = intent.getExtras();
		}
		

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writing any entry here keeps the saved bundle from being empty when the activity is
		// recreated.
		outState.putString("key", "restore tag");
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onStart on recreation, so the static user and device fields are filled a
		// second time with the same data that onCreate loaded.
		super.onRestoreInstanceState(savedInstanceState);
		UserStatic.goLogin=false;
		String user = new UserInfo(mContext).getUserInfo();
		Log.e(mTag, user);
		if(!TextUtils.isEmpty(user)){
			try {
				JSONObject obj = new JSONObject(user);
				UserStatic.phone = obj.getString("phone");
				UserStatic.username = obj.getString("name");
				if (!obj.isNull("sex")) {
					UserStatic.sex = obj.getInt("sex");
				}
				UserStatic.userid = obj.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String lvbb = new LvbbInfo(mContext).getLvbbInfo();
		Log.e(mTag, lvbb);
		if(!TextUtils.isEmpty(lvbb)){
			try {
				JSONObject objroot = new JSONObject(lvbb);
				UserStatic.LVBB_ID = objroot.getString("lvbbId");
				UserStatic.DEVICE_ID = objroot.getString("id");
				UserStatic.CAR_ID = objroot.getString("plateNumber");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		UserStatic.goLogin=false;
		Log.e(mTag, "onRestoreInstanceState*****");
	}

	protected void showMsg(String msg) {
		mActHelper.showMsg(msg);
	}

	protected void showMsg(int msg) {
		mActHelper.showMsg(msg);
	}

	/**
	 * 检测是否登录 
	 */
	public  boolean baseLogin(){
			// Only userType 1 counts as logged in; every other value, including the default,
			// returns false.
			if ((UserStatic.userType == 1 )) {
				return true;
			}
		return false;
	}
	
	
}
