/*
 * Hosts the app's four bottom tabs as fragments in one container, switching among them by the
 * static index mCur, and attaches a right-side sliding menu whose items go through the same
 * onClick as the tabs. On start it copies cached claim and loss states into UserStatic, then
 * refreshes both from the server on worker threads. A version check runs on a worker thread and
 * posts its result to myHandler, which may offer an update dialog. The dialog downloads an APK on
 * another thread, reports progress back through the handler, and opens the installer only when the
 * package name and signatures match the installed app. A share popup sends a web page link to
 * WeChat, QQ or Qzone, and two back presses within 1400 ms stop the push service and unregister
 * the client id before the process ends.
 */
package com.selnefen.lvbb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.Police.PoliceMain;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.application.SystemApplication;
import com.selnefen.lvbb.bll.ClientIds;
import com.selnefen.lvbb.bll.LossLvbbState;
import com.selnefen.lvbb.bll.PayinfoInsurance;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.interfaces.OnShowSildinngmenu;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.wight.DialogNotice;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class IndexFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,OnShowSildinngmenu{  
	/**
	 * Tab fragments, each null until createFragment first adds it for its tab and then kept for
	 * the activity's life; hide and swtichFragment skip the ones still null.
	 */
	private Main mMain;
	private LvbbMap mLvbb;
	private MyActivity mMyActivity;
	private PoliceMain mPolice;
	
	private RelativeLayout rlMainpage,rlLvbb,rlPolic,rlMy,llToolBar;
	private ImageView imgMainpage,imgLvbb,imgPolic,imgMy;
	private TextView lblMain,lblLvbb,lblPolic,lblMy;
	/**
	 * Selected tab, static so it outlives any one instance: 0 is Main, 1 LvbbMap, 2 MyActivity and
	 * 3 PoliceMain; any other value makes createFragment and swtichFragment do nothing but commit
	 * an empty transaction.
	 */
	public static int mCur = 0;
	/**
	 * Back-press count for the double-press exit: 0 before a first press, 1 after it until a late
	 * second press sets it back to 0.
	 */
	private int mPressBackCnt = 0;
	/**
	 * Time in ms of the counted first back press, which the second press is measured against.
	 */
	private long mLastPressBack;
	private SlidingMenu slidingMenu;
	private ImageView img_phont;
	/**
	 * Created on the first QQ or Qzone share and reused for later ones.
	 */
	public Tencent mTencent;
    private static final int THUMB_SIZE = 150;
    private IWXAPI api;
	private TextView tv_name;
	private TextView tv_exit;
	/**
	 * Download progress popup; null while none is shown, so showWaitDialog builds one and
	 * dismissWaiting clears it.
	 */
	private PopupWindow mPWindow;
	
	/**
	 * pb and tv belong to the progress popup and are rebound each time showWaitDialog inflates it;
	 * the handler writes to them on every DOWNLOAD_SIZE message.
	 */
	ProgressBar pb;
	TextView tv;
	/**
	 * Starts at 1 so that the percentage divisions in the handler and showWaitDialog have a
	 * non-zero divisor before doDownloadTheFile stores the content length here.
	 */
	int fileSize = 1;
	 /**
	  * Bytes received so far, added to on the download thread and read on the main thread by the
	  * handler.
	  */
	 int downLoadFileSize;
	 // 下载过程中
	private final int DOWNLOAD_SIZE = 4;
	// 获取版本成功
	private final int GET_VERSION_SUCCESS = 5;
	// 下载完成
	private final int DOWNLOAD_SUCCESS = 6;
	// 下载失败
	private final int DOWNLOAD_FAIL = 7;
	// 操作标识
	private final int OPERATION_FLAG = 3;
	/**
	 * Page link that getUrl returns and that each of the four share targets carries.
	 */
	private String url="http://u.eqxiu.com/s/jq11eH32";
	private View view;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	/**
	 * Sent as title and description to WeChat and as title and summary to Qzone.
	 */
	private String title="暖心驴宝宝";
	private String imgurl = "http://api.app.example:70/lvbb-api/resources/images/ads/h1.png";
	/**
	 * mExtarFlag, shareType and shareTypeQQ are not assigned anywhere in this class, so the QQ
	 * share sends cflag 0 and both share types stay 1, leaving the branches for 5 and 6 below
	 * untaken.
	 */
	private int mExtarFlag = 0;
	private int shareType = 1;
	private int shareTypeQQ = 1;
	

	   /**
	    * Reports only a completed Qzone share, with a toast of the raw response; cancel and error
	    * are ignored.
	    */
	   IUiListener qZoneShareListener = new IUiListener() {
	        @Override
	        public void onCancel() {
	        }
	        @Override
	        public void onComplete(Object response) {
	            Toast.makeText(mContext, response.toString(), Toast.LENGTH_SHORT).show();
	        }
	        @Override
	        public void onError(UiError e) {
	        }

	    };

	/**
	 * Same reporting as qZoneShareListener, for shares to QQ.
	 */
	IUiListener qqShareListener = new IUiListener() {
	        @Override
	        public void onCancel() {
	        }
	        @Override
	        public void onComplete(Object response) {
	            Toast.makeText(mContext, response.toString(), Toast.LENGTH_SHORT).show();
	        }
	        @Override
	        public void onError(UiError e) {
	        }

   };
	
    /**
     * Order matters here: setContentView must come before init and onSlidngmenu look up views, and
     * the menu is built after init so it can use its context; since the whole body sits in a try
     * that discards exceptions, a failure at any step silently skips every later step.
     */
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
    	try 
    	{
	        super.onCreate(savedInstanceState); 
	        // This API object serves both WeChat share buttons, which register the app id on it
	        // before each send.
	        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	        
	        setContentView(R.layout.index);  
	        if(baseLogin()){
	        	connectServer();
	        }
	        // mCur is static, so it is reset here to open each new instance on the home tab
	        // whatever an earlier instance left in it.
	        mCur = 0;
	        // A launch from the update notification carries download=1, set in showOperateNotify,
	        // and runs a version check here on top of the unconditional one below, so two checks
	        // and possibly two dialogs follow.
	        if(getIntent().getIntExtra("download", 0)==1){
	        	try 
	        	{
	        		autoUpgrade();  
				} catch (Exception e) {
				e.printStackTrace();
			}
	        	
	        }
	        

	        init();
	        onSlidngmenu();
	        autoUpgrade();
		} catch (Exception e) {
		}
    }    

     /**
      * Shows the current tab, copies the cached claim and loss states into UserStatic at once,
      * then starts two threads that replace them from the server; the threads do not call back
      * into the UI, so screens see the new values only when they next read UserStatic.
      */
     @Override
     protected void onStart() {
     try {
        super.onStart(); 
        Log.i("cur", mCur+"");
        swtichFragment();
        String paydata = new PayinfoInsurance(mContext).getPayinfoInsurance();
        // An empty string means nothing is cached, so payStatus keeps whatever value it had.
        if(!(paydata).equals("")){
			try {
				JSONObject obj = new JSONObject(paydata);
				// claimStatus is applied only when present and non-empty; for example
				// {"claimStatus":"2"} sets payStatus to 2, while a non-numeric value throws
				// NumberFormatException, which is caught and leaves payStatus as it was.
				if((!obj.isNull("claimStatus")&& !obj.getString("claimStatus").equals(""))){
					UserStatic.payStatus = Integer.parseInt(obj.getString("claimStatus"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	        String lossLvbbData = new LossLvbbState(mContext).getLossLvbbState();
	        if(!(lossLvbbData).equals("")){
				try {
					JSONObject obj = new JSONObject(lossLvbbData);
					// A missing or non-integer "effective" throws JSONException, caught below, and
					// lossState keeps its old value.
					UserStatic.lossState = obj.getInt("effective");
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        
	        new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						String queryData = DataService.queryClaim("http://api.app.example:70/lvbb-api/claim/queryClaim?", UserStatic.DEVICE_ID);
					
						JSONObject obj = new JSONObject(queryData);
						// Status 0 replaces the cache and payStatus; any other status means there is
						// no claim, and clears both.
						if((obj.getInt("status")==0)){
							// The result object is stored as text so the next onStart can apply it
							// before the network answers.
							new PayinfoInsurance(mContext).savePayinfoInsurance(obj.getString("result"));
							UserStatic.payStatus = Integer.parseInt(obj.getJSONObject("result").getString("claimStatus"));
						}else{
							// Dropping the cache here means the next onStart finds it empty and
							// leaves payStatus at the 0 set below.
							new PayinfoInsurance(mContext).deletePayinfoInsurance("PayinfoInsurance");
							UserStatic.payStatus = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
	        
	        new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						// Runs alongside the claim thread; the two touch separate caches and
						// separate UserStatic fields, so their order does not matter.
						String queryData = DataService.queryMissing("http://api.app.example:70/lvbb-api/missing/query?", UserStatic.DEVICE_ID);
		    			 JSONObject objData = new JSONObject(queryData);
		    			 // 状态
		    			 int status = objData.getInt("status");
		    			 // Unlike the claim thread, a non-zero status here leaves both the cache
		    			 // and lossState untouched.
		    			 if(status==0){
		    				 //保存
		    				 new LossLvbbState(mContext).saveLossLvbbState(objData.getString("result"));
		    				 UserStatic.lossState = objData.getJSONObject("result").getInt("effective");
		    				 // effective of -1 or 1 clears the "losssuccess" preferences, and any
		    				 // other value, such as 0, stores success="1"; commit writes
		    				 // synchronously, which this worker thread can afford.
		    				 if((objData.getJSONObject("result").getInt("effective")==-1)||objData.getJSONObject("result").getInt("effective")==1){
		    					 
		    					 SharedPreferences shareedPreferences = mContext.getSharedPreferences("losssuccess", Context.MODE_PRIVATE);
	    							 SharedPreferences.Editor editor = shareedPreferences.edit();
	    							 editor.clear();
	    							 editor.commit();
		    				 }else{
		    					 
		    					 SharedPreferences shareedPreferences = mContext.getSharedPreferences("losssuccess", Context.MODE_PRIVATE);
		    					 SharedPreferences.Editor editor = shareedPreferences.edit();
		    					 editor.putString("success", "1");
		    					 editor.commit();
		    						
		    				 }
		    			 }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		catch (Exception e)
		{
			// Exceptions from any step of onStart, super.onStart included, end here with a log
			// entry only.
			Log.e(mTag, ""+e);
		}
     }
     /**
      * Sends the push client id for the logged-in user to the server on a worker thread; nothing
      * is sent when UserStatic.phone is empty or no client id is stored, and a userid that will
      * not parse as a long throws NumberFormatException, which the catch prints.
      */
     private void connectServer() {
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				try 
				{
					if(!UserStatic.phone.equals("")){
					long user_id = Long.parseLong(UserStatic.userid);
					String clientId = new ClientIds(mContext).getClientId();
					if(clientId==null){
						
					}else{
					String data = DataService.saveToken("http://api.app.example:70/lvbb-api/user/saveClinetId?", user_id+"" , clientId);
					JSONObject jj = new JSONObject(data);
					int status = jj.getInt("status");
					// Any status but 0 shows the failure message; a status of 0 shows nothing.
					if(!(status==0)){
						ActivityHelper.ShowByStr(mContext, "连接设备失败");
					}
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}

	@Override
     protected void onResume() {
		try 
		{
			super.onResume();
		} catch (Exception e) {
		}
     }
     @Override
     protected void onStop() {
    	 super.onStop();
     }
    /**
     * Sets mContext and binds the tab layouts and icons to onClick; each step runs in order under
     * one try, so a missing view stops the listeners after it from being set, with no error shown.
     */
    private void init()
    {
    	try 
    	{
    		mContext = this;
    		
    		rlMainpage = (RelativeLayout)this.findViewById(R.id.rlMainpage);
    		rlMainpage.setOnClickListener(this);
    		rlLvbb = (RelativeLayout)this.findViewById(R.id.rlLvbb);
    		rlLvbb.setOnClickListener(this);
    		rlMy = (RelativeLayout)this.findViewById(R.id.rlMy);
    		rlMy.setOnClickListener(this);
    		rlPolic = (RelativeLayout)this.findViewById(R.id.rlPolic);
    		rlPolic.setOnClickListener(this);
    		
    		lblMain = (TextView)this.findViewById(R.id.lblMain);
    		lblLvbb = (TextView)this.findViewById(R.id.lblLvbb);
    		lblMy = (TextView)this.findViewById(R.id.lblMy);
    		lblPolic = (TextView)this.findViewById(R.id.lblPolic);
    		
    		imgMainpage = (ImageView)this.findViewById(R.id.imgMainpage);
    		imgLvbb = (ImageView)this.findViewById(R.id.imgLvbb);
    		imgMy = (ImageView)this.findViewById(R.id.imgMy);
    		imgMainpage.setOnClickListener(this);
    		imgLvbb.setOnClickListener(this);
    		imgMy.setOnClickListener(this);
    		
    		imgPolic = (ImageView)this.findViewById(R.id.imgPolic);
    		imgPolic.setOnClickListener(this);
		} catch (Exception e) {
		}
	}
	/**
	 * Routes clicks from the bottom tabs and from the sliding menu items; a tab's layout and its
	 * icon share one case, as both carry this listener.
	 */
	@Override
	public void onClick(View v) 
	{
		try 
		{
			switch (v.getId()) 
			{
				case R.id.rlMainpage:
				case R.id.imgMainpage:
					mCur = 0;
					swtichFragment();
					break;
				case R.id.rlLvbb:
				case R.id.imgLvbb:
					// Tabs 1, 2 and 3 require login and otherwise show the login dialog. Tab 0
					// opens without a check.
					if(baseLogin()){
						mCur = 1;
						swtichFragment();
					}else{
						goLoginActivity();
					}
					
					break;
				case R.id.rlPolic:
				case R.id.imgPolic:
					if(baseLogin()){
						// The police tab maps to index 3 and the my tab to 2, matching the cases
						// in createFragment and swtichFragment rather than the order of the bar.
						mCur = 3;
						swtichFragment();
					}else{
						goLoginActivity();
					}
					break;
				case R.id.rlMy:
				case R.id.imgMy:
					if(baseLogin()){
						mCur = 2;
						swtichFragment();
					}else{
						goLoginActivity();
					}
					break;
				
				// tv_exit's label, set once in onSlidngmenu, reads as an exit option when logged
				// in and a login prompt otherwise, and this case follows the same split.
				case R.id.tv_exit:
					closeSindingmenu();
					if(baseLogin()){
		        		Intent intent = new Intent(mContext,UserSetActivity.class);
		        		mContext.startActivity(intent);
		        	}else{
		        		goLoginActivity();
		        	
		        	}
					
					break;
				// Selects tab 1 directly, without the login check the bottom tab makes.
				case R.id.ll_mine:
					closeSindingmenu();
	            	mCur = 1;
	            	swtichFragment();
					break;
				case R.id.ll_message:
					if(!baseLogin()){
						
						closeSindingmenu();
						goLoginActivity();
					}else{
					Intent intent = new Intent(mContext,MessageActivity.class);
	        		mContext.startActivity(intent);
	        		closeSindingmenu();
					}
					break;
				case R.id.ll_share:
					closeSindingmenu();
					showPopWindow();
					break;
				case R.id.ll_weixin:
					Intent intentw = new Intent(mContext,AboutWeixin.class);
	        		startActivity(intentw);
	        		closeSindingmenu();
					break;
				case R.id.ll_counsel:
					Intent intent1 = new Intent(mContext,Consult.class);
	        		startActivity(intent1);
	        		closeSindingmenu();
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The setParams override ignores its arguments and passes a fixed title, message and button
	 * texts to the superclass, so whatever DialogNotice supplies is replaced; oncRight opens
	 * LoginActivity with from=IndexFragmentActivity and oncLeft does nothing.
	 */
	private void goLoginActivity(){
		new DialogNotice(mContext){

			@Override
			public void oncRight() {
				Intent intent = new Intent(IndexFragmentActivity.this.mContext, LoginActivity.class);
        		intent.putExtra("from", "IndexFragmentActivity");
        		IndexFragmentActivity.this.startActivity(intent);
			}

			@Override
			public void oncLeft() {
				
			}

			@Override
			public void setParams(String title, String content,
					String positiveContent, String negative) {
				super.setParams("用户认证", "该功能需要登陆后才可以使用。", "取消", "确认");
			}
			
		}.show();
	}

	/**
	 * Adds the fragment for mCur to rlContainer the first time its tab is chosen; later calls find
	 * the field set and do nothing, so each fragment is added at most once per instance.
	 * commitAllowingStateLoss lets this run even after the activity state has been saved.
	 */
	private void createFragment()
	{
		try 
		{
			switch (mCur) 
			{
				case 0:
					if (mMain == null)
					{
						mMain = new Main();
						getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, mMain).commitAllowingStateLoss();
					}
					break;
				case 1:
					if (mLvbb == null)
					{
						mLvbb = new LvbbMap();
						getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, mLvbb).commitAllowingStateLoss();
					}
					break;
			
				case 2:
					if (mMyActivity == null)
					{
						mMyActivity = new MyActivity();
						getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, mMyActivity).commitAllowingStateLoss();
					}
					break;
				case 3:
					if (mPolice == null)
					{
						mPolice = new PoliceMain();
						getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, mPolice).commitAllowingStateLoss();
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
	}
	

	
	//切换fragment
	private void swtichFragment()
	{
		// Runs in two transactions: createFragment's add commits first, then this one hides the
		// other three tabs and shows the chosen one. Example: mCur=3 adds PoliceMain if absent,
		// hides whichever of Main, LvbbMap and MyActivity exist, shows PoliceMain and colours its
		// label. commit, unlike the add, throws IllegalStateException after the state is saved,
		// and the catch only logs it.
		try 
		{
			
			createFragment();//创建fragment  
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();//从Activity 中得到 Fragmentransacion 实例   
			switch (mCur) 
			{
				case 0:
				{
					switchBottom(0);
					switchTop(0);
					hide(transaction, new BaseFragment[]{mMyActivity, mLvbb, mPolice});
					if (mMain != null)
						transaction.show(mMain);
				}
				break;
				case 1:
				{
					switchBottom(1);
					switchTop(1);
					hide(transaction, new BaseFragment[]{mMain,mMyActivity, mPolice});
					if (mLvbb != null)
						transaction.show(mLvbb);
				}
				break;
				case 2:
				{
					
					switchBottom(2);
					switchTop(2);
					hide(transaction, new BaseFragment[]{mMain, mLvbb, mPolice});
					if (mMyActivity != null)
						transaction.show(mMyActivity);
				}
				break;
				case 3:
				{
					switchBottom(3);
					switchTop(3);
					hide(transaction, new BaseFragment[]{mMain,  mLvbb,mMyActivity });
					if (mPolice != null)
						transaction.show(mPolice);
				}
				break;
				default:
					break;
			}
			transaction.commit();
		} catch (Exception e) {
			Log.e(mTag, ""+e);
		}
	}

	
	/**
	 * Returns at once for a null transaction or array, and skips null entries so tabs not yet
	 * created can be listed.
	 */
	private void hide(FragmentTransaction transaction, BaseFragment[] fragment)
	{
		if (transaction == null || fragment == null) return;
		try {
			int len = fragment.length;
			for (int i = 0; i < len; i++)
			{
				if(fragment[i] != null)
					transaction.hide(fragment[i]);
			}	
		} catch (Exception e) {
		}
		
	}
	
	//切换fragment时底部的变色、文本变色
	protected void switchBottom(int idx)
	{
		// Colours the chosen tab's label with aff8600 and the other three with a7d7e7d, and marks
		// only its icon selected through mActHelper; an idx outside 0 to 3 changes nothing.
		switch (idx) 
		{
			case 0:
			{
				try 
				{
					lblMain.setTextColor(mContext.getResources().getColor(R.color.aff8600));
					lblLvbb.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					lblMy.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					lblPolic.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					
					ImageView[] imgs = {imgLvbb, imgMy,imgPolic};
					mActHelper.setSelected(imgs, false);
					mActHelper.setSelected(imgMainpage, true);
				} catch (Exception e) {
				}
			}
			break;
			case 1:
			{
				try 
				{
					lblMain.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					lblLvbb.setTextColor(mContext.getResources().getColor(R.color.aff8600));
					lblMy.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					lblPolic.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					
					ImageView[] imgs = {imgMainpage, imgMy,imgPolic};
					mActHelper.setSelected(imgs, false);
					mActHelper.setSelected(imgLvbb, true);
				} catch (Exception e) {
				}
			}
			break;
			case 2:
			{
				try 
				{
					lblMain.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					lblLvbb.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					lblMy.setTextColor(mContext.getResources().getColor(R.color.aff8600));
					lblPolic.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					
					ImageView[] imgs = {imgMainpage, imgLvbb,imgPolic};
					mActHelper.setSelected(imgs, false);
					mActHelper.setSelected(imgMy, true);
				} catch (Exception e) {
				}
			}
			break;
			case 3:
			{
				try 
				{
					lblMain.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					lblLvbb.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					lblMy.setTextColor(mContext.getResources().getColor(R.color.a7d7e7d));
					lblPolic.setTextColor(mContext.getResources().getColor(R.color.aff8600));
					ImageView[] imgs = {imgMainpage, imgLvbb,imgMy};
					mActHelper.setSelected(imgs, false);
					mActHelper.setSelected(imgPolic, true);
				} catch (Exception e) {
				}
			}
			break;
			default:
				break;
		}
	}
	
	//切换fragment时顶部的按钮、文字
	protected void switchTop(int idx)
	{
		// Each of the four indices makes the same call, and any exception is swallowed; other
		// indices do nothing.
		switch (idx) 
		{
			case 0:
			{
				try 
				{ 
					
					llToolBar.setVisibility(View.VISIBLE);					
				} catch (Exception e) {
				}
			}
			break;
			case 1:
			{
				try 
				{
					llToolBar.setVisibility(View.VISIBLE);	
				} catch (Exception e) {
				}
			}
			break;
			case 2:
			{
				try 
				{
					llToolBar.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
			break;
			case 3:
			{
				try 
				{
					llToolBar.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
			break;
			default:
				break;
		}
	}
	/**
	 * Back press: an open menu is closed first. Otherwise the first press shows a tip and records
	 * its time; a second press within 1400 ms stops the push service and calls delClientId, which
	 * ends the process. Example: presses at 0 and 900 ms exit; presses at 0 and 2000 ms reset the
	 * count with no tip, and the next press counts as a first one again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){ 
			//【1】如果此时侧滑开启则直接关闭！ 
			if(slidingMenu!= null&&slidingMenu.isMenuShowing()){ 
				closeSindingmenu(); 
			}else{
				//连续按2次 ，然后就关掉程序
				if(mPressBackCnt == 0)
				{
					mPressBackCnt++;
					Toast.makeText(mContext, R.string.exit_msg_tip, Toast.LENGTH_LONG).show();
					
					mLastPressBack = System.currentTimeMillis();
				}

				else if(event.getAction()==KeyEvent.ACTION_DOWN){ 

					long currentTime = System.currentTimeMillis(); 


					long duration = System.currentTimeMillis()-mLastPressBack; 

					if((System.currentTimeMillis()-mLastPressBack)<1400){ 
						PushManager.getInstance().stopService(this);
						 delClientId();
					}else{ 
						mPressBackCnt = 0; 
					} 
				} 
			}
			
        }
		// false is returned for every key, back included, so the event is not marked as consumed
		// here.
		return false;
	}

	/**
	 * Unregisters the push client id and then ends the process; with no phone or no stored client
	 * id it calls System.exit(0) at once. Otherwise the outcome decides: no response exits, status
	 * 0 calls SystemApplication.exit(), and any other status exits.
	 */
	public void delClientId(){
		if(UserStatic.phone.equals("")){
			System.exit(0);
		}
		String clientId = new ClientIds(getApplicationContext()).getClientId();
		if(clientId==null){
			System.exit(0);
		}else{
		long user_id = Long.parseLong(UserStatic.userid);
				// First element is the endpoint, then one "name,value" string per field, for
				// example "user_id,42", in the form GetDataByPostTask takes.
				String[] commitDatas = { "http://api.app.example:70/lvbb-api/user/delClientId?",
						"user_id," + user_id, "client_id," + clientId };
				GetDataByPostTask task = new GetDataByPostTask(
						new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {
							@Override
							public void onFinish(Pair<String, String> t) {
								Basebean bean = ParmsJson.stringToGson(
										t.second, Basebean.class);
								System.out.println(bean);
								if(t.second==null){
									 System.exit(0);
									 Log.i("ZTB", "网络原因，退出个推失败");
								}else if (bean.getStatus() == 0) {
									SystemApplication.getInstance().exit();
									Log.i("ZTB", "退出个推成功");
								} else {
									System.exit(0);
									System.out.println(bean.getReturnMessage());
								}
							}
						}, mContext);
				task.execute(commitDatas);
		}
	}
    @Override
    protected void onPause() {
      super.onPause();
    }

    @Override
   protected void onDestroy() {
   super.onDestroy();
    }

    
    
    
    /**
     * Fetches the version JSON on a worker thread and hands it to myHandler, so version() runs on
     * the main thread where it can show a dialog.
     */
    private void autoUpgrade() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data;

					data = DataService.getVersion("http://api.app.example:70/lvbb-api/appversion?");

					// 通知主控制台获取版本成功，进行升级
					Log.e(mTag, data);
					Message msg = Message.obtain();
					msg.what = GET_VERSION_SUCCESS;
					msg.obj = data;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = GET_VERSION_SUCCESS;
					// A null obj reaches version() as the string "null", which is not empty but is
					// not a JSON object either, so the JSONObject constructor throws and the check
					// ends silently.
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
    }
    
    
    /**
     * Compares the server's versioncode with the installed versionName read as a double. Example:
     * installed "1.2" against 1.3 shows the dialog and the notification, while 1.2 shows neither;
     * a versionName such as "1.2.3" is not a double, so parsing throws and nothing is shown.
     */
    protected void version(Object obj)
    {
    	try 
    	{
    		String data = String.valueOf(obj);
			if(!TextUtils.isEmpty(data))
			{
				JSONObject jsonobj = new JSONObject(data);
				if(jsonobj.getInt("status") == 0)
				{
					JSONObject objResult = jsonobj.getJSONObject("result");
					
					PackageInfo info;
					info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
					Double mVerName = Double.parseDouble(info.versionName);
					
						if (objResult.getDouble("versioncode") > mVerName)
						{
							objResult.getString("download_url");
							showUpdateDialog(objResult.getString("download_url"));
							
							showOperateNotify();
						}
		
				}
			}
		} catch (Exception e) {
		}
    	
    }
    
    
    
	 /**
	  * Created while the activity is constructed on the main thread, so it handles messages there,
	  * which lets worker threads touch views through it.
	  */
	 @SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() 
	 {
			public void handleMessage(Message msg) 
			{
				try 
				{
					switch (msg.what) 
					{
						case DOWNLOAD_SIZE:
							// Integer percent, for example 256000 of 1024000 bytes gives 25%; the
							// bar's max is the content length, so its progress is set in raw
							// bytes.
							tv.setText(downLoadFileSize * 100 / fileSize + "%");
					        pb.setProgress(downLoadFileSize);
							break;
						case GET_VERSION_SUCCESS:
							version(msg.obj);
							break;
						case DOWNLOAD_SUCCESS:
							dismissWaiting();
							File file = (File)msg.obj;
							installApkFile(file);
							break;
						case DOWNLOAD_FAIL:
							dismissWaiting();
							ActivityHelper.ShowByStr(mContext, "下载失败");
							break;
						default:
							break;
					}
				} catch (Exception e) {
					Log.e(mTag, ""+e);
				}
			}
	  };
    /**
     * Runs on the download thread. Writes the body to download/Record-Yunchat-Client.apk under
     * external storage, reading 512 bytes at a time and posting DOWNLOAD_SIZE per chunk, so a 1 MB
     * file posts at least 2048 progress messages. The exception handler turns failures into
     * DOWNLOAD_FAIL.
     */
    private void doDownloadTheFile(String mUri) throws Exception
	{
		HttpURLConnection conn = null;
		try 
		{
			URL myURL = new URL(mUri);
			conn = (HttpURLConnection) myURL.openConnection();
			conn.connect();
			
			fileSize = conn.getContentLength();
			pb.setMax(fileSize);
			// Set after connect, so the timeout applies to the body reads below.
			conn.setReadTimeout(10 * 1000);
			
			File tempFile = new File(Environment.getExternalStorageDirectory() + "/download");
			if (!tempFile.exists())
				tempFile.mkdir();
			// A fixed name means each download overwrites the file from the previous one.
			File mFile = new File(tempFile, "Record-Yunchat-Client.apk");
			if (!mFile.exists())
				mFile.createNewFile();
			byte[] buf;
			int numread;
			
			// Only a 200 response writes the file and posts DOWNLOAD_SUCCESS. Any other code, or
			// a failure on the way, posts DOWNLOAD_FAIL.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				InputStream is = conn.getInputStream();
				if (is == null) throw new RuntimeException("stream is null");
				
				FileOutputStream fos = new FileOutputStream(mFile);
				buf = new byte[512];
				while (true) {
					numread = is.read(buf);
					if (numread <= 0)
						break;
					fos.write(buf, 0, numread);
					
					downLoadFileSize = downLoadFileSize + numread;
					Message msg = Message.obtain();
					msg.what = DOWNLOAD_SIZE;
					myHandler.sendMessage(msg);
				}
				
				fos.flush();
				fos.close();
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_SUCCESS;
				msg.obj = mFile;
				myHandler.sendMessage(msg);
			} 
			else
			{
				myHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
			
			conn.disconnect();
		} catch (Exception ex) {
			Log.e(mTag, ""+ex);
			myHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
		finally
		{
			conn.disconnect();
		}
		
	}
    
    
    
    // 弹出更新对话框
 	public void showUpdateDialog(final String url) 
 	{
 		// The dialog cannot be cancelled, so it stays until one of its buttons is pressed.
 		// Upgrading shows the progress popup first and then downloads on a new thread, because the
 		// download blocks on the network.
 		new AlertDialog.Builder(mContext)// 创建AlertDialog
 				.setMessage(R.string.upgradeMsg).setCancelable(false)// 设置提示信息和不可以取消
 				.setPositiveButton(R.string.upgradeBtn,
 						new DialogInterface.OnClickListener()
 						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
 								showWaitDialog();
 								
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										try 
										{
											doDownloadTheFile(url);
										} catch (Exception e) {
										}
									}
								}).start();

							}
						})// 当启动更新按钮时执行的方法
				.setNegativeButton(R.string.upgradeCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}) // 当取消更新按钮时取消对话框
				.show();// 显示对话框
	}
    
    
    /**
     * Opens the system installer only when isSignedLikeThisApp accepts the file; otherwise it logs
     * and returns, and the file stays on disk.
     */
    public void installApkFile(File f) 
	{
	    if (f == null || !isSignedLikeThisApp(f))
	    {
	        Log.e(mTag, "downloaded package does not match this application");
	        return;
	    }
	    Intent intent = new Intent();
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setAction(android.content.Intent.ACTION_VIEW);    
	    String type = "application/vnd.android.package-archive";
	    Uri uri = Uri.fromFile(f);
	    intent.setDataAndType(uri, type);  
	    mContext.startActivity(intent);   	    
	}

    /**
     * Accepts the archive only when it declares this app's package name and its signature array
     * equals the installed one element by element, in order; a null or empty set of signatures, or
     * any exception, gives false.
     */
    private boolean isSignedLikeThisApp(File f)
    {
        try
        {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName))
                return false;
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            return false;
        }
    }
    
    
    
    
    /**
     * Dims the activity window to alpha 0.3, which dismissWaiting restores to 1, and creates the
     * popup only when none exists.
     */
    public void showWaitDialog()
	{
		Activity act = (Activity)mContext;
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		lp.alpha = 0.3f;
		act.getWindow().setAttributes(lp);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.downloadprogress, null);
		view.setAlpha((float) 0.5);
		if (mPWindow == null)
		{
			mPWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,true);
		}
		tv = (TextView) view.findViewById(R.id.tv);
		pb = (ProgressBar) view.findViewById(R.id.down_pb);
		tv.setText(downLoadFileSize / fileSize + "%");
		if(!mPWindow.isShowing())
			mPWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
    
    
    /**
     * Posts the update notification under id OPERATION_FLAG; tapping it starts this activity with
     * download=1, which onCreate reads. FLAG_UPDATE_CURRENT keeps one pending intent for request
     * code 0 and refreshes its extras. The static mCur is also reset to 0.
     */
    public void showOperateNotify(){
		NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence from = "驴宝宝";
		CharSequence message ="驴宝宝有新版本点击更新";
		
		Intent intent=new Intent(mContext,IndexFragmentActivity.class);
		mCur = 0;
		intent.putExtra("download", 1);
		PendingIntent contentIntent=PendingIntent.getActivity(this,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification operatenotify=new Notification();
		operatenotify.tickerText = "操作通知";
		operatenotify.icon = R.drawable.ic_launcher;                                 
		operatenotify.when =System.currentTimeMillis();  //设置该通知发生的时间
		operatenotify.flags = Notification.FLAG_AUTO_CANCEL ;  //点击后自动清除该通知
		// recoverBuilder carries the ticker, icon, time and flags set above into a builder, which
		// adds the title, text and tap intent.
		operatenotify = Notification.Builder.recoverBuilder(this, operatenotify).setContentTitle(from).setContentText(message).setContentIntent(contentIntent).build();
		manger.notify(OPERATION_FLAG, operatenotify);     		
	}
    
    
    /**
     * Only when the activity is not finishing is the popup dismissed and the field cleared;
     * otherwise the field keeps its popup.
     */
    public void dismissWaiting()
	{
    	try 
    	{
			if (mPWindow != null && mContext != null)
			{
				Activity act = (Activity)mContext;
				WindowManager.LayoutParams lp = act.getWindow().getAttributes();
				lp.alpha = 1;
				act.getWindow().setAttributes(lp);
				if (!act.isFinishing())
				{
					mPWindow.dismiss();
					mPWindow = null;
				}
			}		
		} catch (Exception e) {
		}
    	
	}
    /**
     * Builds the right-side menu with its items wired to onClick. The head image uses man for sex
     * 1 and women otherwise. The name and tv_exit label follow the login state at build time and
     * are not updated on later logins.
     */
    private void onSlidngmenu()
    {
    	 View view =  LayoutInflater.from(mContext).inflate(R.layout.slidngmenu, null);
    	 view.findViewById(R.id.ll_mine).setOnClickListener(this);
    	 view.findViewById(R.id.ll_message).setOnClickListener(this);
    	 view.findViewById(R.id.ll_share).setOnClickListener(this);
    	 view.findViewById(R.id.ll_weixin).setOnClickListener(this);
    	 view.findViewById(R.id.ll_counsel).setOnClickListener(this);
    	 img_phont = (ImageView) view.findViewById(R.id.img_head);
    	 tv_name = (TextView)view.findViewById(R.id.tv_name);
    	 
    	 tv_exit = (TextView)view.findViewById(R.id.tv_exit);
    	 tv_exit.setOnClickListener(this);
         slidingMenu = new SlidingMenu(mContext);
 		slidingMenu.setMode(SlidingMenu.RIGHT);
 		// Swipes do not open the menu, so it opens only from code, through showSindingmenu(0).
 		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
 		
		slidingMenu.setSecondaryMenu(view);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
 		slidingMenu.attachToActivity(this,SlidingMenu.SLIDING_CONTENT);
 		
 		try {
 			if(UserStatic.sex == 1){
 				img_phont.setBackgroundResource(R.drawable.man);
 			}else{
 				img_phont.setBackgroundResource(R.drawable.women);
 			}
 			if(baseLogin()){
 				tv_name.setText(UserStatic.username);
 				tv_exit.setText("安全退出");
 			}else{
 				tv_name.setText("");
 				tv_exit.setText("点击登录驴宝宝");
 			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds the menu first when it has not been created.
     */
    private void showSlidngmenu()
    {
    	if(slidingMenu!=null)
    	{
    		slidingMenu.showSecondaryMenu();
    	}
    	else
    	{
    		onSlidngmenu();
    		slidingMenu.showSecondaryMenu();
    	}
    }
    
	/**
	 * 0 opens the menu and 1 switches to tab 1 for a logged-in user; when logged out, 1 does
	 * nothing, not even the login dialog, and other values are ignored.
	 */
	@Override
	public void showSindingmenu(int i) 
	{
		if(i == 0)
		{
			showSlidngmenu();
		}else if(i == 1){
			if(baseLogin()){
				mCur = 1;
            	swtichFragment();
			}
		}
	}

	
	
	/**
	 * showContent slides the menu away; with no menu built there is nothing to close.
	 */
	public void closeSindingmenu()
	{
		if(slidingMenu == null)
		{
			
		}
		else
		{
			slidingMenu.showContent();
		}
	}
	public String getUrl()
	{
		return url;
	}
	
	 /**
	  * Builds the share popup once, and showPopWindow reuses it afterwards. Its four targets are
	  * WeChat timeline, WeChat chat, Qzone and QQ, and tapping the backdrop dismisses it.
	  */
	 private void initPopWindow()
    {
    	pop = new PopupWindow(mContext);
    	view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
    	RelativeLayout parent = (RelativeLayout)view.findViewById(R.id.parent);
    	ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
    	pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
    	pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    	// PopupWindow needs a background drawable before outside touches can dismiss it, so an
    	// empty one is set.
    	pop.setBackgroundDrawable(new BitmapDrawable());
    	pop.setFocusable(true);
    	pop.setOutsideTouchable(true);
    	pop.setContentView(view);
    	BitmapFactory.Options opt = new BitmapFactory.Options();

    	// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4 for the backdrop bitmap.
    	opt.inPreferredConfig = Bitmap.Config.RGB_565;
 
    	opt.inPurgeable = true;

    	opt.inInputShareable = true;

    	//获取资源图片

    	InputStream is = getResources().openRawResource(R.drawable.bg_transparent);
 
    	Bitmap bm = BitmapFactory.decodeStream(is,null,opt);
 
    	BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
 
        parent.setBackground(bd);
    	LinearLayout llwechatfriendcircle = (LinearLayout) view.findViewById(R.id.llwechatfriendcircle);
    	LinearLayout llwechatfriend = (LinearLayout) view.findViewById(R.id.llwechatfriend);
    	LinearLayout llqq = (LinearLayout)view.findViewById(R.id.llqq);
    	LinearLayout llqzone = (LinearLayout)view.findViewById(R.id.llqzone);
    	parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 pop.dismiss();
	             ll_popup.clearAnimation();
			}
		});
    	llwechatfriendcircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
                ll_popup.clearAnimation();
                // The app id is registered with the WeChat API before each send.
                api.registerApp("YOUR_WX_APP_ID");
            	//初始化一个WXWebpageObject对象，填写分享的网页地址
            	WXWebpageObject webpage = new WXWebpageObject();
            	webpage.webpageUrl = getUrl();
            	// 用WXWebpageObject对象初始化一个WXMediaMessage对象
            	WXMediaMessage msg = new WXMediaMessage(webpage);
            	msg.title = title;
            	msg.description = title;

            	// Timeline posts to the moments feed; the chat button below sends the same message
            	// with WXSceneSession instead.
            	sendToWeChat(msg, SendMessageToWX.Req.WXSceneTimeline);
            	pop.dismiss();
			}
		});
    	llwechatfriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
                ll_popup.clearAnimation();
                api.registerApp("YOUR_WX_APP_ID");
            	//初始化一个WXWebpageObject对象，填写分享的网页地址
            	WXWebpageObject webpage = new WXWebpageObject();
            	webpage.webpageUrl = getUrl();
            	// 用WXWebpageObject对象初始化一个WXMediaMessage对象
            	WXMediaMessage msg = new WXMediaMessage(webpage);
            	msg.title = title;
            	msg.description = title;
            	sendToWeChat(msg, SendMessageToWX.Req.WXSceneSession);
            	pop.dismiss();
			}
		});
    		llqzone.setOnClickListener(new View.OnClickListener() {   
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
                ll_popup.clearAnimation();
                Bundle params = new Bundle();
                // With shareType at 1 the targetUrl branch runs, so the post carries title,
                // summary, link and the one image URL in a list.
                params.putInt("req_type", shareType);
                //分享的标题。注：PARAM_TITLE、PARAM_IMAGE_URL、PARAM_SUMMARY不能全为空，最少必须有一个是有值的。
                params.putString("title", title);
                //分享的摘要。注：PARAM_TITLE、PARAM_IMAGE_URL、PARAM_SUMMARY不能全为空，最少必须有一个是有值的。
                params.putString("summary", title);
                //这条分享消息被好友点击后的跳转URL。
                if(shareType != 6){
                params.putString("targetUrl", getUrl());
                }
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(imgurl);
                params.putStringArrayList("imageUrl", imageUrls);
                doShareToQzone(params);
			}
		});
    	
    	llqq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
                ll_popup.clearAnimation();
                
                final Bundle params = new Bundle();
				 // With shareTypeQQ at 1, title, targetUrl and summary are all the page link, and
				 // the second put below writes imageUrl again with the same value; only for type 5
				 // would it write imageLocalUrl.
				 if(shareTypeQQ != 5){
	                params.putString("title", getUrl());
	                params.putString("targetUrl", getUrl());
					params.putString("summary", getUrl());
	             }
                params.putString("imageUrl", imgurl);
                params.putString(shareTypeQQ == 5?   "imageLocalUrl": "imageUrl", imgurl);
				params.putString("appName", mContext.getResources().getString(R.string.app_name));
				params.putInt("req_type", shareTypeQQ);
				params.putInt("cflag", mExtarFlag);
                doShareToQQ(params);
			}
		});
    	
    	

    }
    	/**
    	 * Anchors the popup to the bottom of the screen, building it on first use; logged-out
    	 * users also get a note about a reward for sharing after login.
    	 */
    	private void showPopWindow()
    	{
    		if(pop!=null)
    		{
    			pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    		}else
    		{
    			initPopWindow();
    			pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    		}
    		if(!baseLogin()){
    			ActivityHelper.ShowByStr(mContext, "登陆后分享有红包哦");
    		}
    	}
    	
    	/**
    	 * Shares the message to WeChat in the scene given, with the page's image as its thumbnail.
    	 * The image is fetched, and the share sent, on a worker thread, so that a slow network
    	 * doesn't block the main thread.
    	 */
    	private void sendToWeChat(final WXMediaMessage msg, final int scene)
    	{
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				Bitmap bmp = null; 
    				try {    		
    					bmp  = BitmapFactory.decodeStream(new URL(imgurl).openStream());
    				} catch (MalformedURLException e) {
    					e.printStackTrace();
    				}catch (IOException e) {
    					e.printStackTrace();
    				}
    				// The thumbnail is scaled to a 150 by 150 pixel square, whatever the image's
    				// aspect ratio. When the image cannot be fetched, the share goes without one.
    				if (bmp != null) {
    					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
    					// The full-size image is no longer needed once scaled; bmpToByteArray
    					// recycles the thumbnail after encoding it, so thumbBmp must not be used
    					// after the next line.
    					bmp.recycle();
    					msg.thumbData = bmpToByteArray(thumbBmp, true);  
    				}
    				SendMessageToWX.Req req = new SendMessageToWX.Req();
    				// Example: type "webpage" at 1234 ms gives "webpage1234", so each request gets
    				// a fresh transaction string.
    				req.transaction = buildTransaction("webpage");
    				req.message = msg;
    				req.scene = scene;
    				api.sendReq(req);   
    			}
    		}).start();
    	}
    	
    	private String buildTransaction(final String type)
    	{
    		// A null type gives just the millisecond count.
    		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    	}
    	 /**
    	  * Encodes as PNG, which is lossless, so the quality value 100 does not change the output.
    	  * Recycling waits until after compress has read the pixels, and the caller must not use
    	  * bmp afterwards when needRecycle is true.
    	  */
    	 public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
    	        ByteArrayOutputStream output = new ByteArrayOutputStream();
    	        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
    	        if (needRecycle) {
    	            bmp.recycle();
    	        }
    	        
    	        byte[] result = output.toByteArray();
    	        try {
    	            output.close();
    	        } catch (Exception e) {
    	            e.printStackTrace();
    	        }
    	        return result;
    	    }
    	 
    	 /**
    	  * Creates the Tencent instance on first use, then shares on a new thread so the main
    	  * thread stays free; the null check covers createInstance returning null, and the outcome
    	  * goes to qZoneShareListener.
    	  */
    	 private void doShareToQzone(final Bundle params) {
    	        if (mTencent == null) {
    	            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    	        }
    	        new Thread(new Runnable() {

    	            @Override
    	            public void run() {
    	                if (null != mTencent) {
    	                    mTencent.shareToQzone(IndexFragmentActivity.this, params, qZoneShareListener);
    	                }
    	            }
    	        }).start();
    	    }
    	
    	/**
    	 * Same lazy Tencent setup as doShareToQzone, sharing to QQ with the outcome reported to
    	 * qqShareListener.
    	 */
    	private void doShareToQQ(final Bundle params) {
            if (mTencent == null) {
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mTencent.shareToQQ(IndexFragmentActivity.this, params, qqShareListener);

                }
            }).start();
        }
  
}
