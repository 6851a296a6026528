/*
 * Shows the title and content of a news item passed in the intent extras; the back key or the back
 * bar closes the screen.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;

/***
 * 信息详情
 */
public class NewsDetail  extends BaseActivity implements View.OnClickListener{
	private LinearLayout llBack;
	private TextView lbltitle;
	private TextView lblcontent;
	private String title;
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetail);
	     // With no extras, getExtras returns null and the lookup throws; the exception is caught
	     // and title and content stay null.
	     try {
			Intent intent=getIntent();
		    Bundle bundle =intent.getExtras();
		    title=bundle.getString("title");
		    content=bundle.getString("content");
			intent.putExtras(bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	   init();
	}
	private void init() {
		llBack=(LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		
		lbltitle=(TextView)findViewById(R.id.lbltitle);
		lblcontent=(TextView)findViewById(R.id.lblcontent);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The text is applied on every start, from fields read once in onCreate.
		initData();
	}
	private void initData() {
		lbltitle.setText(title);
		lblcontent.setText(content);
		
	}
	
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
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;		
		default:
			break;
		}
	}

}
