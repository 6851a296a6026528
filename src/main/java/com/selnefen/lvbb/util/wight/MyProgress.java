/*
 * Holds at most one ProgressDialog: each createDialog variant first closes the previous dialog and
 * then shows a new one, and close dismisses it and forgets it.
 */
package com.selnefen.lvbb.util.wight;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度框：createDialog 显示一个带文字的等待框，close 关闭它
 */
public class MyProgress {
	private final Context mContext;
	private ProgressDialog mDialog;

	public MyProgress(Context context) {
		mContext = context;
	}

	public void createDialog(String msg) {
		// Closing first means a second call replaces the dialog rather than leaving an earlier one
		// on screen that close could no longer reach.
		close();
		mDialog = ProgressDialog.show(mContext, null, msg);
	}

	public void createDialog(int strRes) {
		createDialog(mContext.getString(strRes));
	}

	/**
	 * show 为 false 时不显示（页面自己的加载提示已在显示）
	 */
	public void createDialog(int strRes, boolean show) {
		// When show is false nothing happens, and any earlier dialog stays open.
		if (show) {
			createDialog(strRes);
		}
	}

	public void createLogphone(int strRes) {
		createDialog(strRes);
	}

	public void close() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
