/*
 * Shows an hour, minute and second picker dialog seeded with the current time, and passes the
 * chosen time as one colon-separated string to the subclass's oncRight. The constructor fills each
 * column's list, sets it on its picker and moves the picker to the current value. It then
 * registers listeners that overwrite the hour, minute and second fields as the user scrolls. The
 * confirm text dismisses the dialog and joins those three fields, so a column the user never
 * touched contributes its seeded current-time value.
 */
package com.selnefen.lvbb.util.wight;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.util.PickerView;
import com.selnefen.lvbb.util.Timedp;

import java.util.ArrayList;
import java.util.List;

/**
 * 时分秒选择的dialog
 *
 */
public abstract class DialogTime {
	private Context mcContext;
	private Dialog dialog;
	private String  data;
	private PickerView hour_pv,minute_pv,second_pv;
	TextView  bu_reque;
	List<String> hour_list ,minute_list,second_list;
	private String hour, minute,second;
	public DialogTime(Context mContext){
		this.mcContext=mContext;
		initView(mContext);

	}
	private void initView(Context mContext){
		
		dialog = new Dialog(mContext, R.style.Dialog_theme);
		View view = LayoutInflater.from(mContext).inflate(R.layout.time_xml, null);
		Window mWindow = dialog.getWindow();
		WindowManager m = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		//获取和当前屏幕的尺寸数值
		Display mDisplay = m.getDefaultDisplay();
		WindowManager.LayoutParams mParams = mWindow.getAttributes();
//         设置Dialog的宽度为当前手机屏幕宽度的 0.7倍
		mParams.width = (int)(mDisplay.getWidth() * 0.7);
		mWindow.setAttributes(mParams);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		bu_reque=(TextView) view.findViewById(R.id.bu_reque);
		bu_reque.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(dialog!=null){
					 dialog.dismiss();

				 }
				 // For example, hours "09", minutes "05" and seconds "30" give "09:05:30".
				 String data=hour+":"+minute+":"+second;
				Log.i("data", data);
				oncRight(data);
			}
		});
		// Hour, minute and second map onto the layout's minute_pv, second_pv and ma_pv views, in
		// that order.
		hour_pv = (PickerView) view.findViewById(R.id.minute_pv);
		minute_pv = (PickerView) view.findViewById(R.id.second_pv);
		second_pv = (PickerView) view.findViewById(R.id.ma_pv);
		hour_list = new ArrayList<String>();
		minute_list = new ArrayList<String>();
		second_list = new ArrayList<String>();

		String current_time= getCurrentTime();
		// The formatted time must split into at least three colon-separated parts, or indexing the
		// array throws.
		String DPtime[]=current_time.split(":");
		hour=DPtime[0];
		minute=DPtime[1];
		second=DPtime[2];
		// Hour 0 is listed as "0" while 1 to 9 are padded, so the list runs "0", "01" … "23".
		for (int i = 0; i < 24; i++)
		{   if(i==0){
			hour_list.add(""+i);}else{
			hour_list.add(timeFormat(i));}

		}
		for (int i = 0; i < 60; i++)
		{
			minute_list.add(timeFormat(i));
		}
		for (int i = 0; i < 60; i++)
		{
			second_list.add(timeFormat(i));
		}
		hour_pv.setData(hour_list);
		minute_pv.setData(minute_list);
		second_pv.setData(second_list);
		hour_pv.setmCurrentTime(hour);
		minute_pv.setmCurrentTime(minute);
		second_pv.setmCurrentTime(second);
		hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				hour=text;
			}
		});
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				minute=text;
			}
		});
		second_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				second=text;
			}
		});

	}

	/**
	 * Logs and stores the given string for getData, which returns null until this has been called.
	 * Nothing in this class calls it.
	 */
	public String reTurnData(String data){
		Log.i("time", data);
		this.data=data;
		return data;	
	}
	public String getData(){

		return data;
	}
	/***
	 * 获取当前的时间
	 */
	private String getCurrentTime(){
		long time = System.currentTimeMillis();
		return Timedp.unDPTime(time + "");
	}
	/**
	 * Pads values below ten with a leading zero: 7 gives "07" and 12 gives "12".
	 */
	private String timeFormat(int timeNum)
	{
		if (timeNum < 10)
		{
			return "0" + timeNum;
		} else
		{
			return timeNum +"";
		}
	}


	public void show(){
		if(dialog!=null){
			dialog.show();
			
		}
	}
	public abstract void oncRight(String data);


}
