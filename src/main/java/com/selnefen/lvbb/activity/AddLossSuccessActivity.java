/*
 * Shows the lost-report success screen and manages the report for UserStatic.DEVICE_ID. Each
 * onStart queries the report status on a background thread, and the result comes back as a Message
 * to myHandler on the main thread. The handler updates the claim button and the "losssuccess"
 * preferences. The cancel button runs the cancel request the same way, and a successful reply
 * opens a dialog whose close button clears those preferences and finishes the activity. Both
 * requests share myHandler and are told apart by the message's what code.
 */
package com.selnefen.lvbb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import org.json.JSONException;
import org.json.JSONObject;

//报失成功
public class AddLossSuccessActivity extends BaseActivity implements OnClickListener {
	private LinearLayout llback;
	private Button btndismissloss;
	private Button btnapplypay;
	/**
	 * Message codes for myHandler: the cancel-report reply and the status-query reply.
	 */
	private final int DISMISS_MISS_LVBB=1;
	private final int QUERY_MISS_LVBB=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losssuccess);
		
		this.init();
	}

	private void init() {
		llback=(LinearLayout)this.findViewById(R.id.llBack);
		llback.setOnClickListener(this);
		btndismissloss=(Button)this.findViewById(R.id.btndismissloss);
		btndismissloss.setOnClickListener(this);
		
		// No click listener yet; one is attached only when the status query returns isClaim 1.
		btnapplypay=(Button)this.findViewById(R.id.btnapplypay);
		
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the status is queried again each time the screen comes back
		// into view.
		initData();
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data="";
				try {
						// Network work stays off the main thread; a failure still sends a message,
						// with a null obj, so the handler always gets an answer.
						data =DataService.queryMissing("http://api.service.example:70/lvbb-api/missing/query?",UserStatic.DEVICE_ID );
					
					 //通过消息机制将查询到的数据传递到主线程（UI）
					Message msg=Message.obtain();
					msg.what=QUERY_MISS_LVBB;
					msg.obj=data;
					myHandler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					//如果数据传送失败的话
					 //通过消息机制通知主线程（UI）
					Message msg=Message.obtain();
					msg.what=QUERY_MISS_LVBB;
					msg.obj=null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Created on the main thread, so its messages are handled there and the result methods can
	 * update views and show toasts.
	 */
	private Handler myHandler=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case DISMISS_MISS_LVBB:
				//接收解除报失返回的消息
				String drvData=String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;
			case QUERY_MISS_LVBB:
				//查询lvbb报失状态
				String queryData=String.valueOf(msg.obj);
				handQueryDataDrvdata(queryData);
				break;
			}
		}
		
	};
	
	/**
	 * 监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true for every key, so no key event reaches the superclass; the back key
			// also finishes the screen.
			goBack();
		}

		return true;
	}
	
	private void goBack()
	{
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.llBack:
				this.goBack();
				break;
			case R.id.btnapplypay:
				this.goApplyPayActivity();
				break;
			case R.id.btndismissloss:
				this.dismissMiss();
				break;
		}
	}
	//进入申请理赔界面
	private void goApplyPayActivity()
	{
		// Opens ApplyPayActivity and finishes this screen.
		Intent intent=new Intent(mContext,ApplyPayActivity.class);
		mContext.startActivity(intent);	
		this.finish();
	}
	
	//解除报失
	private void dismissMiss()
	{
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String data="";
					try {
							// Same pattern as the status query, tagged DISMISS_MISS_LVBB so the
							// reply goes to handDrvdata.
							data =DataService.dismissMissing("http://api.service.example:70/lvbb-api/missing/cancle?", UserStatic.DEVICE_ID);
						
						 //通过消息机制将返回的数据传递到主线程（UI）
						Message msg=Message.obtain();
						msg.what=DISMISS_MISS_LVBB;
						msg.obj=data;
						myHandler.sendMessage(msg);
						
					} catch (Exception e) {
						e.printStackTrace();
						//如果数据传送失败的话
						 //通过消息机制通知主线程（UI）
						Message msg=Message.obtain();
						msg.what=DISMISS_MISS_LVBB;
						msg.obj=null;
						myHandler.sendMessage(msg);
					}
				}
			}).start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理接收解除报失返回的消息
	 * @param drvData 解除报失返回的json值
	 */
	protected void handDrvdata(String drvData) {
		// Both null and the "null" text produced for failed requests count as failure; status 0
		// means the report was cancelled. A reply that is not valid JSON or lacks "status" only
		// prints a stack trace.
		if(drvData!=null&&!drvData.equals("null"))
		{
			JSONObject obj;
			try {
				obj = new JSONObject(drvData);
				int code=obj.getInt("status");
				if(code==0)
				{
					Toast.makeText(mContext, "取消报失成功", Toast.LENGTH_SHORT).show();
					
					//显示对话框
					this.showAlert();
				}else{
					Toast.makeText(mContext, "解除报失失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(mContext, "解除报失失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 处理lvbb 查询报失状态的返回值
	 * @param queryData
	 */
	protected void handQueryDataDrvdata(String queryData) {
		if(queryData!=null&&!queryData.equals("null"))
		{
			try {
				JSONObject objData=new JSONObject(queryData);
				int codeData=objData.getInt("status");
				if(codeData==0)
				{
					// isClaim 1 turns the button red and makes it open the claim screen; any other
					// value puts the remaining days from result.days in its label and leaves it
					// without a listener.
					int isClaim=objData.getJSONObject("result").getInt("isClaim");
					if( isClaim==1)
					{
						this.btnapplypay.setText("申请理赔");
						btnapplypay.setBackgroundColor(mContext.getResources().getColor(R.color.red));
						this.btnapplypay.setOnClickListener(this);
					}else{
						this.btnapplypay.setText("申请理赔("+"剩余"+objData.getJSONObject("result").getString("days")+"天)");
					}
					
					int effective = objData.getJSONObject("result").getInt("effective");
					
					// effective -1 or 1 clears the "losssuccess" preferences; any other value
					// stores success="1" there.
					if(effective==-1|| effective==1)
					{
						//获取到sp
						SharedPreferences shareedPreferences=mContext.getSharedPreferences("losssuccess", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=shareedPreferences.edit();
						editor.clear();
						editor.commit();
					}else{
						SharedPreferences shareedPreferences=mContext.getSharedPreferences("losssuccess", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=shareedPreferences.edit();
						editor.putString("success", "1");
						editor.commit();
					}
				}else{
					Toast.makeText(mContext, "查询报失状态失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(mContext, "查询报失状态失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 显示解除报失成功对话框
	 */
	private void showAlert() {
		// The cancel reply can arrive after the screen has started closing; the dialog is skipped
		// then.
		if (isFinishing()) {
			return;
		}
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dismissdialog);
		WindowManager m = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数
		p.height = d.getHeight();
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		window.setAttributes(p);

		final Button btnclose = (Button) window.findViewById(R.id.btnclose);
		btnclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes everything stored under "losssuccess" before leaving the screen.
				dlg.cancel();
				
				//获取到sp
				SharedPreferences shareedPreferences=mContext.getSharedPreferences("losssuccess", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=shareedPreferences.edit();
				editor.clear();
				editor.commit();
				
				goBack();
			}
		});

	}
}
