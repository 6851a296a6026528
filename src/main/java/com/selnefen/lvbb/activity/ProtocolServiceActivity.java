/*
 * Shows the protocol layout; llBack is the only view wired, and any click finishes the activity.
 */
package com.selnefen.lvbb.activity;

import android.os.Bundle;
import android.view.View;

import com.selnefen.lvbb.R;

/***
 * 服务协议
 */
public class ProtocolServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		findViewById(R.id.llBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
