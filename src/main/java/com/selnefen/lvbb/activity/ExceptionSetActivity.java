/*
 * Notification and vibration-sensitivity settings for the current device id, UserStatic.LVBB_ID.
 * Each of five switches has its own SharedPreferences file, named "notifyN" plus the id. Turning a
 * switch off writes a marker into its file. Switches 1, 3, 4 and 5 first ask in a DialogNotice and
 * snap back on if cancelled. Turning a switch on clears its file, and on creation every switch
 * whose file is empty is set on. The BarSelect level is saved per id on each selection and
 * reloaded in onStart. Leaving through goBack posts a message whose handler sends that level to
 * the device configuration service as a command code.
 */
package com.selnefen.lvbb.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.BarSelect;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.wight.DialogNotice;
import com.selnefen.lvbb.util.wight.SlideButton;

public class ExceptionSetActivity extends BaseActivity {
	/**
	 * 车辆异常状态的通知设置=手机停止震动提示=异常频率设置
	 * */

	private LinearLayout llBack;
	/**
	 * Chooses the sensitivity level; its selected text is the level number.
	 */
	private BarSelect barselect;
	/**
	 * Default 1 matches both the fallback in getShareSensize and the 3001 default code in
	 * switchSensitivity.
	 */
	private int cur = 1;
	// 异常状态响铃提示开关
	private SlideButton switch1;
	private SlideButton switch2;
	// 震动报警开关
	private SlideButton switch3;
	/**
	 * 拖车报警开关
	 * */
	private SlideButton switch4;
	/**
	 * 断电报警开关
	 * */
	private SlideButton switch5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		barselect = (BarSelect) findViewById(R.id.barselect);
		barselect.setOnSelectListener(new BarSelect.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// The text must be an integer, or parseInt throws; the level is saved at once on
				// every selection, not only on leaving.
				cur = Integer.parseInt(text);
				shareSensize(cur);
			}
		});
		llBack = (LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		switch2=(SlideButton)findViewById(R.id.switch_2); 
		switch3=(SlideButton)findViewById(R.id.switch_3);
		switch4=(SlideButton)findViewById(R.id.switch_4);
		switch5=(SlideButton)findViewById(R.id.switch_5);
		
		/**
		 * 开关的实现逻辑：用户手动关闭开关时，弹出dialog提示用户是否关闭，如确认关闭则在sharedpreference里面记录一条标记，
		 * 如取消则把开关复位为打开；用户打开开关时，删除该条记录。
		 * 记录以lvbbid为标志，展示页面的时候，把该账户下没有记录的开关全部显示为打开
		 * */
		
		switch1=(SlideButton)findViewById(R.id.switch_1);
		switch1.setOnCheckedChangeListener(new SlideButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
				// Turning off asks first: confirming records the off state, and cancelling
				// switches it back on without writing anything.
				if(isChecked==false){
					/**
					 * 弹出提示框是否决定真的关闭这个开关，如果关闭则把关闭状态写入shared记录
					 * 如果不关闭开关，则复位开关
					 * */
					    new DialogNotice(mContext){

							@Override
							public void setParams(String title, String content,
									String positiveContent, String negative) {
								// The arguments are ignored; this switch's dialog always shows
								// these fixed texts.
								super.setParams("确认要关闭响铃", "如果您禁止报警提示，您的车辆处于异常状态时，手机将接收不到声音提示", "取消", "确认");
							}

							@Override
							public void oncRight() {
								/**
								 * 点击确认，记录此时已经为关闭状态
								 * */
								ShredData("notify1");
							}

							@Override
							public void oncLeft() {
								/**
								 * 取消关闭开关，重新复位为true
								 * */
								switch1.setChecked(true);
								
							}
						
						}.show();
					
				}else{
					deletShared("notify1");
				}
				
			}
		});
		switch2.setOnCheckedChangeListener(new SlideButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
				// Unlike the other four switches, switch 2 records its off state immediately, with
				// no confirmation.
				if(isChecked==false){
					ShredData("notify2");
				} else{
					deletShared("notify2");
				}
				
			}
		});
		switch3.setOnCheckedChangeListener(new SlideButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
				if(isChecked==false){
					new DialogNotice(mContext){
						
						@Override
						public void setParams(String title, String content,
								String positiveContent, String negative) {
							super.setParams("确认震动报警提示", "如果您关闭震动报警提示，您的车辆异常震动时，手机将接收不到任何提示", "取消", "确认");
						}
						
						@Override
						public void oncRight() {
							ShredData("notify3");
						}
						
						@Override
						public void oncLeft() {
							switch3.setChecked(true);
						}
					}.show();
				}else{
					deletShared("notify3");
				}
			}
		});
		
		/**
		 * 车辆拖车报警提示
		 * */
		switch4.setOnCheckedChangeListener(new SlideButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
				if(isChecked==false){
					new DialogNotice(mContext){
						
						@Override
						public void setParams(String title, String content,
								String positiveContent, String negative) {
							super.setParams("确认拖车报警提示", "如果您关闭拖车报警提示，您的车辆异常被拖动时，手机将接收不到任何提示", "取消", "确认");
						}
						
						@Override
						public void oncRight() {
							ShredData("notify4");
						}
						
						@Override
						public void oncLeft() {
							switch4.setChecked(true);
						}
					}.show();
					
				}else{
					deletShared("notify4");
				}
				
			}
		});
		
		/**
		 * 断电报警提示
		 * */
		switch5.setOnCheckedChangeListener(new SlideButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
				if(isChecked==false){
					new DialogNotice(mContext){
						
						@Override
						public void setParams(String title, String content,
								String positiveContent, String negative) {
							super.setParams("确认断电报警提示", "如果您关闭震动报警提示，您的车辆异常断电时，手机将接收不到任何提示", "取消", "确认");
						}
						
						@Override
						public void oncRight() {
							ShredData("notify5");
						}
						
						@Override
						public void oncLeft() {
							switch5.setChecked(true);
						}
					}.show();
				}else{
					deletShared("notify5");
				}
			}
		});
		
		
		/**
		 * 取值出来，如果获取数据为空，说明从来没有关闭过开关，所以显示开关为true；
		 * 如果有记录，则说明用户关闭过开关，开关保持关闭
		 * */
		String data=getShareddatas("notify1");
		// An empty string is getShareddatas' default, meaning no off marker exists; switches with
		// a marker are left as the layout sets them.
		if(data.length()<=0){
			switch1.setChecked(true);
		}
		
		String data2=getShareddatas("notify2");
		if(data2.length()<=0){
			switch2.setChecked(true);
		}
		
		String data3=getShareddatas("notify3");
		if(data3.length()<=0){
			switch3.setChecked(true);
		}
		
		String data4=getShareddatas("notify4");
		if(data4.length()<=0){
			switch4.setChecked(true);
		}
		
		String data5=getShareddatas("notify5");
		if(data5.length()<=0){
			switch5.setChecked(true);
		}
		
	}
	/**
	 *数据获取和存储 
	 * */
	private String getShareddatas(String ShreadName){
		// Each switch uses its own file, e.g. "notify1" with id 123 reads file "notify1123", key
		// "notify".
		SharedPreferences shreadPreferences = mContext.getSharedPreferences(ShreadName+UserStatic.LVBB_ID, mContext.MODE_PRIVATE);
		return shreadPreferences.getString("notify", "");
	}
	
	private void ShredData(String ShreadName) {
		
		 SharedPreferences shareedPreferences = mContext.getSharedPreferences(ShreadName+UserStatic.LVBB_ID, mContext.MODE_PRIVATE);  
		 SharedPreferences.Editor editor = shareedPreferences.edit();
		 /**
		  * 记录开关已关闭
		  * */
		 editor.putString("notify","5");
         // commit writes synchronously, so a later read on this screen sees the marker.
         editor.commit();
	}
	/**
	 * 如果用户设置为true,则在数据记录中删除该条记录
	 * */
	private void deletShared(String ShreadName){
		 SharedPreferences shareedPreferences = mContext.getSharedPreferences(ShreadName+UserStatic.LVBB_ID, mContext.MODE_PRIVATE);  
		 SharedPreferences.Editor editor = shareedPreferences.edit();
		 // Clearing the whole file makes getShareddatas return the empty default again, so the
		 // switch shows on next time.
		 editor.clear();
		 editor.commit();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloaded on each start so the bar shows the last saved level for the current id.
		cur = getShareSensize();
		if (barselect != null) {
			barselect.setCour(cur);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			goBack();
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// The message is handled after finish returns, so the configuration request is still sent
		// as the screen closes.
		handler.sendEmptyMessage(1);
		finish();

	}

	private void shareSensize(int cur) {
		SharedPreferences shareedPreferences = mContext
				.getSharedPreferences("sensize" + UserStatic.LVBB_ID,
						mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = shareedPreferences.edit();
		editor.putInt("sensize", cur);
		editor.commit();
	}

	private int getShareSensize() {
		SharedPreferences shreadPreferences = mContext
				.getSharedPreferences("sensize" + UserStatic.LVBB_ID,
						mContext.MODE_PRIVATE);
		// Falls back to level 1 when nothing has been saved for this id.
		return shreadPreferences.getInt("sensize", 1);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getSize();
				break;
			}
		};
	};

	/**
	 * 设置震动灵敏度
	 */
	private void getSize() {
		// The first entry is the endpoint, and each later entry joins a parameter name and value
		// with a comma, e.g. level 2 gives "cmd,3002".
		String[] params = new String[] {
				"http://api.service.example:70/lvbb-api/device/setConfig?",
				"lvbb_id" + "," + UserStatic.LVBB_ID,
				"cmd" + ","
						+ switchSensitivity(cur) };
		GetDataByPostTask dataTask = new GetDataByPostTask(
				new Callback<Pair<String, String>>() {
					// The server's reply is ignored; nothing on screen depends on the request
					// succeeding.
					@Override
					public void onFinish(Pair<String, String> t) {
					}

				}, mContext);
		dataTask.execute(params);

	}

	/**
	 * 设置灵敏度
	 */
	private int switchSensitivity(int num) {
		// Maps levels 0 to 4 onto codes 3000 to 3004; any other level, e.g. 7, keeps the default
		// 3001.
		int retsen = 3001;
		switch (num) {
		case 0:
			retsen = 3000;
			break;
		case 1:
			retsen = 3001;
			break;
		case 2:
			retsen = 3002;
			break;
		case 3:
			retsen = 3003;
			break;
		case 4:
			retsen = 3004;
			break;

		}
		return retsen;
	}
	
	
}
