/*
 * Handles push broadcasts from the Getui PushManager SDK and turns them into device alerts,
 * notifications and saved data. onReceive reads the integer "action" extra. For a payload message
 * it sends a receipt, reads the payload JSON's "type" and sends the JSON to the ring, claim-status
 * or news handlers. For the client-id action it stores the id. Each handler parses the nested
 * "mesgVaL" JSON string, builds a Notification and posts it under an id that increases each time.
 * Some handlers also call the static listener, and the looping ring uses one static MediaPlayer.
 */
package com.selnefen.lvbb.broadcastreceiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.ApplyInfoActivity;
import com.selnefen.lvbb.activity.ApplyPayActivity;
import com.selnefen.lvbb.activity.MyApplyPayInfoInsureActivity;
import com.selnefen.lvbb.activity.NewsDetail;
import com.selnefen.lvbb.activity.PayCompleteActivity;
import com.selnefen.lvbb.activity.WebViews;
import com.selnefen.lvbb.bll.ClientIds;
import com.selnefen.lvbb.bll.PayinfoInsurance;
import com.selnefen.lvbb.interfaces.OnMessageChangedListener;
import com.selnefen.lvbb.model.UserStatic;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {
	public static StringBuilder payloadData = new StringBuilder();
	private Context mContext;
	public  static final int Login = 1;
	public static  final int SENDMESSAGE = 10001;
	public static  final int HANDINSURANCE = 10002;
	public static  final int HANDIVICESTATE = 10003;
	public static  final int HANDPay = 10004;
	public static  final int VIBRATION = 10005;
	private NotificationManager manger;
	private Notification notification;
	/**
	 * Id for the next notification: each handler posts with the current value and then increments
	 * it, so notifications from the same receiver object do not replace each other. It starts at 0
	 * for every new receiver object.
	 */
	int OPERATION_FLAG;
	
	/**
	 * Static, so the setter below changes the listener seen by every receiver instance; handlers
	 * call dataChanged("") on it after posting a notification, and skip it when it is null.
	 */
	public static OnMessageChangedListener onMessageChangedListener;
	
	public OnMessageChangedListener getOnMessageChangedListener() {
		return onMessageChangedListener;
	}
	public void setOnMessageChangedListener(
			OnMessageChangedListener onMessageChangedListener) {
		PushDemoReceiver.onMessageChangedListener = onMessageChangedListener;
	}
	public NotificationManager getManger() {
		return manger;
	}
	public void setManger(NotificationManager manger) {
		this.manger = manger;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    // The private handlers reach system services, assets and preferences through mContext, so
	    // it must be set before the switch runs.
	    this.mContext = context;
	    Bundle bundle = intent.getExtras();
	    Log.d("GetuiSdkDemo", "     () action=" + bundle.getInt("action"));
		manger = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
	    // The action values match the constants: 10001 (SENDMESSAGE) carries a payload and 10002
	    // (HANDINSURANCE) carries a client id; every other action is ignored.
	    switch (bundle.getInt("action")) {
	      case SENDMESSAGE:// 透传消息数据
	      {

	          byte[] payload = bundle.getByteArray("payload");

	          String taskid = bundle.getString("taskid");
	          String messageid = bundle.getString("messageid");

	          // 第三方回执调用接口
	          boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
	          System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

	          // 数据转换
	          if(payload!=null){
	        	  String data=new String(payload);
		        	String action=null;
					try {
						// If "type" is missing, the exception leaves action null and nothing is
						// dispatched. The mesgVaL read only checks that the key exists, and action
						// keeps its value when that check throws. For example,
						// {"type":"10004",...} matches HANDPay+"" and goes to handPayData.
						JSONObject object=new JSONObject(data);
						action=object.getString("type"); 
						object.getString("mesgVaL");
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        	  // Type 10003 starts the looping ring and also posts a notification, while 10005
	        	  // (VIBRATION) only posts the notification.
	        	  if(action!=null&&action.equals(HANDIVICESTATE+"")){//设备状态：响铃并通知
	        		  MusicLvbbLose();
	        		  GeTuiLvBBLose(data);
	        		  
		          }
		          if(action!=null&&action.equals(HANDPay+"")){
		        	  handPayData(data);
		          }
		          if(action!=null&&action.equals(SENDMESSAGE+"")){
		        	  handNewsMessage(data);
		          }
		          if(action!=null&&action.equals(VIBRATION+"")){
		        	  GeTuiLvBBLose(data);
		          }
	          }
	          
	        }

	          break;
	      case HANDINSURANCE:
	        // 获取ClientID(CID)并保存
	    	String cid = bundle.getString("clientid");
	    	Log.i("ybZ",cid);
	    	// The id is saved through ClientIds only when the extra is present.
	    	if(cid!=null){
	    		ClientIds ids=new ClientIds(mContext);
	        	ids.saveClientId(cid);
	    	}
	        break;
	      default:
	        break;
	  }
	  }
	
	/**
	 * 旅宝贝丢失的处理
	 */
	private void MusicLvbbLose() {
		// Ringing happens only while the "notify2" preference is missing or empty; any stored
		// non-empty string turns it off.
		SharedPreferences sp = mContext.getSharedPreferences("notify2", Context.MODE_PRIVATE);
		String notify = sp.getString("notify2", "");
		try {
			if (notify.length() <=0) {

				AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);  
				// Despite its name, this holds the stream's maximum, so the music stream is raised
				// to full volume and the volume UI is shown.
				int currentVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);

				// The static player is reused across broadcasts; reset() returns it to the idle
				// state so setDataSource can be called again, and it also stops a ring that is
				// still looping.
				if (mediaPlayer == null) {
					mediaPlayer =  new MediaPlayer();
				} else {
					mediaPlayer.reset();
				}

				AssetManager assetMg = mContext.getAssets();
				
				try {
					AssetFileDescriptor fileDescriptor = assetMg.openFd("lvbbring.mp3");
					mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(), fileDescriptor.getLength());//asset中的铃声
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

					mediaPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaPlayer.setLooping(true);

				mediaPlayer.start();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Static so that one player outlives each short-lived receiver instance and a repeated alert
	 * reuses it.
	 */
	public static MediaPlayer mediaPlayer;
	/** 
	 * 丢失消息的通知栏展示
	 * @param datas
	 */  
	private void GeTuiLvBBLose(String datas) { 
		// Tapping this notification sends a broadcast with action "com.zyb" to
		// ShowNotificationReceiver instead of opening an activity.
		Intent inte = new Intent(mContext,
				ShowNotificationReceiver.class);
		inte.setAction("com.zyb");
		notification = new Notification();  
		notification.defaults = Notification.DEFAULT_SOUND;  
		notification.defaults |= Notification.DEFAULT_VIBRATE;  
		notification.flags |= Notification.FLAG_INSISTENT;  
		// The pattern {0,100,200,300} waits 0 ms, vibrates 100 ms, pauses 200 ms and vibrates 300
		// ms.
		long[] vibrate = new long[4];  
		vibrate[1] = 100;  
		vibrate[2] = 200;  
		vibrate[3] = 300;  
		notification.vibrate = vibrate; 
	
		try { 
			JSONObject objDevicen=new JSONObject(datas);
			// mesgVaL holds JSON as a string, so it is parsed a second time. A missing msgTitle or
			// msgContent throws, and the catch below drops the notification.
			JSONObject obj=new JSONObject(objDevicen.getString("mesgVaL"));
			CharSequence from = obj.getString("msgTitle");
			CharSequence message=obj.getString("msgContent");

			PendingIntent contentIntent=PendingIntent.getBroadcast(mContext, 0, inte, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.tickerText = "操作通知";
			notification.icon = R.drawable.ic_launcher;
			notification.when = System.currentTimeMillis(); 
			// Assigning flags replaces the FLAG_INSISTENT bit set above, so only FLAG_AUTO_CANCEL
			// remains when recoverBuilder copies the fields into the built notification.
			notification.flags = Notification.FLAG_AUTO_CANCEL; 
			notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(from).setContentText(message).setContentIntent(contentIntent).build();


			manger.notify(OPERATION_FLAG, notification);
			OPERATION_FLAG++;
			if (onMessageChangedListener != null) {
				onMessageChangedListener.dataChanged("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
		
		private void handNewsMessage( String newsmessage ){
			 
			try {
				 
				notification = new Notification();  
				notification.defaults = Notification.DEFAULT_SOUND;    
				notification.defaults |= Notification.DEFAULT_VIBRATE;  
				notification.flags |= Notification.FLAG_INSISTENT;  
				long[] vibrate = new long[4];  
				vibrate[1] = 100;  
				vibrate[2] = 200;  
				vibrate[3] = 300;  
				notification.vibrate = vibrate; 
				JSONObject objDevicen=new JSONObject(newsmessage);
				JSONObject obj=new JSONObject(objDevicen.getString("mesgVaL"));
				CharSequence title = obj.getString("title");
				CharSequence content = obj.getString("content");
				String luurl=obj.getString("linkurl");
				Intent intent=null;
				// A non-empty linkurl opens WebViews with the url and title; an empty one opens
				// NewsDetail with the title and content in a Bundle.
				if(!(luurl.equals(""))&&!(luurl.equals(null))){
					intent = new Intent(mContext, WebViews.class);
					intent.putExtra("url", luurl);
					intent.putExtra("title", title+"");
				}else{
					intent = new Intent(mContext, NewsDetail.class);
					Bundle bundle=new Bundle();
					bundle.putString("title", title+"");
					bundle.putString("content",content+"");
					intent.putExtras(bundle);
				}
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target
				// class. An older pending notification that opens the same activity will therefore
				// carry the newest extras.
				PendingIntent contentIntent=PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.tickerText = "驴宝宝资讯";
				notification.icon = R.drawable.ic_launcher;
				notification.when = System.currentTimeMillis(); 
				notification.flags = Notification.FLAG_AUTO_CANCEL; 
				notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
				manger.notify(OPERATION_FLAG, notification);
				OPERATION_FLAG++; 
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	/**
	 * 理赔状态变化通知
	 * @param data
	 */
	protected void handPayData(String data) {
		 
		int payStatus;
		try {  
			notification = new Notification();  
			notification.defaults = Notification.DEFAULT_SOUND;  
			notification.defaults |= Notification.DEFAULT_VIBRATE;  
			notification.flags |= Notification.FLAG_INSISTENT;  
			long[] vibrate = new long[4];  
			vibrate[1] = 100;  
			vibrate[2] = 200;  
			vibrate[3] = 300;  
			notification.vibrate = vibrate; 
			JSONObject objDevicen=new JSONObject(data);
			JSONObject obj=new JSONObject(objDevicen.getString("mesgVaL"));

			String claimStatus = obj.getString("claimStatus");
			PayinfoInsurance payinfoInsurance = new PayinfoInsurance(mContext);
			// The raw mesgVaL string is saved before claimStatus is parsed, so it is stored even
			// when the status turns out not to be a number.
			payinfoInsurance.savePayinfoInsurance(objDevicen.getString("mesgVaL"));
	 		// A non-numeric status throws NumberFormatException and no notification is posted. A
	 		// numeric status is also published in UserStatic.payStatus. For example, "6" opens
	 		// MyApplyPayInfoInsureActivity, "9" opens PayCompleteActivity, and values outside 1–9
	 		// leave intent null.
	 		payStatus = Integer.parseInt(claimStatus);
	 		UserStatic.payStatus = payStatus;
			CharSequence from = "理赔信息状态变化";  
			CharSequence message=null;
			Intent intent = null;
			switch (UserStatic.payStatus) {
			case 1:
				intent = new Intent(mContext, ApplyInfoActivity.class);
				message = "预受理";
				break;
			case 2:
				intent = new Intent(mContext, ApplyInfoActivity.class);
				message =  "预受理";
				break;
			case 3:
				intent = new Intent(mContext, ApplyInfoActivity.class);
				message =  "受理";
				break;
			case 4:
				message =  "审核中";
				intent = new Intent(mContext, ApplyInfoActivity.class);
				break;
			case 5:
				message =  "审核中";
				intent = new Intent(mContext, ApplyInfoActivity.class);
				break;
			case 6:
				message =  "审核通过，请确认";
				intent = new Intent(mContext, MyApplyPayInfoInsureActivity.class);
				break;
			case 7:
				message = "待支付";
				intent = new Intent(mContext, ApplyInfoActivity.class);
				break;
			case 8:
				message =  "待支付";
				intent = new Intent(mContext, ApplyInfoActivity.class);
				break;
			case 9:
				message =  "支付成功";
				intent = new Intent(mContext, PayCompleteActivity.class);
				break;
			}
			// The claim notification and the listener call happen only while
			// ApplyPayActivity.isTrue is false and the status matched a case.
			if (!ApplyPayActivity.isTrue && intent != null) {
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.tickerText = "理赔通知";
				notification.icon = R.drawable.ic_launcher;
				notification.when = System.currentTimeMillis();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(from).setContentText(message).setContentIntent(contentIntent).build();
				manger.notify(OPERATION_FLAG, notification);
				OPERATION_FLAG++;
				if (onMessageChangedListener != null) {
					onMessageChangedListener.dataChanged("");
				}
			}

		} catch (NumberFormatException e) {

			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	private boolean dataApp(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(10);
		boolean flag = false;
		String MY_PKG_NAME = "com.selnefen.lvbb";
		for (ActivityManager.RunningTaskInfo info : taskList) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				flag = true;
				Log.i("ZYB", info.topActivity.getPackageName() + " info.baseActivity.getPackageName()="
						+ info.baseActivity.getPackageName());
				break;
			}
		}
		return flag;
	}
}
