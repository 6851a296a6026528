/*
 * Wraps a WebView: the two- and three-argument constructors enable JavaScript and zoom, the load
 * methods attach default clients and open a remote or bundled asset page, and onKeyDown turns Back
 * into in-page history navigation. The one-argument constructor leaves the WebView unset, so the
 * other methods need another constructor.
 */
package com.selnefen.lvbb.commons;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewHelper {
	private WebView mWebview;
	private Context mContext;
	private final String loacal_url="file:///android_asset/";
	private String url;
	private Handler mHandler=new Handler();
    private final int mUserMsg=1;
	private ActivityHelper mActHelper;
	public WebViewHelper(Context context){
		this.mContext=context;
	}
	public WebViewHelper(Context context,WebView webview){
		this.mContext=context;
		this.mWebview=webview;
		initWebSetting();
	}
	public WebViewHelper(Context context,WebView webview,String url){
		this.mContext=context;
		this.mWebview=webview;
		initWebSetting();
		this.url=url;
	}
	public void loadUrl(String url){
		// A plain WebViewClient keeps link navigation inside this WebView rather than another app.
		mWebview.setWebViewClient(new WebViewClient());
		mWebview.setWebChromeClient(new WebChromeClient());
		mWebview.loadUrl(url);
	}
	/**
	 * 加载本地内置页面
	 * @param url
	 */
	public void loadLocalUrl(String url){
		mWebview.requestFocus();
		mWebview.setWebViewClient(new WebViewClient());
		mWebview.setWebChromeClient(new WebChromeClient());
		// The argument is relative to the assets folder, so index.html gets the asset root
		// prefixed.
		url=loacal_url+url;
		mWebview.loadUrl(url);
	}
	/**
	 * 设置WebView的JavaScript支持与缩放
	 */
	public void initWebSetting(){
		WebSettings webSettings=mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
	}

	/**
	 * 设置返回按钮 事件
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// True only when Back went back in history; false lets the caller handle the key.
		boolean result=false;
		if((keyCode==KeyEvent.KEYCODE_BACK)&&mWebview.canGoBack()){
			mWebview.goBack();
			result=true;
		}
		return result;
	}

}
