/*
 * Shows a year, month and day picker dialog seeded with today's date, and passes the chosen date
 * as a hyphen-joined string to the subclass's oncRight. Years run from 2000 to 2059 and months
 * from 01 to 12. monthRefresh and dayRefresh rebuild the day list to match the chosen month and,
 * for February, whether the chosen year is a leap year. The year, month and day fields hold the
 * current selection and are shared by the listeners, the refresh methods and the confirm handler.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日选择的dialog
 *
 */
public abstract class DialogTimeDate {
	private Context mcContext;
	private Dialog dialog;
	private PickerView year_pv,month_pv,day_pv;
	private TextView bu_reque,tv_titile,minute_tv,second_tv,ma_tv;
	private List<String> year_list ,month_list,day_list;
	private String year;
	private String month;
	private String day;
	/**
	 * Whether the currently selected year (initially today's) is a leap year. monthRefresh reads
	 * it to choose 28 or 29 days for February.
	 */
	private boolean isLeapYear;
	private int monthCount=13;
	private int dayCount=32;
	/**
	 * Set once the user picks a day. dayRefresh resets a day beyond the new month's length to
	 * "01", whether the user picked it or it is still today's.
	 */
	private boolean dayPicked=false;
	public DialogTimeDate(Context mContext){
		this.mcContext=mContext;
		initView(mContext);

	}
	private void initView(Context mContext){
		
		dialog = new Dialog(mContext, R.style.Dialog_theme);
		View view = LayoutInflater.from(mContext).inflate(R.layout.time_xml, null);
		Window mWindow = dialog.getWindow();
		WindowManager m = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
//         获取和当前屏幕的尺寸数值
		Display mDisplay = m.getDefaultDisplay();
		WindowManager.LayoutParams mParams = mWindow.getAttributes();
//         设置Dialog的宽度为当前手机屏幕宽度的 0.8倍
		mParams.width = (int)(mDisplay.getWidth() * 0.8);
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

				String data=year+"-"+month+"-"+day;
				Log.i("data", data);
				oncRight(data);
			}
		});
		tv_titile=(TextView) view.findViewById(R.id.tv_titile);
		minute_tv=(TextView) view.findViewById(R.id.minute_tv);
		second_tv=(TextView) view.findViewById(R.id.second_tv);
		ma_tv=(TextView) view.findViewById(R.id.ma_tv);
		ma_tv.setText("日");
		second_tv.setText("月");
		tv_titile.setText("日期选择");
		minute_tv.setText("年");
		year_pv = (PickerView) view.findViewById(R.id.minute_pv);
		month_pv = (PickerView) view.findViewById(R.id.second_pv);
		day_pv = (PickerView) view.findViewById(R.id.ma_pv);
		year_list = new ArrayList<String>();
		month_list = new ArrayList<String>();
		day_list = new ArrayList<String>();

		// Today's date is formatted as yyyy-MM-dd, so splitting on "-" yields year, month and day.
		// Month and day are zero-padded to match the list entries.
		String current_time= getCurrentTime();
		String DPtime[]=current_time.split("-");
		year=DPtime[0];
		month=DPtime[1];
		day=DPtime[2];
		// 当前年份是否为闰年
		int currentYear = Integer.parseInt(year);
		// Gregorian rule: 2024 and 2000 are leap years, while 2100 and 2023 are not.
		isLeapYear = (currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0);
		for (int i = 2000; i < 2060; i++)
		{  
			year_list.add(""+i);

		}
		for (int i = 1; i < monthCount; i++)
		{
			month_list.add(i < 10 ? "0" + i : i+"");
		}
		// Runs after month and isLeapYear are set, since it reads both to size the day list for
		// today's month.
		monthRefresh();
		year_pv.setData(year_list);
		month_pv.setData(month_list);
		day_pv.setData(day_list);
		year_pv.setmCurrentTime(year);
		month_pv.setmCurrentTime(month);
		day_pv.setmCurrentTime(day);
		year_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				int y = Integer.parseInt(text);

				if ((y % 4 == 0 && y % 100 != 0) || (y % 400 == 0))
				{
					isLeapYear = true;
				} else
				{
					isLeapYear = false;
				}
				// Only February's length depends on the year, so other months keep their day list.
				// The year is stored after the refresh, which reads only isLeapYear and month.
				if("02".equals(month))
				{

					monthRefresh(); //刷新日数据
				}
				year= text;

			}
		});
		month_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				month =text;
				monthRefresh();
			}
		});
		day_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				day= text;
				dayPicked=true;
			}
		});

	}
	/**
	 * Maps the month to its length and hands it to dayRefresh. For example, "04" gives 30, and
	 * "02" gives 29 in a leap year and 28 otherwise.
	 */
	private void monthRefresh()
	{
		int m = Integer.parseInt(month);
		if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 || m == 12)
		{
			dayRefresh(31);//显示31天

		} else
		{
			if (m == 2)
			{
				if (isLeapYear)
				{
					dayRefresh(29);
				} else
				{
					dayRefresh(28);

				}
			} else
			{
				dayRefresh(30);
			}

		}
		day_pv.invalidate();

	}

	/**
	 * Grows or shrinks the same day_list in place to nums entries, either by appending zero-padded
	 * labels or by removing from the end. For example, size 8 appends "09" and size 9 appends
	 * "10". It then gives the list back to the picker and moves the picker to the current day.
	 */
	private void dayRefresh(int nums)
	{
		while (day_list.size() != nums){
			if (day_list.size() < nums)
			{
				day_list.add(day_list.size()< 9 ? "0"+(day_list.size() + 1) : (day_list.size() + 1)+"");
			} else
			{
				day_list.remove(day_list.size() - 1);
			}
		}
		day_pv.setData(day_list);
		if(dayPicked || nums<Integer.parseInt(day)){
			// A day beyond the new month's length, e.g. "31" (picked, or today's) when switching
			// to a 30-day month, resets to "01".
			if(nums<Integer.parseInt(day)){
				day="01";

			}
			day_pv.setmCurrentTime(day);

		}
		day_pv.setmCurrentTime(day);
		day_pv.invalidate();
	}

	/***
	 * 获取当前的时间
	 */
	private String getCurrentTime(){
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);//获取年份
		int month = cal.get(Calendar.MONTH) + 1;//获取月份
		int day = cal.get(Calendar.DATE);//获取日

		// Calendar.MONTH counts from zero, hence the added one; month 3 and day 5 format as "03"
		// and "05".
		return year + "-" + timeFormat(month) + "-" + timeFormat(day);
	}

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
