/*
 * Shows the about screen with the app version, rows leading to the function, advice and index
 * screens, and a bottom popup for sharing a fixed link to WeChat or QQ. onCreate creates the
 * WeChat API handle and init wires the rows to onClick. onStart rebuilds the popup every time, so
 * the share row depends on onStart having run first. Each share button dismisses the popup, then
 * builds a message from url, title and imgurl. It sends that message through the WeChat API or a
 * lazily created Tencent instance, and Tencent results come back to the listener fields as toasts.
 */
package com.selnefen.lvbb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout llBack;
	private IWXAPI api;
	private LinearLayout llshare;
	private LinearLayout llfunction;
	private LinearLayout lladvice;
	private TextView lblversion;
	private TextView lbltitle;

	private LinearLayout ll_popup;
	private PopupWindow pop;
	private View view;
	private static final int THUMB_SIZE = 150;
	/**
	 * Sent as req_type for Qzone; it stays 1 in this class, so the check against 6 always passes
	 * and targetUrl is always added.
	 */
	private int shareType = 1;

	/**
	 * Stays 1 in this class, so QQ shares always fill title, targetUrl and summary with url and
	 * put the image under "imageUrl".
	 */
	private int shareTypeQQ = 1;

	/**
	 * Sent unchanged as the QQ share's cflag value, 0.
	 */
	private int mExtarFlag = 0;
	/**
	 * Created on first use by doShareToQzone or doShareToQQ and then reused for later shares.
	 */
	public Tencent mTencent;
	private String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.selnefen.lvbb";// 分享时候的地址
	private String title = "驴宝宝";
	private String imgurl = "http://api.demo.example:70/lvbb-api/resources/images/lvbblogo.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the handle is made here; each WeChat share handler registers the app id right
		// before sending.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		setContentView(R.layout.about);
		init();
	}

	private void init() {
		llshare = (LinearLayout) findViewById(R.id.llshare);
		llshare.setOnClickListener(this);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		llfunction = (LinearLayout) findViewById(R.id.llfunction);
		llfunction.setOnClickListener(this);
		lladvice = (LinearLayout) findViewById(R.id.lladvice);
		lladvice.setOnClickListener(this);
		lblversion = (TextView) findViewById(R.id.lblversion);
		// getAppVersionName returns "" when the lookup fails, so the label is then left blank.
		lblversion.setText(getAppVersionName(mContext));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so pop and view are replaced by a fresh popup each time the screen
		// becomes visible.
		initPopWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.llfunction:
			goAboutActivity();
			break;
		case R.id.lladvice:
			goAdviceActivity();
			break;
		case R.id.llshare:
			showPopWindow();
			break;
		default:
			break;
		}
	}

	private void goAdviceActivity() {
		Intent intent = new Intent(mContext, AdviceActivity.class);
		mContext.startActivity(intent);
		// Finishing here keeps this screen out of the back stack once another screen is opened;
		// the same holds for goAboutActivity and goBack.
		this.finish();
	}

	private void goAboutActivity() {
		Intent intent = new Intent(mContext, FunctionActivity.class);
		mContext.startActivity(intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the index screen and finishes this one, and the event is still passed
		// on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		Intent intent = new Intent(mContext,IndexFragmentActivity.class);
		mContext.startActivity(intent);
		this.finish();
	}

	/**
	 * Reads PackageInfo for the fixed package name and prefixes "v", so versionName "1.2" becomes
	 * "v1.2"; an empty name or any exception yields "".
	 */
	private String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo("com.selnefen.lvbb", 0);
			if (!TextUtils.isEmpty(packageInfo.versionName))
				versionName = "v" + packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private void initPopWindow() {
		pop = new PopupWindow(mContext);
		view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background, together with the focusable and outside-touchable flags, lets a
		// touch outside the popup or the back key dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		BitmapFactory.Options opt = new BitmapFactory.Options();

		// RGB_565 stores 2 bytes per pixel instead of 4, and the purgeable flags let the system
		// reclaim the decoded pixels.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		opt.inPurgeable = true;

		opt.inInputShareable = true;

		// 获取资源图片

		InputStream is = getResources().openRawResource(R.drawable.bg_transparent);

		Bitmap bm = BitmapFactory.decodeStream(is, null, opt);

		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);

		parent.setBackground(bd);

		LinearLayout llwechatfriendcircle = (LinearLayout) view.findViewById(R.id.llwechatfriendcircle);
		LinearLayout llwechatfriend = (LinearLayout) view.findViewById(R.id.llwechatfriend);
		LinearLayout llqq = (LinearLayout) view.findViewById(R.id.llqq);
		LinearLayout llqzone = (LinearLayout) view.findViewById(R.id.llqzone);

		// A tap on the backdrop around the share buttons closes the popup without sharing.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// 微信朋友圈
		llwechatfriendcircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// Registration is repeated before each send, so the handle is registered even on
				// the first share.
				api.registerApp("YOUR_WECHAT_APP_ID");
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = title;
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); // 用于放图片
				// bmpToByteArray recycles bmp after compressing it, so bmp must not be drawn or
				// reused afterwards.
				msg.thumbData = AboutActivity.this.bmpToByteArray(bmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The tag is "webpage" followed by the current milliseconds, so two shares get
				// different transactions.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// The timeline scene posts to the friend circle; the friend button below is the
				// same except for WXSceneSession.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		});
		// 微信好友
		llwechatfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				api.registerApp("YOUR_WECHAT_APP_ID");
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = title;

				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); // 用于放图片

				msg.thumbData = AboutActivity.this.bmpToByteArray(bmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// The session scene sends the link to a single chat.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		});

		// QQ空间

		llqzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				final Bundle params = new Bundle();
				// Qzone takes a list of image URLs, so the single imgurl is wrapped in an
				// ArrayList.
				params.putInt("req_type", shareType);
				params.putString("title", title);
				params.putString("summary", title);
				if (shareType != 6) {
					params.putString("targetUrl", url);
				}
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imgurl);
				params.putStringArrayList("imageUrl", imageUrls);
				doShareToQzone(params);

			}
		});

		// QQ好友

		llqq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				final Bundle params = new Bundle();
				// With shareTypeQQ at 1, the link itself is used for title, targetUrl and summary;
				// the next lines write imgurl under "imageUrl" twice with the same value.
				if (shareTypeQQ != 5) {
					params.putString("title", url);
					params.putString("targetUrl", url);
					params.putString("summary", url);
				}
				params.putString("imageUrl", imgurl);
				String imageUrl = (shareTypeQQ == 5) ? "imageLocalUrl"
						: "imageUrl";
				params.putString(imageUrl, imgurl);
				params.putString("appName", mContext.getResources().getString(R.string.app_name));
				params.putInt("req_type", shareTypeQQ);
				params.putInt("cflag", mExtarFlag);
				doShareToQQ(params);
			}
		});
	}

	private void showPopWindow() {
		// The popup width is MATCH_PARENT, so it spans the screen along the bottom edge.
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private String buildTransaction(final String type) {
		// A null type yields the milliseconds alone; otherwise the type is prefixed, as in
		// "webpage" plus the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Compresses to PNG into memory; the quality value 100 has no effect for lossless PNG.
	 * Recycling after compress is possible because the bytes are already in output.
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
	 * The share call is posted to the main looper so that it runs on the UI thread; the null check
	 * guards against a failed createInstance.
	 */
	private void doShareToQzone(final Bundle params) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQzone(AboutActivity.this, params, qZoneShareListener);
				}
			}
		});

	}

	/**
	 * Reports each Qzone share outcome as a short toast, showing the raw response on success.
	 */
	IUiListener qZoneShareListener = new IUiListener() {

		@Override
		public void onCancel() {
			Toast.makeText(mContext, "cancel", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(mContext, response.toString(), Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Unlike Qzone, the QQ share call runs on a newly started thread.
	 */
	private void doShareToQQ(final Bundle params) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQQ(AboutActivity.this, params, qqShareListener);
			}
		}).start();

	}

	/**
	 * Reports each QQ share outcome as a short toast, showing the raw response on success.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(mContext, "cancele", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(mContext, response.toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}
}
