/*
 * Shows one picture, downloaded from the "bigImgUrl" extra, with a caption from "name", and closes
 * when tapped. A worker thread opens the URL, decodes the stream into mBitmap and posts GET_BITMAP
 * to myHandler. On the main thread the handler either shows the image with PhotoViewAttacher
 * gestures or, when the download or decoding failed, shows a not-found toast. With no URL the
 * toast appears at once and the screen closes two seconds later. onDestroy recycles the bitmap.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.wight.pic.PhotoViewAttacher;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 车辆图片详情
 */
public class PicActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llBack ,lltop;
	private ImageView image;
	private RelativeLayout rltop;
	private TextView lblname;
	
	private PhotoViewAttacher mAttacher;
	private String bigImgUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic);
		lltop=(LinearLayout)findViewById(R.id.lltop);
		lltop.setOnClickListener(this);
		llBack=(LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		lblname=(TextView)findViewById(R.id.lblname);
		
		image=(ImageView)findViewById(R.id.image);
		image.setOnClickListener(this);
		rltop=(RelativeLayout)findViewById(R.id.rltop);
		// The top bar is hidden on this screen.
		rltop.setVisibility(View.GONE);
		
		Intent intent=getIntent();
		try {
			lblname.setText(intent.getStringExtra("name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bigImgUrl=intent.getStringExtra("bigImgUrl");
		// A null or empty URL takes the not-found branch.
		if(bigImgUrl!=null&&!bigImgUrl.equals("")){				
				new Thread(new Runnable() {
					@Override
					public void run() {
						URL  url;
						try {
							url = new URL(bigImgUrl);
							HttpURLConnection conn=(HttpURLConnection) url.openConnection();
							conn.setDoInput(true);
							conn.connect();				
							InputStream inputStream=conn.getInputStream();
							// decodeStream returns null for data it cannot decode, and the handler
							// then reports the picture as not found.
							mBitmap=BitmapFactory.decodeStream(inputStream);							
							Message msg=new Message();
							msg.what=GET_BITMAP;
							myHandler.sendMessage(msg);
						} catch (MalformedURLException e) {
							e.printStackTrace();
							// No picture: the handler finds mBitmap null and says so.
							myHandler.sendEmptyMessage(GET_BITMAP);
						} catch (IOException e) {
							// I/O failures also send the message with mBitmap unset, so the toast
							// appears.
							myHandler.sendEmptyMessage(GET_BITMAP);
						}
						
					}
				}).start();
			}else {
				ActivityHelper.ShowByStr(mContext, "未找到该车辆图片");
				new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							// Closes the screen two seconds after the not-found toast; finish is
							// called from this worker thread.
							Thread.sleep(2000);
							finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}).start();
				
			}
	}
	private final int GET_BITMAP = 1;
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_BITMAP:
				// mBitmap was assigned on the worker thread before the message was sent.
				if (mBitmap!=null) {
					image.setImageBitmap(mBitmap);
					// The attacher adds zoom gestures to the image; a single tap on the photo
					// closes the screen.
					mAttacher =new PhotoViewAttacher(image);
					mAttacher.update();
					mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {					
					@Override
					public void onPhotoTap(View view, float x, float y) {	
						PicActivity.this.finish();
					}
				});

				}else {
					ActivityHelper.ShowByStr(mContext, "未找到该车辆图片");
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap's pixel memory; the null check covers a failed or skipped download.
		if (mBitmap!=null) {
			 mBitmap.recycle();
	         mBitmap = null;
		}
	}
	private Bitmap mBitmap;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void goBack() {
		finish();
	}
	@Override
	public void onClick(View v) {
		// The back bar, the top bar and the image itself all just close the screen.
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;		
		case R.id.lltop:
			finish();
			break;	
		case R.id.image:
			finish();
			break;	
		default:
			break;
		}
	}
}
