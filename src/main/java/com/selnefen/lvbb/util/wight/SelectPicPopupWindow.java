/*
 * Shows a popup menu of five time ranges. For the chosen range it builds a start and an end string
 * in "yyyy-MM-dd HH:mm:ss" form, starts LvbbTrackByTimeActivity with them as the "startTime" and
 * "endTime" extras, and finishes the host activity. Four rows compute their range at once. The
 * fifth row opens a dialog where a date label and two "HH:mm" labels are edited through date and
 * time pickers, whose listeners keep the start time before the end time. The hour and minute
 * fields are seeded from the dialog's label text and are read and written by both time pickers,
 * and every click is also forwarded to the caller's listener.
 */
package com.selnefen.lvbb.util.wight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.LvbbTrackByTimeActivity;
import com.selnefen.lvbb.commons.DateTimeHelper;

/**
 * Acts as its own click listener for the five menu rows, so every row click runs through onClick
 * below.
 */
public class SelectPicPopupWindow extends PopupWindow implements OnClickListener{
	private View mMenuView;
	
	private Context mContext;
	
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	private LinearLayout ll5;
	
	//获取TextView对象
	private TextView lbltoday;
	private TextView lblyestoday;
	private TextView lblyeyestoday;
	private TextView lblonehourago;
	private TextView lblcustom;
	
	private Activity mActivity;
	
	/**
	 * Caller-supplied listener; onClick forwards every click to it after the row's own work, so it
	 * must not be null.
	 */
	private OnClickListener mItemsOnClick;
	
	/**
	 * Holds the last composed range, overwritten by each row click or by the custom dialog's OK
	 * button before it is put into the Intent.
	 */
	private String startTime;
	private String endTime;
	
	
	/**
	 * Set once when the popup is built and afterwards changed only by the date picker, so
	 * reopening the custom dialog shows the last date picked rather than a fresh one.
	 */
	private String dayDate=DateTimeHelper.getDate(DateTimeHelper.afterDay(0)); 
	
	//默认开始时间和结束时间
	private int mStartHour;
	private int mStartMinute;
	private int mEndHour;
	private int mEndMinute;
	
	private TextView lblday;
	private TextView lblstarttime;
	private TextView lblendtime;
	
	/**
	 * Inflates the layout and wires the rows; nothing is shown until the caller displays the
	 * popup.
	 */
	public SelectPicPopupWindow(Activity activity,Context context, OnClickListener itemsOnClick) {
	    super(context);
	    
	    mActivity=activity;
	    mContext=context;
	    mItemsOnClick=itemsOnClick;
	    
	    LayoutInflater inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mMenuView = inflater.inflate(R.layout.bottomdialog, null);
	    
	    ll1=(LinearLayout)mMenuView.findViewById(R.id.ll1);
	    ll2=(LinearLayout)mMenuView.findViewById(R.id.ll2);
	    ll3=(LinearLayout)mMenuView.findViewById(R.id.ll3);
	    ll4=(LinearLayout)mMenuView.findViewById(R.id.ll4);
	    ll5=(LinearLayout)mMenuView.findViewById(R.id.ll5);
	    
	    //获取TextView对象
	    lbltoday=(TextView)mMenuView.findViewById(R.id.lbltoday);
	    lblyestoday=(TextView)mMenuView.findViewById(R.id.lblyestoday);
	    lblyeyestoday=(TextView)mMenuView.findViewById(R.id.lblyeyestoday);
	    lblonehourago=(TextView)mMenuView.findViewById(R.id.lblonehourago);
	    
	    lblcustom=(TextView)mMenuView.findViewById(R.id.lblcustom);
	    
	    ll1.setOnClickListener(this);
	    ll2.setOnClickListener(this);
	    ll3.setOnClickListener(this);
	    ll4.setOnClickListener(this);
	    ll5.setOnClickListener(this);
	    
	    //取得屏幕的尺寸
	    activity.getWindowManager().getDefaultDisplay().getHeight();
	    // The popup is a third of the display width, e.g. a 1080 px display gives a 360 px popup,
	    // and its height follows the content.
	    int w=activity.getWindowManager().getDefaultDisplay().getWidth();
	    
	    //设置SelectPicPopupWindow的View
	    this.setContentView(mMenuView);
	    //设置SelectPicPopupWindow弹出窗体的宽
	    this.setWidth(w/3);
	    
	    //设置SelectPicPopupWindow弹出窗体的高
	    this.setHeight(LayoutParams.WRAP_CONTENT);
	    //设置SelectPicPopupWindow弹出窗体可点击
	    this.setFocusable(true);
	    //设置SelectPicPopupWindow弹出窗体动画效果
	    this.setAnimationStyle(R.style.mystyle);
	    //实例化一个ColorDrawable颜色为透明
	    ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
	    //设置SelectPicPopupWindow弹出窗体的背景
	    this.setBackgroundDrawable(dw);
	    //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外则退出
	    mMenuView.setOnTouchListener(new OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	
	    // The top of pop_layout is taken in mMenuView's own coordinates, so a finger lifted above
	    // it, outside the visible menu, closes the popup.
	    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
	    int y=(int) event.getY();
	    if(event.getAction()==MotionEvent.ACTION_UP){
	    if(y<height){
	    dismiss();
	    }
	    }           
	    // Returning true consumes every touch on the root view, including ACTION_DOWN, which is
	    // what lets the later ACTION_UP reach this listener.
	    return true;
	    }
	    });
	}
	
	@Override  
	public void onClick(View v) {  
	    // Each preset row highlights its label, builds the range, launches the track screen and
	    // dismisses the popup; the custom row instead leaves the launch to the dialog's OK button.
	    switch (v.getId()) {
	    case R.id.ll1:
	    	//获取系统当前的时间
			//今天
			lbltoday.setTextColor(mContext.getResources().getColor(R.color.a60cae2));
			
			// Offset 0 is passed to afterDay and the date is padded with fixed clock parts, so a
			// date D gives "D 00:00:00" to "D 23:59:00"; the next two rows use offsets -1 and -2
			// and start at 00:00:01.
			startTime=DateTimeHelper.getDate(DateTimeHelper.afterDay(0))+" "+"00:00:00";
			endTime=DateTimeHelper.getDate(DateTimeHelper.afterDay(0))+" "+"23:59:00";	
			
			// Launch failures are only printed; the popup is still dismissed afterwards and the
			// forward to mItemsOnClick still runs.
			try{
				//启动 
				Intent intent = new Intent(mContext,LvbbTrackByTimeActivity.class);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				
				mContext.startActivity(intent);	
				// Finishing the host after startActivity leaves the track screen in its place
				// instead of stacking it on top.
				mActivity.finish();
	    	}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
	    	
	    	dismiss();
	        break;
	        
	    case R.id.ll2:	     	
			startTime=DateTimeHelper.getDate(DateTimeHelper.afterDay(-1))+" "+"00:00:01";
			endTime=DateTimeHelper.getDate(DateTimeHelper.afterDay(-1))+" "+"23:59:00";
			
			try{
				//启动 
				Intent intent = new Intent(mContext,LvbbTrackByTimeActivity.class);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				
				mContext.startActivity(intent);	
				mActivity.finish();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
				
			lblyestoday.setTextColor(mContext.getResources().getColor(R.color.a60cae2));
	    	dismiss();	       
	        break;  
	    case R.id.ll3:
	    	startTime=DateTimeHelper.getDate(DateTimeHelper.afterDay(-2))+" "+"00:00:01";//前天
			endTime=DateTimeHelper.getDate(DateTimeHelper.afterDay(-2))+" "+"23:59:00";//前天				
			
			try{
				//启动 
				Intent intent = new Intent(mContext,LvbbTrackByTimeActivity.class);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				
				mContext.startActivity(intent);	
				mActivity.finish();				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}	    	
	    	lblyeyestoday.setTextColor(mContext.getResources().getColor(R.color.a60cae2));
	    	
	    	dismiss();
	        break;  
	    case R.id.ll4: 
			//一小时以前	
	    	lblonehourago.setTextColor(mContext.getResources().getColor(R.color.a60cae2));

			// The range is the hour up to now: 3,600,000 ms are subtracted from the current time,
			// so a current time of 14:20:05 gives a start of 13:20:05.
			startTime=DateTimeHelper.getFormatDate(System.currentTimeMillis()-1000*60*60, "yyyy-MM-dd HH:mm:ss");
			endTime=DateTimeHelper.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");						
    		
			try{
				//启动 
				Intent intent = new Intent(mContext,LvbbTrackByTimeActivity.class);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				
				mContext.startActivity(intent);	
				mActivity.finish();				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
    		
	    	dismiss();
	        break;  
	    case R.id.ll5: 
	    	
			//自定义
	    	lblcustom.setTextColor(mContext.getResources().getColor(R.color.a60cae2));
			
    		// showAlert runs before dismiss, and the dialog it opens stays up as its own window
    		// after the popup closes.
    		showAlert();
	    	dismiss();
	        break;  

	    default:  
	        break;  
	    }     
	    // Runs for every view id, including ids that fall to default, and only after the popup has
	    // been dismissed.
	    mItemsOnClick.onClick(v);
	}
	
	/**
	 * Builds the custom-range dialog; its labels are looked up again on every call, replacing the
	 * label fields the pickers write to.
	 */
	private void showAlert()
    {
    	final AlertDialog dlg=new AlertDialog.Builder(mContext).create();
    	// show() comes before setContentView so the dialog's window already exists; the timedialog
    	// layout then replaces its default content.
    	dlg.show();
    	
    	Window window=dlg.getWindow();
    	window.setGravity(Gravity.CENTER);
    	//设置窗口里的内容
    	window.setContentView(R.layout.timedialog);
    	//设置窗口的大小
    	WindowManager m=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE); 
    	Display d=m.getDefaultDisplay();//获取屏幕解析度
    	WindowManager.LayoutParams p=window.getAttributes();//获取对话框当前的参数值
    	// The dialog spans the full display height and 90% of its width, e.g. 1080 px becomes 972
    	// px.
    	p.height=d.getHeight();
    	p.width=(int)(d.getWidth()*0.9);
    	window.setAttributes(p);
		
		TextView lblcancel=(TextView)window.findViewById(R.id.lblcancel);
		TextView lblok=(TextView)window.findViewById(R.id.lblok);
		
		lblday=(TextView)window.findViewById(R.id.lblday);
	    lblstarttime=(TextView)window.findViewById(R.id.lblstarttime);
	    lblendtime=(TextView)window.findViewById(R.id.lblendtime);
		
		//设置默认日期
		lblday.setText(dayDate);
		//设置默认时间
		setStartTimeOfDay();
		// Both calls parse the layout's default label text into the hour and minute fields, so the
		// pickers open at those values and the ordering checks compare against them.
		setEndTimeOfDay();
		
		lblday.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dayTime();
			}
		});
				
		lblstarttime.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
		        // Opens a 24-hour picker preset to the current start; the chosen value goes
		        // through the ordering check in mStartTimeSetListener.
		        TimePickerDialog dialog = new TimePickerDialog(mContext, mStartTimeSetListener,mStartHour, mStartMinute,true);
		        dialog.show();
			}
		});
		
		lblendtime.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
		        TimePickerDialog dialog = new TimePickerDialog(mContext, mEndTimeSetListener,mEndHour, mEndMinute,true);
		        dialog.show();
			}
		});
		
		lblcancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});			
		
		lblok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// No further check runs here: the strings are built from whatever the three labels
				// show, e.g. day D with 08:05 and 09:30 gives "D 08:05:00" and "D 09:30:00".
				dlg.dismiss();
				//获取选择的时间 
				startTime=lblday.getText().toString().trim()+" "+lblstarttime.getText().toString().trim()+":00";
				
				endTime=lblday.getText().toString().trim()+" "+lblendtime.getText().toString().trim()+":00";
				
				try{
					//启动 
					Intent intent = new Intent(mContext,LvbbTrackByTimeActivity.class);
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					
					mContext.startActivity(intent);	
					mActivity.finish();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}	
			}
		});
    
    }//自定义时间
	
	// 日期控制的成员变量和方法
	private void dayTime() {	
		// The picker opens on the day held in dayDate, split into year, month and day by
		// DateTimeHelper.
		int year=DateTimeHelper.getYear(dayDate);
		int month=DateTimeHelper.getMonth(dayDate);
		int day=DateTimeHelper.getDayOfMonth(dayDate);
		
		DatePickerDialog dialog=new DatePickerDialog(mContext,mStartDateSetListener,year,month,day);
		dialog.show();
	}
	//事件监听
	private final DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        // DatePicker months are zero-based, so one is added before formatting, and the label
	        // and dayDate are updated together.
	        dayDate=DateTimeHelper.getDate(year,monthOfYear+1,dayOfMonth);
	        lblday.setText(dayDate);
	    }
	};
	
	// 时间控制的成员变量和方法
	private void setStartTimeOfDay() {
		String time=lblstarttime.getText().toString().trim();
		
		// Expects zero-padded "HH:mm" text, with characters 0-1 as the hour and 3-4 as the minute,
		// so "08:30" gives 8 and 30, while unpadded text such as "8:30" throws.
		mStartHour = Integer.parseInt(time.substring(0, 2));
        mStartMinute =Integer.parseInt(time.substring(3, 5));
        updateStartTimeDisplay();
    }
	//事件监听
    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	// Keeps start strictly before end: an equal or later minute in the same hour, or
            	// any later hour, is rejected with a short toast and leaves the values unchanged.
            	if(hourOfDay==mEndHour&&minute>=mEndMinute)
            	{
            		Toast.makeText(mContext,"开始时间要小于结束时间",Toast.LENGTH_SHORT).show();
            	}
            	else if(hourOfDay>mEndHour)
            	{
            		Toast.makeText(mContext,"开始时间要小于结束时间",Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
            		mStartHour = hourOfDay;
                    mStartMinute = minute;
                    updateStartTimeDisplay();
            	}
            }
    };
    //更新TextView显示
    private void updateStartTimeDisplay() {
    	
        // Pads single digits, so hour 7 and minute 5 display as "07:05", the form that
        // setStartTimeOfDay and the OK handler rely on.
        lblstarttime.setText(
            new StringBuilder().append(mStartHour < 10 ? "0" + mStartHour : mStartHour).append(":")
                    .append(mStartMinute < 10 ? "0" + mStartMinute : mStartMinute));
    }
    
    //end time-----------------------
    private void setEndTimeOfDay() {
		// Same parsing as the start label; it fills the end fields that the start picker's check
		// compares against.
		String time=lblendtime.getText().toString().trim();
		
		mEndHour = Integer.parseInt(time.substring(0, 2));
        mEndMinute =Integer.parseInt(time.substring(3, 5));
        updateEndTimeDisplay();
    }
	//事件监听
    private TimePickerDialog.OnTimeSetListener mEndTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	// Mirrors the start check: the end must be strictly later, so with a start of
            	// 08:30 an end of 08:30 or 07:59 is rejected with a toast and 08:31 is accepted.
            	if(hourOfDay==mStartHour&&minute<=mStartMinute)
            	{
            		Toast.makeText(mContext,"结束时间要大于开始时间",Toast.LENGTH_SHORT).show();
            	}
            	else if(hourOfDay<mStartHour)
            	{
            		Toast.makeText(mContext,"结束时间要大于开始时间",Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
            		mEndHour=hourOfDay;
            		mEndMinute=minute;
            		updateEndTimeDisplay();
            	}
            }
    };
    //更新TextView显示
    private void updateEndTimeDisplay() {
    	
        // Same zero-padding as the start label, so hour 23 and minute 0 display as "23:00".
        lblendtime.setText(
            new StringBuilder().append(mEndHour < 10 ? "0" + mEndHour : mEndHour).append(":")
            .append(mEndMinute < 10 ? "0" + mEndMinute : mEndMinute));
    }	
}
