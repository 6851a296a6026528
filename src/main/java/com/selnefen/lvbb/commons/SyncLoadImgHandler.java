/*
 * Loads an image from the network on a worker thread and shows it in an ImageView on the thread
 * that built the object. run fetches the bitmap and posts it to mHandler, or posts a default-image
 * request when nothing comes back, and handleMessage then sets the view. With the tag check on, a
 * bitmap is dropped when the view's tag no longer matches the stored position.
 */
package com.selnefen.lvbb.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

public class SyncLoadImgHandler implements Runnable {
	private final String mTag = "SyncLoadImgHandler";

	private ImageView mImg;
	private String mUri;
	private Context mContext;
	/**
	 * Both message codes are constant final fields, which lets the switch in handleMessage use
	 * them as case labels.
	 */
	private final int mImgFromNet = 10;
	private final int mImgFromLocal = 11;
	private int mDefault;
	private int id;
	/**
	 * Defaults to 2, the value the four-argument constructor passes on.
	 */
	private int mImgType = 2;
	private boolean mWithTag = false;
	private int mPosition;

	public SyncLoadImgHandler(Context ctx, ImageView img, String url, int default_img, int imgType) {
		this.mContext = ctx;
		this.mImg = img;
		this.mUri = url;
		this.mDefault = default_img;
		this.mImgType = imgType;
	}

	public SyncLoadImgHandler(Context ctx, ImageView img, String url, int default_img, int imgType, boolean withTag) {
		this.mContext = ctx;
		this.mImg = img;
		this.mUri = url;
		this.mDefault = default_img;
		this.mImgType = imgType;
		this.mWithTag = withTag;
	}

	public SyncLoadImgHandler(Context ctx, ImageView img, String url, int default_img, int imgType, boolean withTag,
							  int mPosition) {
		this.mContext = ctx;
		this.mImg = img;
		this.mUri = url;
		this.mDefault = default_img;
		this.mImgType = imgType;
		this.mWithTag = withTag;
		this.mPosition = mPosition;
	}

	public SyncLoadImgHandler(Context ctx, ImageView img, String url, int default_img) {
		this(ctx, img, url, default_img, 2);
	}

	@Override
	public void run() {
		// A null view skips all work, so no message is ever posted.
		if (mImg != null) {
			try {
				String.valueOf(mImg.getTag());// 获取imgview唯一标识
				Log.d(mTag, "will download img:" + mUri);// 文件下载，调用从网络加载图片方法
				Bitmap bitmap = ImgLoader.LoadImageFromNetwork(mContext, this.mUri, mImgType);
				// 下载返回值，判断是否下载成功
				if (bitmap != null) {
					Message msg = Message.obtain();
					msg.what = mImgFromNet;
					msg.obj = bitmap;
					mHandler.sendMessage(msg);
				} else {
					// 下载失败，设置默认值
					setDefaultImg();
				}
			} catch (Exception e) {
				Log.e(mTag, "" + e);
			} catch (Throwable e) {
				Log.e(mTag, "" + e);
			}
		}
	}

	/**
	 * 设置imgview默认值
	 */
	private void setDefaultImg() {
		try {
			Message msg = new Message();
			msg.what = mImgFromLocal;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.e(mTag, "" + e);
		} catch (Throwable e) {
			Log.e(mTag, "" + e);
		}
	}

	/**
	 * Created by the no-argument constructor during field setup, so it is tied to the looper of
	 * the constructing thread; build the object on the UI thread so the view is touched there.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case mImgFromNet:
						// 列表复用时，标记与位置不符则不设置图片
						if (mWithTag) {
							// A tag that is not an integer string throws here; the catch logs it
							// and the image stays unset. Example: tag 3 with position 5 returns
							// without setting the bitmap.
							int tag = Integer.parseInt(String.valueOf(mImg.getTag()));
							if (tag != mPosition) {
								return;
							}
						}
						Bitmap bitmap = (Bitmap) msg.obj;
						mImg.setImageBitmap(bitmap);
						break;
					case mImgFromLocal:
						mImg.setImageResource(mDefault);
						break;
				}
				removeMessages(msg.what);
			} catch (Exception e) {
				Log.e(mTag, "" + e);
			} catch (Throwable e) {
				Log.e(mTag, "" + e);
			}
		}

	};
}
