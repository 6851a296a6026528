/*
 * Shows a web page whose title and url come from rootBundle, loaded through WebViewHelper. Key
 * presses go to the helper first.
 */
package com.selnefen.lvbb.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.WebViewHelper;

/***
 * 网页：显示传入的url和title
 */
public class WebViews extends BaseActivity {
	private WebViewHelper mWebViewHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviews);
		findViewById(R.id.llBack).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_webview_title)).setText(rootBundle.getString("title"));
		mWebViewHelper = new WebViewHelper(mContext, (WebView) findViewById(R.id.webvi));
		mWebViewHelper.loadUrl(rootBundle.getString("url"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * 返回键先在网页历史中后退，没有历史时结束
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the helper reports the key handled, the activity's own handling is skipped;
		// otherwise the default runs, which for back closes the activity.
		return mWebViewHelper.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
