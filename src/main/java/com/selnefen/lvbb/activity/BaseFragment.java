/*
 * Base fragment that keeps the host activity and a progress dialog made on attach, and gives
 * subclasses login, empty-text and toast helpers.
 */
package com.selnefen.lvbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.wight.MyProgress;

/**
 * 基类Fragment
 */
public class BaseFragment extends Fragment {
	protected View mView;
	protected Context mContext;
	protected Activity mActivity;

	/*** 进度框 */
	protected MyProgress progress;

	protected Intent intents;

	/*** TAG标签 */
	protected String mTag = getClass().getName();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// progress is built here, so it is null until the fragment is attached.
		progress = new MyProgress(activity);
	}

	public boolean baseLogin() {
		return UserStatic.userType == 1;
	}

	/***
	 * 判断对象是否为空：null、""、"null"或空白都算空
	 */
	public boolean isEmpty(String text) {
		// The null test runs first, so null never reaches a method call; "null" and "  " both
		// count as empty.
		return text == null || text.length() == 0 || text.equals("null")
				|| text.trim().equals("");
	}

	public void showMsg(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}
}
