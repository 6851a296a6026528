/*
 * Lists the user's insurance policies and opens the detail screen for a policy whose status is 1.
 * Every onStart first shows any cached list, then fetches a fresh one on a background thread and
 * posts the reply, or null on failure, to myHandler. handDrvdata caches the raw "result" array,
 * rebuilds mList and sets a new adapter on the ListView. handCacheData parses the same array
 * shape, so the cache must keep holding the bare array text.
 */
package com.selnefen.lvbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.adapter.MysafeAdapter;
import com.selnefen.lvbb.bll.MyInsurance;
import com.selnefen.lvbb.model.InsuranceModel;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MysafeActivity extends BaseActivity implements View.OnClickListener{
		 private LinearLayout llBack;
		 private ListView lvMysafe;
		 private List<InsuranceModel> mList;
		 private MysafeAdapter adapter;
		 /**
		  * The only what code myHandler reacts to.
		  */
		 private final int GET_DRVDATA = 1;
	        @Override
		    protected void onCreate(Bundle savedInstanceState) {
			   super.onCreate(savedInstanceState);
			   setContentView(R.layout.mysafe);
			   init();
		    } 
			
		    private void init(){
		    	llBack = (LinearLayout) findViewById(R.id.llBack);
	    		llBack.setOnClickListener(this);
	    		lvMysafe = (ListView) findViewById(R.id.lv);
	    		
	    		// The listener field is already set here, because field initializers run before
	    		// onCreate.
	    		lvMysafe.setOnItemClickListener(listener);
	    		
		    }
		    
		    @Override
		    protected void onStart() {
		    	super.onStart();
		    	// Each return to the screen shows the cache at once and then replaces it with the
		    	// network reply.
		    	initData();
		    }
		    private void initData(){
		    	MyInsurance insurance = new MyInsurance(mContext);
				String data = insurance.getMyInsurance();
				// An empty string means nothing is cached; equals would throw if getMyInsurance
				// returned null.
				if(!data.equals("")){
					handCacheData(data);
				}
		    	new Thread(new Runnable() 
	    	    {	
	        		          
	        	    @Override
	        	    public void run()
	        	    {
	        	        try
	        	        {
	        	        	
	        	            // The request is keyed by UserStatic.userid and UserStatic.DEVICE_ID.
	        	            String data = DataService.insurance("http://api.service.example:70/lvbb-api/insurance?",UserStatic.userid, UserStatic.DEVICE_ID);
	     
	        	            Message msg = Message.obtain();
	        	            msg.what = GET_DRVDATA;
	        	            msg.obj = data;
	            	        myHandler.sendMessage(msg);
	            	      
	        	        }
	        	        catch (Exception e)
	        	        {
	        	            e.printStackTrace();
	        	        	// A null obj becomes "null" in the handler, which then shows the error
	        	        	// toast.
	        	        	Message msg = Message.obtain();
	        	            msg.what = GET_DRVDATA;
	        	            msg.obj = null;
	            	        myHandler.sendMessage(msg);

	        	        }
	        	    }
	            }).start();
		    }
		    private void handCacheData(String data){
		    	try{
		    		// A new list and adapter are built on every call, so rows never pile up across
		    		// refreshes.
		    		mList = new ArrayList<InsuranceModel>();
		    		JSONArray arr = new JSONArray(data);
		    		for(int i=0;i<arr.length();i++){
		    		    JSONObject obj=arr.getJSONObject(i);
		    			InsuranceModel model = new InsuranceModel();
		    			if(!obj.isNull("id")){
		    				model.setId(obj.getString("id"));
		    			}
		    			if(!obj.isNull("company")){
		    				model.setCompany(obj.getString("company"));
		    			}
		    			if(!obj.isNull("content")){
		    				model.setContent(obj.getString("content"));
		    			}
		    			if(!obj.isNull("period")){
		    				model.setPeriod(obj.getString("period"));
		    			}
		    			if(!obj.isNull("status")){
		    				model.setStatus(obj.getString("status"));
		    			}
		    			if(!obj.isNull("endTime")){
		    				model.setEndTime(obj.getString("endTime"));
		    			}
		    			mList.add(model);
		    		}
		    		adapter = new MysafeAdapter(mContext,mList);
		    		lvMysafe.setAdapter(adapter);
		    	}catch(JSONException e){
		    		e.printStackTrace();
		    	}
		    }
		    private  AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// The item comes from the list the adapter shows: mList may already be a newer
					// list whose reply failed to parse.
					InsuranceModel model = (InsuranceModel) parent.getItemAtPosition(position);
					int status = Integer.parseInt(model.getStatus());
					String id = model.getId();
					String company = model.getCompany();
					String content = model.getContent();
					String period = model.getPeriod();
					// Only items with status 1 open the detail screen; taps on any other status do
					// nothing.
					if(status == 1){
						Intent intent = new Intent(mContext,SafeDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						bundle.putString("company", company);
						bundle.putString("content", content);
						bundle.putString("period", period);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						// Finishing here removes this screen from the back stack once the detail
						// screen opens.
						finish();
					}
				}
		    };
	
			@Override
			public void onClick(View v){
			switch (v.getId()) 
			{
			case R.id.llBack:
				goBack();
				break;
			
			
			default:
				break;
			}
			}
			
			private Handler myHandler = new Handler()
	    	{
	    		@Override
	    		public void handleMessage(Message msg) 
	    		{
	    			switch (msg.what) 
	    			{
	    			case GET_DRVDATA:
	    				String drvData = String.valueOf(msg.obj);
	    				handDrvdata(drvData);
	    				break;

	    			default:
	    				break;
	    			}
	    		}
	    	};
		    protected void handDrvdata(String drvData)
		    {
		    	if(drvData!=null && !drvData.equals("null"))
				{
		    		// mList is reset before parsing, so a non-zero status or an empty result still
		    		// sets an empty adapter below and clears the cached rows already shown.
		    		mList = new ArrayList<InsuranceModel>();
		    		JSONObject objData = null;
		    		try 
		    		{
						objData = new JSONObject(drvData);
						int status = objData.getInt("status");
						if(status==0 && !objData.getString("result").equals(""))
						{
							MyInsurance insurance = new MyInsurance(mContext);
							// The raw "result" text is cached before it is parsed, in the
							// bare-array form that handCacheData reads.
							insurance.saveMyInsurance(objData.getString("result"));

							JSONArray arr = objData.getJSONArray("result");
				    		for(int i=0;i<arr.length();i++){
				    		    JSONObject obj=arr.getJSONObject(i);
				    			InsuranceModel model = new InsuranceModel();
				    			if(!obj.isNull("id")){
				    				model.setId(obj.getString("id"));
				    			}
				    			if(!obj.isNull("company")){
				    				model.setCompany(obj.getString("company"));
				    			}
				    			if(!obj.isNull("content")){
				    				model.setContent(obj.getString("content"));
				    			}
				    			if(!obj.isNull("status")){
				    				model.setStatus(obj.getString("status"));
				    			}
				    			if(!obj.isNull("period")){
				    				model.setPeriod(obj.getString("period"));
				    			}
				    			if(!obj.isNull("endTime")){
				    				model.setEndTime(obj.getString("endTime"));
				    			}
				    			mList.add(model);
				    		}
						}
						adapter = new MysafeAdapter(mContext,mList);
			    		lvMysafe.setAdapter(adapter);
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
				// Back closes this screen and returns to whatever screen lies below it.
				finish();
			}
}
