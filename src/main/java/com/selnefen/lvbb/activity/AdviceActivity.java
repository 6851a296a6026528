/*
 * Sends the user's feedback text to the suggestion endpoint. send checks that the text and the
 * stored user info are non-empty, reads the user id and posts on a background thread. The reply
 * comes back through myHandler on the main thread to handDrvdata, which returns to AboutActivity
 * on success.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.util.DataService;

import org.json.JSONException;
import org.json.JSONObject;

//意见反馈
public class AdviceActivity extends BaseActivity implements OnClickListener{
	private LinearLayout llBack;
	private TextView lblsend;
	private EditText edtadvice;
	private String user_id;
	/**
	 * Written by send on the main thread and read by the request thread, which starts only after
	 * it is set.
	 */
	private String suggestion="";
	private final int GET_DRV_DATA=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice);
		
		llBack=(LinearLayout)this.findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		lblsend=(TextView)this.findViewById(R.id.lblsend);
		lblsend.setOnClickListener(this);
		edtadvice=(EditText)this.findViewById(R.id.edtadvice);
	}

	/**
	 * 监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键回到关于界面
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.goBack();
		}

		// goBack has already started AboutActivity and finished; the event is still passed to the
		// superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack()
	{
		// Leaving goes to AboutActivity, not back to whatever screen opened this one.
		Intent intent = new Intent(mContext,AboutActivity.class);
		mContext.startActivity(intent);
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.llBack:
				this.goBack();
				break;
			case R.id.lblsend:
				this.send();
				break;
		}
	}
	
	/**
	 * 发送 
	 */
	private void send()
	{
		// Text of only spaces trims to empty and is rejected like empty text.
		suggestion=edtadvice.getText().toString().trim();
		if(suggestion.equals(""))
		{
			Toast.makeText(mContext, "请输入您的意见", Toast.LENGTH_SHORT).show();
		}else{
			
			UserInfo info=new UserInfo(mContext);
			String userInfo=info.getUserInfo();
			if(userInfo.equals(""))
			{
				Toast.makeText(mContext, "用户ID不能为空", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// If the stored info is not JSON or has no "id", the exception is printed and
					// the request still goes out with user_id unchanged, null on first use.
					user_id=new JSONObject(userInfo).getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						String data="";
						try {
								data =DataService.suggestion("http://api.service.example:70/lvbb-api/suggestion?", user_id, suggestion );
							
							 //通过消息机制将返回的数据传递到主线程（UI）
							Message msg=Message.obtain();
							msg.what=GET_DRV_DATA;
							msg.obj=data;
							myHandler.sendMessage(msg);
							
						} catch (Exception e) {
							e.printStackTrace();
							//如果数据传送失败的话
							 //通过消息机制通知主线程（UI）
							Message msg=Message.obtain();
							msg.what=GET_DRV_DATA;
							msg.obj=null;
							myHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 主线程消息处理
	 */
	private Handler myHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				//处理意见反馈返回信息
				case GET_DRV_DATA:
					//接收到返回的信息
					String drvData=String.valueOf(msg.obj);
					handDrvdata(drvData);
					break;
			}
		}
	};
	
	/**
	 * 处理接收到的意见反馈返回信息
	 * @param drvData 
	 */
	protected void handDrvdata(String drvData) {
		//返回内容为空或纯数字时视为异常
		if(TextUtils.isDigitsOnly(drvData))
		{
			// isDigitsOnly is also true for an empty string, so an empty reply gets this toast.
			Toast.makeText(mContext, "提交数据异常", Toast.LENGTH_SHORT).show();
		}else{
			JSONObject obj;
			try {
				// The "null" text from a failed request is not digits, so it reaches this parse
				// and throws JSONException, which only prints a stack trace.
				obj = new JSONObject(drvData);
				int code=obj.getInt("status");
				
				// Success shows a toast and leaves through goBack; other status codes keep the
				// screen and its text for another try.
				if(code==0)
				{
					Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
					goBack();
				}else{
					Toast.makeText(mContext, "提交失敗，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
