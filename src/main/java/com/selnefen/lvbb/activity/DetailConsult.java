/*
 * Shows the answer text passed in as the "answer" extra in a scrolling, padded TextView under a
 * fixed title. Line breaks written as "<br/>" become real newlines; the back control simply
 * finishes the screen.
 */
package com.selnefen.lvbb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.util.DensityUtils;

/**
 * 自助咨询详情界面
 */
public class DetailConsult extends BaseActivity {
	private LinearLayout llBack;

	private TextView tv_center;

	private LinearLayout base_linearlayout;

	private String answer;

	private View contentView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baselayout);
		base_linearlayout = (LinearLayout) this.findViewById(R.id.base_linearlayout);

		llBack = (LinearLayout) findViewById(R.id.llBack);
		// 标题栏
		tv_center = (TextView) findViewById(R.id.tv_center);
		llBack.setOnClickListener(this);
		// This listener replaces the one set on the line above, so back calls finish directly.
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}

	private void init() {
		answer = rootBundle.getString("answer", "");
		tv_center.setText("自助咨询");
		TextView tv = new TextView(mContext);
		ScrollView sw = new ScrollView(mContext);
		int padd = DensityUtils.dip2px(mContext, 10);
		// The cast needs the container to sit inside a LinearLayout; the ScrollView is then given
		// this same params object.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) base_linearlayout.getLayoutParams();
		base_linearlayout.addView(sw);
		sw.setLayoutParams(params);
		tv.setPadding(padd, padd, padd, padd);
		// Only the exact form "<br/>" is converted; any other markup is shown as plain text.
		answer = answer.replace("<br/>", "\n");
		tv.setText(answer);
		sw.addView(tv);
	}

}
