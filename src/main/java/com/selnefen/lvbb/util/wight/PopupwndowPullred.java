/*
 * Full-screen translucent popup that shows an amount in the moneysize text, and tapping that text
 * closes it. The class is abstract but declares no abstract methods, so callers create it through
 * a subclass, even an empty anonymous one. setSize can be called before or after showing.
 */
package com.selnefen.lvbb.util.wight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnefen.lvbb.R;

public abstract class PopupwndowPullred extends PopupWindow {
	private View mMenuView;
	private TextView moneysize;
	private Context mContext;
	private Activity mActivity;

	public PopupwndowPullred(Activity activity, Context context) {
		super(activity);
		mActivity = activity;
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_pullred, null);
		moneysize = (TextView) mMenuView.findViewById(R.id.moneysize);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mMenuView);
		// Uses the whole display size in pixels, so the translucent background covers the screen.
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 半透明
		setBackgroundDrawable(dw);
		moneysize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
	
	/**
	 * 
	 * 设置显示的金额文本
	 */
	public void setSize(String texgtsize){
		// findViewById leaves this null only if the layout lacks that id; the call is then
		// ignored.
		if(moneysize!=null){
			moneysize.setText(texgtsize);
		}
		
	}
}
