/*
 * Shows a two-button notice dialog at nine tenths of the display width, with a title, a message
 * and an edit field that can take the message's place. Subclasses supply oncLeft and oncRight, and
 * each button first dismisses the dialog and then calls its handler. The right button also calls
 * retur before oncRight, so oncRight can still read the edit field's trimmed text after dismissal.
 * setParams may be called after construction to change the texts before show.
 */
package com.selnefen.lvbb.util.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnefen.lvbb.R;

public abstract class DialogNotice {
	private Dialog dialog;
	TextView tbt_left, tbt_right,text_title,text_notice;
	EditText edtext_notice;

	public DialogNotice(Context mContext) {
		initView(mContext);
	}

	private void initView(Context mContext) {
		dialog = new Dialog(mContext,R.style.Dialog_theme);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_exit,
				null);
		dialog.setContentView(view);
		Window mWindow = dialog.getWindow();
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// 获取和当前屏幕的尺寸数值
		Display mDisplay = m.getDefaultDisplay();
		WindowManager.LayoutParams mParams = mWindow.getAttributes();
		// 设置Dialog的宽度为当前手机屏幕宽度的 0.9倍
		mParams.width = (int) (mDisplay.getWidth() * 0.9);
		mWindow.setAttributes(mParams);

		dialog.setCanceledOnTouchOutside(false);
		text_title=(TextView) view.findViewById(R.id.text_title);
		text_notice=(TextView) view.findViewById(R.id.text_notice);
		tbt_left = (TextView) view.findViewById(R.id.tbt_left);
		tbt_right = (TextView) view.findViewById(R.id.tbt_right);
		edtext_notice=(EditText)view.findViewById(R.id.edtext_notice);
		
		tbt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				oncLeft();
			}

		});
		tbt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				retur();
				oncRight();
			}
		});
		// Passing all nulls keeps the texts the layout defines. Because the hint is always set to
		// content, this call also clears the edit field's hint.
		setParams(null,null,null,null);

	}
	/**
	 * A null argument keeps that view's current text. The content argument sets both the message
	 * and the edit field's hint.
	 */
	public void setParams(String title,String content,String positiveContent,String negative){
		if(title==null){
			text_title.setText(text_title.getText().toString());
		}else{
			text_title.setText(title);
		}
		if(content==null){
			text_notice.setText(text_notice.getText().toString());//内容
			edtext_notice.setHint(content);//提示
		}else{
			text_notice.setText(content);
			edtext_notice.setHint(content);//提示
		}

		if(positiveContent==null){
			tbt_left.setText(tbt_left.getText().toString());
		}else{
			tbt_left.setText(positiveContent);
		}
		if(negative==null){
			tbt_right.setText(tbt_right.getText().toString());
		}else{
			tbt_right.setText(negative);
		}
		}
	public void show() {
			if (dialog != null) {
				dialog.show();

			}
		
	}
	 /**
	  * Swaps the message for the edit field; retur then returns its trimmed text, or an empty
	  * string when nothing was typed.
	  */
	 public void setEdite(){
		 edtext_notice.setSelected(true);
		 edtext_notice.setVisibility(View.VISIBLE);
		 text_notice.setVisibility(View.GONE);
	 }

	public abstract void oncLeft();

	public abstract void oncRight();
	public String retur(){
		return edtext_notice.getText().toString().trim();
	}
	public boolean isShow(){
		if(dialog!=null){
			return dialog.isShowing();
		}else {
			return false;
		}
	}
}
