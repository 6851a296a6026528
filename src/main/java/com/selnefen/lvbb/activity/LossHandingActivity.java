/*
 * Shows the loss-handling layout with a single back control. Both llBack and the hardware Back key
 * close the activity through goBack.
 */
package com.selnefen.lvbb.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selnefen.lvbb.R;

public class LossHandingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handingloss);
		
		llBack = (LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 返回
	 */
	private void goBack(){
		finish();
	}

	
	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After goBack requests finish, the key is still passed to the superclass.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
