/*
 * Full-screen popup over a translucent dark background that shows dialogbindpay_layout and waits
 * for the tv_set button. Tapping tv_set closes the popup and then calls the subclass's onOk.
 */
package com.selnefen.lvbb.util.wight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnefen.lvbb.R;

/**
 * 支付宝绑定弹框
 * 
 * 
 */
public abstract class PopupwndowBindpay extends PopupWindow {
	private View mMenuView;
	TextView tv_set;
	private Context mContext;
	private Activity mActivity;

	public PopupwndowBindpay(Activity activity, Context context) {
		super(activity);
		mActivity = activity;
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialogbindpay_layout, null);
		tv_set = (TextView) mMenuView.findViewById(R.id.tv_set);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mMenuView);
		// Sized to the whole display in pixels rather than wrapping, so the tinted background
		// covers the screen around the content.
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		// ARGB colour: alpha 0xb0 is 176 of 255, about 69% opaque black.
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 半透明
		setBackgroundDrawable(dw);
		tv_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss comes first, so the popup is already gone when onOk runs.
				dismiss();
				onOk();

			}
		});
	}

	/**
	 * 提供给调用完成的回调方法
	 */
	public abstract void onOk();

	/**
	 * 根据指定的资源id 返回指定的图片大小
	 * 
	 * @param bitmap
	 *            图片的当前设置背景的id
	 * @return 图片的宽高
	 */
	private int[] getBitmapSize(int bitmap) {
		Bitmap bitmapsize = BitmapFactory.decodeResource(
				mContext.getResources(), bitmap);
		int height = bitmapsize.getHeight();
		int width = bitmapsize.getWidth();
		int[] size = { width, height };
		return size;
	}
}
