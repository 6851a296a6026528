/*
 * Reads cached payment info from PayinfoInsurance as JSON and shows its caseSn and claimAmout
 * values. The back button opens IndexFragmentActivity and finishes.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.PayinfoInsurance;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 理赔支付成功（payStatus 9）：显示缓存的理赔案号和理赔金额
 */
public class PayCompleteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paycomplete);
		findViewById(R.id.llBack).setOnClickListener(this);
		String payinfo = new PayinfoInsurance(mContext).getPayinfoInsurance();
		// An empty cache leaves both labels with their layout text.
		if (!payinfo.equals("")) {
			try {
				// optString gives an empty string for a missing key, so a partial object still
				// shows; only unparseable text reaches the catch and leaves the labels unchanged.
				JSONObject obj = new JSONObject(payinfo);
				((TextView) findViewById(R.id.lblcaseSn)).setText(obj.optString("caseSn"));
				((TextView) findViewById(R.id.lblpaymoney)).setText(obj.optString("claimAmout"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		onfinish();
	}

	/**
	 * 返回首页，同其他理赔状态页
	 */
	@Override
	public void onfinish() {
		mContext.startActivity(new Intent(mContext, IndexFragmentActivity.class));
		finish();
	}
}
