/*
 * Shows three guide pages in a ViewPager. The button on the last page records in shared
 * preferences that the guide was seen. It then opens IndexFragmentActivity with from set to
 * SplashActivity and closes itself.
 */
package com.selnefen.lvbb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.adapter.SlideImageAdapter;

import java.util.ArrayList;

/***
 * 引导页：三页图片，最后一页的按钮进入首页
 */
public class GuideActivity extends BaseActivity {
	private ArrayList<View> mViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		for (int id : new int[] { R.layout.one, R.layout.two, R.layout.three }) {
			mViews.add(getLayoutInflater().inflate(id, null));
		}
		// Index 2 is the third page inflated above; only its start_btn is wired, with this
		// activity as listener.
		mViews.get(2).findViewById(R.id.start_btn).setOnClickListener(this);
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new SlideImageAdapter(this, mViews));
	}

	/**
	 * 记下引导已看过，然后同SplashActivity无用户时一样进入首页
	 */
	@Override
	public void onClick(View v) {
		// commit writes synchronously, so the flag is stored before the next screen starts.
		getSharedPreferences("guideactivity", Context.MODE_PRIVATE).edit()
				.putString("success", "success").commit();
		Intent intent = new Intent(mContext, IndexFragmentActivity.class);
		intent.putExtra("from", "SplashActivity");
		mContext.startActivity(intent);
		finish();
	}
}
