/*
 * Switches a list screen between three prompts: loading, error and empty. All three are shown in
 * two layouts that the caller inflates and hands in. mError remembers whether the last load
 * failed. It decides whether an empty result still shows the error text, and whether a click on
 * the prompt layout asks the RetryLoadingListener to reload.
 */
package com.selnefen.lvbb.util.pulldownlistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;

/**
 * 列表页的加载提示：加载中、出错（点击重试）、空数据（点击重试）
 */
public class LoadingHelper implements View.OnClickListener {
	private final LinearLayout mPromptLayout;
	private final LinearLayout mEmptyLayout;
	private final View mProgress;
	private final TextView mPromptText;
	private RetryLoadingListener mRetryListener;
	/**
	 * Set by ShowError and cleared only by ShowLoading; ShowEmptyData, HideLoading and dismiss
	 * leave it as it is.
	 */
	private boolean mError;

	public LoadingHelper(Context context, LinearLayout promptLayout, LinearLayout emptyLayout) {
		mPromptLayout = promptLayout;
		mEmptyLayout = emptyLayout;
		// Both ids are looked up inside the prompt layout, so that layout must contain the
		// progress view and the text view.
		mProgress = promptLayout.findViewById(R.id.loading_prompt_progress);
		mPromptText = (TextView) promptLayout.findViewById(R.id.loading_prompt_text);
		promptLayout.setOnClickListener(this);
		emptyLayout.setOnClickListener(this);
	}

	public void SetRetryListener(RetryLoadingListener listener) {
		mRetryListener = listener;
	}

	public void ShowLoading() {
		mError = false;
		mProgress.setVisibility(View.VISIBLE);
		mPromptText.setText(R.string.loading_show_start);
		mPromptLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
	}

	public void ShowError(String msg) {
		mError = true;
		mProgress.setVisibility(View.GONE);
		mPromptText.setText(msg);
		mPromptLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
	}

	public void ShowEmptyData() {
		// 出错后（未重新加载）的空数据仍显示出错提示
		mPromptLayout.setVisibility(mError ? View.VISIBLE : View.GONE);
		mEmptyLayout.setVisibility(mError ? View.GONE : View.VISIBLE);
	}

	/**
	 * The caller picks the prompt layout's visibility, for example INVISIBLE to keep its space or
	 * GONE to drop it; the empty layout is always hidden.
	 */
	public void HideLoading(int visibility) {
		mPromptLayout.setVisibility(visibility);
		mEmptyLayout.setVisibility(View.GONE);
	}

	public void dismiss() {
		mPromptLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// 加载中点击无效
		if ((v == mEmptyLayout || mError) && mRetryListener != null) {
			mRetryListener.OnRetryClick();
		}
	}
}
