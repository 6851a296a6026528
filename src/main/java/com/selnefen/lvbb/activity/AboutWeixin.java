/*
 * Shows a page about following the WeChat account. It inflates about_weix into the shared base
 * layout, sets the header title and shows a search icon on the right. Tapping tv_goweixin launches
 * the WeChat app through the IWXAPI handle, and the back row finishes the screen.
 */
package com.selnefen.lvbb.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信
 */
public class AboutWeixin extends BaseActivity {
	private LinearLayout llBack;
	private LinearLayout llmessage;
	private ImageView image_right;
	private TextView tv_center;

	private LinearLayout base_linearlayout;
	private View contentView;
	private IWXAPI api;
	private TextView tv_goweixin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baselayout);
		// The handle is used only to open the WeChat app; no registration is done here.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		base_linearlayout = (LinearLayout) findViewById(R.id.base_linearlayout);
		contentView = LayoutInflater.from(this).inflate(R.layout.about_weix, null);
		base_linearlayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		llBack = (LinearLayout) findViewById(R.id.llBack);

		llmessage = (LinearLayout) findViewById(R.id.llmessage);
		// onClick below reacts only to llBack, so taps on this row do nothing.
		llmessage.setOnClickListener(this);
		image_right = (ImageView) findViewById(R.id.image_right);
		image_right.setImageResource(R.drawable.search_bule);
		image_right.setVisibility(View.VISIBLE);
		tv_center = (TextView) findViewById(R.id.tv_center);
		llBack.setOnClickListener(this);
		tv_center.setText("关注微信");
		init();
	}

	private void init() {
		tv_goweixin = (TextView) findViewById(R.id.tv_goweixin);
		// Opens the WeChat app directly; the page is not finished.
		tv_goweixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				api.openWXApp();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.llBack) {
			finish();
		}
	}
}
