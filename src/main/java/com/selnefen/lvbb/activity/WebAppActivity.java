/*
 * Displays a web page in a WebView, with the URL, title and share image read from rootBundle or
 * their defaults. A bottom popup lets the user share the page to WeChat chat, WeChat moments, QQ
 * or QQ Zone. Each share builds its message from title, imgurl and getUrl, which swaps in an
 * activity share link when the page URL contains activityId. WeChat shares fetch the thumbnail and
 * send on a worker thread; QQ shares create the Tencent instance lazily and call it from a worker
 * thread, with results going to the two listeners. Back steps through WebView history before
 * leaving.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.commons.WebViewHelper;
import com.selnefen.lvbb.model.UserStatic;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class WebAppActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private WebViewHelper mWebViewHelper;
	private ActivityHelper mActivityHelper;
	private LinearLayout llBack;
	private LinearLayout llshare;
	private TextView lbltitle;
	private String url;
	private String activityShareUrl;
	private String title;
	Intent inte;

	/**
	 * shareType and shareTypeQQ are only assigned here, so the QQ Zone path always adds targetUrl
	 * and the QQ path always takes its non-5 branch.
	 */
	private int shareType = 1;
	private int shareTypeQQ = 1;
	/**
	 * Passed unchanged as the cflag value in every QQ share.
	 */
	private int mExtarFlag = 0x00;
	public Tencent mTencent;
	// wx
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;

	private PopupWindow pop;
	private LinearLayout ll_popup;
	private View view;
	private String imgurl = "";
	private String from = "";

	/**
	 * Only success is reported: onComplete toasts the response's text, while cancel and error do
	 * nothing.
	 */
	IUiListener qZoneShareListener = new IUiListener() {

		@Override
		public void onCancel() {

		}

		public void onError(UiError e) {

		}

		public void onComplete(Object response) {
			Toast.makeText(mContext, response.toString(), Toast.LENGTH_SHORT)
					.show();

		}
	};
	/**
	 * Same behaviour as qZoneShareListener, used for QQ chat shares.
	 */
	IUiListener qqShareListener = new IUiListener() {

		@Override
		public void onCancel() {

		}

		public void onComplete(Object response) {
			Toast.makeText(mContext, response.toString(), Toast.LENGTH_SHORT)
					.show();

		}

		public void onError(UiError e) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WeChat API object is created before the layout, and each WeChat share tap calls
		// registerApp again before sending.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		setContentView(R.layout.add);

		activityShareUrl = "http://www.app-backend.example/lvbbwx/activityShare?userId=&activityId=1";
		// Each of url, title and imgurl falls back to a default when its key is absent. url must
		// be set before initview, which loads it, and imgurl before any share.
		url = rootBundle.getString("url",
				"http://u.eqxiu.com/s/jq11eH32");
		title = rootBundle.getString("title", "暖心驴宝宝");
		imgurl=rootBundle.getString("imgurl", "http://api.app-backend.example:70/lvbb-api/resources/images/ads/h1.png");
		mActivityHelper = new ActivityHelper(mContext);
		initview();
		initPopWindow();

		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);

		llshare = (LinearLayout) findViewById(R.id.llshare);
		llshare.setOnClickListener(this);

		lbltitle = (TextView) findViewById(R.id.lbltitle);
		lbltitle.setText(title);
	}

	private void initview() {
		// goBack opens IndexFragmentActivity only when this value equals Splash.
		from = rootBundle.getString("from", "");
		mWebView = (WebView) findViewById(R.id.webapp);
		mWebViewHelper = new WebViewHelper(mContext, mWebView);
		mWebViewHelper.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.llshare:
			showPopWindow();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it steps one page back in the WebView history while there is
		// one, and leaves the activity only from the first page. Other keys go to the base class.
		boolean isback = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isback = true;
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				goBack();
			}
		} else {
			isback = super.onKeyDown(keyCode, event);
		}
		return isback;
	}

	/**
	 * Only when from is Splash is IndexFragmentActivity opened before finishing; otherwise the
	 * activity just finishes.
	 */
	private void goBack() {
		if (from.equals("Splash")) {
			Intent intent = new Intent(mContext, IndexFragmentActivity.class);
			mContext.startActivity(intent);
		}

		finish();
	}

	/**
	 * If url contains "activityId", the share link is activityShareUrl with UserStatic.userid inserted after
	 * "userId=". k is where "userId" starts, and k + 7 skips "userId=". Example: userid "42" gives
	 * "...?userId=42&activityId=1". Otherwise url is returned unchanged.
	 */
	public String getUrl() {
		String newrul = url;
		if (url.indexOf("activityId") != -1) {
			int k = activityShareUrl.indexOf("userId");
			StringBuffer bf = new StringBuffer(activityShareUrl);
			newrul = bf.insert(k + 7, UserStatic.userid).toString();
		}
		return newrul;
	}

	/**
	 * Builds the share popup once, in onCreate: a full-width, focusable window that closes on
	 * outside touch. Its background bitmap is decoded as RGB_565, two bytes per pixel instead of
	 * four. Tapping the parent only dismisses the popup, and each of the four share rows dismisses
	 * it before building its own message.
	 */
	private void initPopWindow() {
		pop = new PopupWindow(mContext);
		view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable for outside touches to dismiss it, so an empty
		// BitmapDrawable is set.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = getResources().openRawResource(
				R.drawable.bg_transparent);
		Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		parent.setBackground(bd);
		LinearLayout llwechatfriendcircle = (LinearLayout) view
				.findViewById(R.id.llwechatfriendcircle);
		LinearLayout llwechatfriend = (LinearLayout) view
				.findViewById(R.id.llwechatfriend);
		LinearLayout llqq = (LinearLayout) view.findViewById(R.id.llqq);
		LinearLayout llqzone = (LinearLayout) view.findViewById(R.id.llqzone);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}

		});
		llwechatfriendcircle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				api.registerApp("YOUR_WECHAT_APP_ID");
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = getUrl();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = title;
				// WXSceneTimeline posts to moments; the next handler differs only by using
				// WXSceneSession for a chat.
				sendToWeChat(msg, SendMessageToWX.Req.WXSceneTimeline);
				pop.dismiss();
			}
		});
		llwechatfriend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				api.registerApp("YOUR_WECHAT_APP_ID");
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = getUrl();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = title;
				sendToWeChat(msg, SendMessageToWX.Req.WXSceneSession);
				pop.dismiss();
			}
		});
		// QQ空间分享
		llqzone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// The Qzone share gets the page title as both title and summary. imgurl is passed
				// as a one-item list under imageUrl.
				Bundle params = new Bundle();
				params.putInt("req_type", shareType);
				params.putString("title", title);
				params.putString("summary", title);
				if (shareType != 6) {
					params.putString("targetUrl",
							getUrl());
				}
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imgurl);
				params.putStringArrayList("imageUrl",
						imageUrls);
				doShareToQzone(params);
			}
		});
		// QQ分享
		llqq.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				Bundle params = new Bundle();
				// Here title, targetUrl and summary all carry the share link from getUrl, not the
				// page title, and imgurl goes under imageUrl.
				if (shareTypeQQ != 5) {
					params.putString("title", getUrl());
					params.putString("targetUrl", getUrl());
					params.putString("summary", getUrl());
				}
				params.putString("imageUrl", imgurl);
				if (shareTypeQQ == 5) {
					params.putString("imageLocalUrl",
							imgurl);
				} else {
					params.putString("imageUrl", imgurl);
				}
				params.putString("appName", mContext
						.getResources().getString(R.string.app_name));
				params.putInt("req_type", shareTypeQQ);
				params.putInt("cflag", mExtarFlag);
				doShareToQQ(params);
			}
		});
	}

	private void showPopWindow() {
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shares the message to WeChat in the scene given, with the page's image as its thumbnail.
	 * The image is fetched, and the share sent, on a worker thread, so that a slow network
	 * doesn't block the main thread.
	 */
	private void sendToWeChat(final WXMediaMessage msg, final int scene) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bmp = null;
				try {
					URL aURL;
					aURL = new URL(imgurl);
					bmp = BitmapFactory.decodeStream(aURL.openStream());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The thumbnail is scaled to THUMB_SIZE square (150x150). bmpToByteArray then
				// recycles the scaled copy. When the image cannot be fetched, the share goes without one.
				if (bmp != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = bmpToByteArray(thumbBmp, true);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = scene;
				api.sendReq(req);
			}
		}).start();
	}

	/**
	 * Builds a request id from the type and the current time in milliseconds, such as webpage
	 * followed by that count; a null type gives the count alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Compresses to PNG, where the quality 100 has no effect since PNG is lossless, and returns
	 * the bytes. With needRecycle true the bitmap is freed, so the caller must not use it
	 * afterwards.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * mTencent is created on the calling thread at first use and kept for later shares. The share
	 * call itself runs on a new thread, with results going to qZoneShareListener.
	 */
	private void doShareToQzone(final Bundle params) {
		if (null == mTencent) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQzone(WebAppActivity.this, params,
							qZoneShareListener);
				}
			}
		}).start();
	}

	/**
	 * Same lazy creation as doShareToQzone, then shareToQQ runs on a new thread and reports to
	 * qqShareListener.
	 */
	private void doShareToQQ(final Bundle params) {
		if (null == mTencent) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				mTencent.shareToQQ(WebAppActivity.this, params,
						qqShareListener);
			}
		}).start();
	}


	/**
	 * The current page is reloaded each time the activity pauses, so returning to it shows a fresh
	 * load rather than the state left behind.
	 */
	@Override
	protected void onPause() {
		mWebView.reload();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mWebView.reload();
		super.onDestroy();
	}
}
