/*
 * Claim-application screen whose one action opens the user's claim page, chosen by
 * UserStatic.payStatus, and then closes itself; the back row and the back key just finish it.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.UserStatic;

//申请理赔界面
public class AddApplyPayActivity extends BaseActivity implements OnClickListener{
	private LinearLayout llBack;
	private TextView lblmypay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addapplypay);
		
		init();
	}

	private void init() {
		llBack=(LinearLayout)this.findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		lblmypay=(TextView)this.findViewById(R.id.lblmypay);
		lblmypay.setOnClickListener(this);
	}
	
	/**
	 * 监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键关闭当前界面
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The back key finishes the screen here and the event is still passed on to the
			// superclass.
			this.goBack();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.llBack:
				this.goBack();
				break;
			case R.id.lblmypay:
				this.goMypay();
				break;
		}
	}
	private void goMypay()
	{
		Intent intent = null;
		// Status 9 opens PayCompleteActivity, status 6 opens MyApplyPayInfoInsureActivity, and
		// every other value opens ApplyInfoActivity.
		switch(UserStatic.payStatus){
		case 9:intent =new Intent(mContext,PayCompleteActivity.class);break;
		case 6:intent =new Intent(mContext,MyApplyPayInfoInsureActivity.class);break;
		default: intent =new Intent(mContext,ApplyInfoActivity.class);break;
		}
		
		mContext.startActivity(intent);
		this.finish();
	}
	private void goBack()
	{
		this.finish();
	}

}
