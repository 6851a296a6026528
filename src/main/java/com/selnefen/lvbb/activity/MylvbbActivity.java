/*
 * Shows one vehicle's details and its driving figures on a single screen. onCreate first fills the
 * vehicle labels from a locally cached JSON record, then starts a background thread that fetches
 * the vehicle list for UserStatic.phone. Every onStart starts two more threads, one for today's
 * mileage and time and one for the running totals. Each thread posts its reply text, or null when
 * the call throws, to myHandler under its own what code, and the handler passes it on the main
 * thread to the matching hand method. The vehicle reply refreshes the cache, the labels and
 * vehicleId, which onClick passes to ImageShow; both trip replies also copy their figures into
 * UserStatic.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.LvbbInfo;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.GetDataByPostTask;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MylvbbActivity extends BaseActivity implements View.OnClickListener

{
	private LinearLayout llBack;//返回按钮
	/**
	 * The three what codes keep the three replies apart in myHandler, so they must stay distinct.
	 */
	private final int GET_DRVDATA = 1;
	private final int GET_DRVTOTALDATA = 2;
	private final int tripDATA = 3;
	private TextView lblplateNumber , lblvehicleSn, lblvehicleEngineSn, lblvehicleBrand, lblvehicleColor, lblvehicleType,tv_lvbbid ;
	private LinearLayout ll_other;
	private String lvbbId;
	/**
	 * Starts as "" so onClick sends an empty vehicleId, and imageurl does nothing, until a record
	 * with an "id" has been parsed.
	 */
	private String vehicleId = "";
	/*驾驶数据*/
	private TextView lblTotalTime;
	private TextView lblTotalMile, lblTotalday;
	private TextView lblMile;
	private TextView lblTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylvbb);
		// init must bind every view before iniData runs, because iniData writes the cached record
		// into those labels at once.
		init();
	}

	private void init()
	{
	    llBack = (LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		lblplateNumber = (TextView)findViewById(R.id.lblplateNumber);
		lblvehicleSn = (TextView)findViewById(R.id.lblvehicleSn);
		lblvehicleEngineSn = (TextView)findViewById(R.id.lblvehicleEngineSn);
		lblvehicleBrand = (TextView)findViewById(R.id.lblvehicleBrand);
		lblvehicleColor = (TextView)findViewById(R.id.lblvehicleColor);
		lblvehicleType = (TextView)findViewById(R.id.lblvehicleType);
		tv_lvbbid = (TextView)findViewById(R.id.tv_lvbbid);
		ll_other = (LinearLayout)findViewById(R.id.ll_other);
		ll_other.setOnClickListener(this);
		lblTotalTime = (TextView)findViewById(R.id.lblTotalTime);
		lblTotalMile = (TextView)findViewById(R.id.lblTotalMile);
		lblTotalday = (TextView)findViewById(R.id.lblTotalday);
		lblMile = (TextView)findViewById(R.id.lblMile);
		lblTime = (TextView)findViewById(R.id.lblTime);
		iniData();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// The trip figures are fetched again each time the screen becomes visible, while the
		// vehicle record is loaded only once, in onCreate.
		initTripData();//初始化获取当前驾驶数据
	}
	private void iniData()
	{
		LvbbInfo bll = new LvbbInfo(mContext);
		String 	lvbbinfo = bll.getLvbbInfo();
		// An empty string means nothing is cached yet; equals is called on the result, so
		// getLvbbInfo must not return null.
		if(!lvbbinfo.equals(""))
		{
			try
			{
				// A malformed cache is caught below, and any labels set before the failing key
				// keep their values.
				JSONObject objResult = new JSONObject(lvbbinfo);
				if(!objResult.isNull("plateNumber"))
				{
					lblplateNumber.setText(objResult.getString("plateNumber"));
				}
				if(!objResult.isNull("vehicleSn"))
				{

					lblvehicleSn.setText(objResult.getString("vehicleSn"));
				}
				if(!objResult.isNull("vehicleEngineSn"))
				{

					lblvehicleEngineSn.setText(objResult.getString("vehicleEngineSn"));
				}
				if(!objResult.isNull("vehicleSn"))
				{

					lblvehicleSn.setText(objResult.getString("vehicleSn"));
				}
				if(!objResult.isNull("vehicleEngineSn"))
				{

					lblvehicleEngineSn.setText(objResult.getString("vehicleEngineSn"));
				}
				if(!objResult.isNull("vehicleBrand"))
				{
					lblvehicleBrand.setText(objResult.getString("vehicleBrand"));
				}
				if(!objResult.isNull("vehicleColor"))
				{
					lblvehicleColor.setText(objResult.getString("vehicleColor"));
				}
				if(!objResult.isNull("vehicleType"))
				{
					lblvehicleType.setText(objResult.getString("vehicleType"));
				}
				if(!objResult.isNull("lvbbId"))
				{
					lvbbId = objResult.getString("lvbbId");
				}
				if(!objResult.isNull("id"))
				{
					vehicleId = objResult.getString("id");
				}
				// Runs even without an "lvbbId" key, so the label then shows whatever lvbbId
				// already holds.
				tv_lvbbid.setText(lvbbId);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		// The network call runs off the main thread, and the views are only touched after
		// myHandler brings the reply back to that thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String data = DataService.vehicle("http://api.service.example:70/lvbb-api/vehicle?", UserStatic.phone);

					Message msg = Message.obtain();
					msg.what = GET_DRVDATA;
					msg.obj = data;
					myHandler.sendMessage(msg);
				}
				catch (Exception e)
				{
					// Any failure still posts a message, with a null obj, so the handler runs and
					// the user sees a toast.
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = GET_DRVDATA;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	//初始化获取行程数据
	private void initTripData(){
		//当日里程
		new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The trip queries are keyed by UserStatic.LVBB_ID, not by the lvbbId parsed
                    // on this screen. The two threads finish in either order, and each reply
                    // updates only its own labels.
                    String data = DataService.drvData("http://api.service.example:70/lvbb-api/drvData/byDay?", UserStatic.LVBB_ID);

                    Message msg = Message.obtain();
                    msg.what = tripDATA;
                    msg.obj = data;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                	Message msg = Message.obtain();
                    msg.what = tripDATA;
                    msg.obj = null;
                    myHandler.sendMessage(msg);
                }
            }
        }).start();
		//总里程、时间
		new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = DataService.drvData("http://api.service.example:70/lvbb-api/sumData?", UserStatic.LVBB_ID);

                    Message msg = Message.obtain();
                    msg.what = GET_DRVTOTALDATA;
                    msg.obj = data;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                	Message msg = Message.obtain();
                    msg.what = GET_DRVTOTALDATA;
                    msg.obj = null;
                    myHandler.sendMessage(msg);
                }
            }
        }).start();
	}
	private void imageurl()
	{
		// Does nothing until a vehicle record has set vehicleId; the request sends the URL, one
		// "name,value" parameter string and a null third entry.
		if(!vehicleId.equals(""))
		{
			String[] params = 
	        {
                "http://api.service.example:70/lvbb-api/vehicle/pics?",
                "vehicleId,"+vehicleId,
                null
	        }; 
			GetDataByPostTask gtask = new GetDataByPostTask(new Callback<Pair<String,String>>()
			{	
				@Override
                public void onFinish(Pair<String, String> result)
				{
					 
				}
			}, mContext);
			gtask.execute(params);
		}
		
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.llBack:
			goBack();
			break;
		case R.id.ll_other:
			Intent intent = new Intent();
			intent.putExtra("vehicleId", vehicleId);
			intent.setClass(mContext, ImageShow.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
		{
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack()
	{
		// Back always opens IndexFragmentActivity and finishes this screen, rather than returning
		// to whatever screen lay below.
		Intent intent = new Intent(mContext,IndexFragmentActivity.class);
		mContext.startActivity(intent);
		finish();
	}
	/**
	 * A Handler built without a Looper binds to the thread that creates it, here the main thread
	 * building the activity, so handleMessage may update views.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case GET_DRVDATA:
				// String.valueOf turns a null obj into the text "null", which is why each hand
				// method checks for that string as well as for null.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;
            case GET_DRVTOTALDATA:
                drvData = String.valueOf(msg.obj);
                handDrvTotaldata(drvData);
                break;
            case tripDATA:
            	drvData = String.valueOf(msg.obj);
            	handTripDrvdata(drvData);
                break;
			default:
				break;
			}
		}
	};
	
	protected void handDrvdata(String drvData) 
	{
		if(drvData!=null &&!drvData.equals("null"))
		{
			JSONObject objData = null;
			try 
			{
				objData = new JSONObject(drvData);
				int status = objData.getInt("status");
				// A non-zero status is dropped here without a toast, unlike the two trip handlers.
				if(status==0)
				{
					JSONArray obar = objData.getJSONArray("result");
					if(obar!=null && obar.length()!=0)
					{
						// The first entry is the fallback, and the loop then picks the last entry
						// whose lvbbId equals UserStatic.LVBB_ID. With entries A and B where only
						// B matches, B is used; with no match, A is used.
						JSONObject objResult =   obar.getJSONObject(0);
						for(int i=0; i<obar.length(); i++)
						{
							if(obar.getJSONObject(i).optString("lvbbId").equals(UserStatic.LVBB_ID))
							{
								objResult = obar.getJSONObject(i);
							}
						}
						LvbbInfo bll = new LvbbInfo(mContext);
						// The chosen vehicle's record is cached before the labels are filled. The
						// next iniData then shows this record before the network answers.
						bll.saveLvbbInfo(objResult.toString());
						if(!objResult.isNull("plateNumber"))
						{
							lblplateNumber.setText(objResult.getString("plateNumber"));
						}
						if(!objResult.isNull("vehicleSn"))
						{

							lblvehicleSn.setText(objResult.getString("vehicleSn"));
						}
						if(!objResult.isNull("vehicleEngineSn"))
						{

							lblvehicleEngineSn.setText(objResult.getString("vehicleEngineSn"));
						}
						if(!objResult.isNull("vehicleSn"))
						{

							lblvehicleSn.setText(objResult.getString("vehicleSn"));
						}
						if(!objResult.isNull("vehicleEngineSn"))
						{

							lblvehicleEngineSn.setText(objResult.getString("vehicleEngineSn"));
						}
						if(!objResult.isNull("vehicleBrand"))
						{
							lblvehicleBrand.setText(objResult.getString("vehicleBrand"));
						}
						if(!objResult.isNull("vehicleColor"))
						{
							lblvehicleColor.setText(objResult.getString("vehicleColor"));
						}
						if(!objResult.isNull("vehicleType"))
						{
							lblvehicleType.setText(objResult.getString("vehicleType"));
						}
						if(!objResult.isNull("lvbbId"))
						{
							lvbbId = objResult.getString("lvbbId");
						}
						if(!objResult.isNull("id"))
						{
							// Updating vehicleId here is what onClick later passes to ImageShow.
							vehicleId = objResult.getString("id");
						}
						tv_lvbbid.setText(lvbbId);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	//处理当前里程时间数据
	protected void handTripDrvdata(String drvData)
	{
		if(drvData!=null &&!drvData.equals("null")){
			JSONObject objDrvData = null;
			try {
				objDrvData = new JSONObject(drvData);
				int status = objDrvData.getInt("status");
				if(status==0)
				{
					// An empty "result" string means no driving today and shows zeros; any other
					// value is read as an object.
					if(!objDrvData.getString("result").equals(""))
					{
					    String  drvMiles = objDrvData.getJSONObject("result").getString("drvMiles").toString();
						// Keeps at most five characters, so "12.34567" becomes "12.34" while "3.5"
						// stays as it is.
						if(drvMiles.length()>=5){
							drvMiles = drvMiles.substring(0,5);
						}
						String  drvMinutes = objDrvData.getJSONObject("result").getString("drvMinutes").toString();
						if(drvMinutes.length()>=5){
							drvMinutes = drvMinutes.substring(0, 5);
						}
						// The shortened strings, not the raw numbers, are what get stored in
						// UserStatic.
						UserStatic.todayMiles = drvMiles;
						UserStatic.todayMinute = drvMinutes;
						lblMile.setText(drvMiles);
						lblTime.setText(drvMinutes);
					}else{
						lblMile.setText("0");
						lblTime.setText("0");
					}
				}else{
					// A non-zero status shows the server's returnMessage text instead of changing
					// the labels.
					Toast.makeText(mContext, objDrvData.getString("returnMessage"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(mContext, "获取当前里程数失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	//处理总里程时间数据
	protected void handDrvTotaldata(String drvData)
	{
		if(drvData!=null &&!drvData.equals("null"))
		{
			JSONObject objDrvData = null;
			try {
				objDrvData = new JSONObject(drvData);
				int status = objDrvData.getInt("status");
				if(status == 0)
				{
					if(!objDrvData.getString("result").equals(""))
					{
						String  sumMiles = objDrvData.getJSONObject("result").getString("sumMiles").toString();
						// A value of seven or more characters is cut at its last '.' only when
						// that dot sits at index 7 or later. "1234567.89" becomes "1234567", while
						// "123.4567" (dot at 3) and a value with no dot (index -1) are kept whole.
						// The font is shrunk to 24 for these long values.
						if(sumMiles.length()>=7)
						{
							int index = sumMiles.lastIndexOf(".");
							if(index<7){
								index = sumMiles.length();
							}
							sumMiles = sumMiles.substring(0, index);
							lblTotalMile.setTextSize(24);
						}
						String  sumMinutes = objDrvData.getJSONObject("result").getString("sumMinutes").toString();
						if(sumMinutes.length()>=7)
						{
							int index = sumMinutes.lastIndexOf(".");
							if(index<7){
								index = sumMinutes.length();
							}
							sumMinutes = sumMinutes.substring(0, index);
						}
						// "#.#" prints at most one decimal and drops a trailing ".0".
						DecimalFormat df = new DecimalFormat("#.#");
						// Minutes are divided by 24*60 to give days. For "2160", day is 1.5, so
						// days is "1" and the fraction ".5" times 24 gives "12" hours.
						float day = (Float.parseFloat(sumMinutes)/24/60);//转换成天为单位
						if(day>= 1) //大于1 的话 用天为单位 加点数
						{
							int index = String.valueOf(day).lastIndexOf(".");
							String days = String.valueOf(day).substring(0, index);
							//再取小数点后面转换成小时 .
							String hours = String.valueOf(day).substring(index, String.valueOf(day).length());
							hours = df.format(Float.parseFloat(hours)*24);//转换成小时
							lblTotalday.setText(days);
							lblTotalTime.setText(hours);
						}
						else //0.某天 转换成小时
						{
							// Under one day the total is shown as hours only, so "90" gives "1.5",
							// and lblTotalday keeps its previous text.
							lblTotalTime.setText(df.format(Float.parseFloat(sumMinutes)/60));
						}
						// The totals stored are the cut strings, so they can differ from the raw
						// reply.
						UserStatic.totalMiles = sumMiles;
						UserStatic.totalMinute = sumMinutes;
						lblTotalMile.setText(sumMiles);
					}else{
						lblTotalMile.setText("0");
						lblTotalTime.setText("0");
						lblTotalday.setText("0");
					}
				}else{
					Toast.makeText(mContext, objDrvData.getString("returnMessage"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) { 
				e.printStackTrace();
			}
		}else{
			Toast.makeText(mContext, "获取当前里程数失败", Toast.LENGTH_SHORT).show();
		}
		
		
	}
}
