/*
 * Full-screen translucent popup for dialog_money: ll_close dismisses it, while img_ling calls the
 * subclass's onOk without dismissing, so the subclass decides whether to close. Before sizing the
 * window, the constructor measures two drawables to set the height of the kongbai spacer.
 */
package com.selnefen.lvbb.util.wight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;

/**
 * 红包弹框
 * 
 * 
 */
public abstract class PopupwndowRedMoney extends PopupWindow {
	private View mMenuView;
	private Context mContext;
	private Activity mActivity;
	LinearLayout ll_close;
	ImageView img_bac;
	ImageView img_ling;
	TextView kongbai;
	RelativeLayout re_monetback;

	public PopupwndowRedMoney(Activity activity, Context context) {
		super(activity);
		mActivity = activity;
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_money, null);
		ll_close = (LinearLayout) mMenuView.findViewById(R.id.ll_close);
		img_bac = (ImageView) mMenuView.findViewById(R.id.img_bac);
		img_ling = (ImageView) mMenuView.findViewById(R.id.img_ling);
		kongbai = (TextView) mMenuView.findViewById(R.id.kongbai);
		re_monetback = (RelativeLayout) mMenuView.findViewById(R.id.re_monetback);
		int[] bigImage	=getBitmapSize(R.drawable.money_redback);
		int[] small=getBitmapSize(R.drawable.money_add);
		// Spacer height is five eighths of money_redback's height minus half of money_add's: for
		// heights 800 and 160 it is 800*5/8 - 160/2 = 500 - 80 = 420 px. Multiplying before
		// dividing leaves integer truncation to the last step.
		int martop = bigImage[1]*5/8 - (small[1]/2);
		RelativeLayout.LayoutParams params = new	RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Only the height is replaced; the width stays MATCH_PARENT.
		params.height=martop;
		kongbai.setLayoutParams(params);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mMenuView);
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 半透明
		setBackgroundDrawable(dw);
		ll_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		img_ling.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike ll_close, this leaves the popup open.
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
		// Decodes the whole bitmap only to read its size, returned as {width, height};
		// decodeResource scales for the screen density, so the values are device pixels.
		Bitmap bitmapsize = BitmapFactory.decodeResource(
				mContext.getResources(), bitmap);
		int height = bitmapsize.getHeight();
		int width = bitmapsize.getWidth();
		int[] size = { width, height };
		return size;
	}
}
