/*
 * Shows the details of one wallet transaction. It inflates the detail layout into the shared base
 * layout, takes the record from the "bean" entry of rootBundle, and copies its fields into the
 * TextViews.
 */
package com.selnefen.lvbb.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.BeanMoneydetailed;

/****
 * 交易详情
 */
public class PayDetails extends BaseActivity{
	private LinearLayout base_linearlayout;
	private View contentView;
	private TextView tv_id;
	private TextView tv_type;
	private TextView tv_add;
	private TextView tv_payother;
	private TextView tv_time;
	private TextView tv_yu_e;
	private TextView tv_remark;
	private BeanMoneydetailed.detailedbean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baselayout);
		base_linearlayout=(LinearLayout)findViewById(R.id.base_linearlayout);
		contentView = LayoutInflater.from(this).inflate(R.layout.activity_paydetails, null);
		// The detail view fills the base container in both directions.
		base_linearlayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		init();
	}
	private void init() {
		// rootBundle is inherited from BaseActivity; the cast expects the serializable entry to be
		// a detailedbean.
		bean=(BeanMoneydetailed.detailedbean) rootBundle.getSerializable("bean");
		tv_id=(TextView)findViewById(R.id.tv_id);
		tv_type=(TextView)findViewById(R.id.tv_type);
		tv_add=(TextView)findViewById(R.id.tv_add);
		tv_payother=(TextView)findViewById(R.id.tv_payother);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_yu_e=(TextView)findViewById(R.id.tv_yu_e);
		tv_remark=(TextView)findViewById(R.id.tv_remark);
		initdata();
	}
	private void initdata(){
		// With no record, nothing is set and the views keep their layout text.
		if (bean!=null) {
			tv_id.setText(bean.getOrderNumber());
			tv_type.setText(bean.getDetail());
			// The amount and the balance get the yuan unit appended, so an amount of 25.5 shows as
			// "25.5元".
			tv_add.setText(bean.getAmount()+"元");
			// The payment channel is fixed text, not read from the record.
			tv_payother.setText("驴宝宝钱包");
			tv_time.setText(bean.getCreateTime());
			tv_yu_e.setText(bean.getBalance()+"元");
			tv_remark.setText(bean.getRemark());
		}
	}
}
