/*
 * Shows a paged news list inside a pull-down refresh view. It fetches one page at a time from a
 * remote endpoint and opens each item either as an in-app detail or as a web page. doLoadMore
 * waits half a second, then a worker thread fetches the page for pageindex and hands the raw text
 * to myHandler on the main thread. There handData parses it into mList, and onSuccess updates the
 * adapter, the load-more footer and the loading prompts. The isLoading flag spans that whole trip
 * and keeps pull-to-refresh and load-more from starting a second fetch. isRefreshed tells
 * onSuccess to build a fresh adapter instead of notifying the old one.
 */
package com.selnefen.lvbb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.adapter.NewsAdapter;
import com.selnefen.lvbb.model.NewsModel;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.pulldownlistview.LoadingHelper;
import com.selnefen.lvbb.util.pulldownlistview.PullDownRefreshView;
import com.selnefen.lvbb.util.pulldownlistview.RetryLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯列表
 */
@SuppressLint("HandlerLeak")
public class NewsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,RetryLoadingListener,PullDownRefreshView.onLoadMoreListener{
	/**
	 * Tag used for the log line written in onItemClick.
	 */
	private final String mTag = "ExceptionActivity"; 
	private LinearLayout llBack;

	private PullDownRefreshView refreshView;
	/**
	 * One-based page number sent with each request; page 1 (or less) makes handData start a new
	 * list instead of appending.
	 */
	public int pageindex=1;
	/**
	 * Expected page size; a page that returns fewer items than this is taken as the last one, and
	 * the load-more footer is removed.
	 */
	public int DataSizePerPage=10;
	/**
	 * Number of items in the most recently parsed page; it is reset to 0 for every status-0 reply.
	 */
	private int localCount=0;
	/**
	 * True from doLoadMore until onSuccess or onFail; onLoadMore and refresh skip fetching while
	 * it is set.
	 */
	boolean isLoading=false;
	boolean isLoadMore=false;
	/**
	 * Set by refresh and retry so that the next onSuccess creates and attaches a new adapter;
	 * cleared once that is done.
	 */
	boolean isRefreshed=false;
	 private LinearLayout loading_empty_view;
	    private LinearLayout loading_prompt_layout;
	    private LoadingHelper loadingHelper;
	
private NewsAdapter adapter;
private ListView mlistView;
private List<NewsModel> mList;
private int totalCount ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		init();
	}

	private void init() {
		llBack=(LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		
		  loading_empty_view = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
	        loading_prompt_layout = (LinearLayout) findViewById(R.id.loading_prompt_linear);
	        mlistView = (ListView) findViewById(R.id.pulldown_listview);
	        // Switches between the loading prompt and the empty prompt; its retry action calls
	        // OnRetryClick.
	        loadingHelper = new LoadingHelper(mContext, loading_prompt_layout,loading_empty_view);
	        loadingHelper.ShowLoading();
	        loadingHelper.SetRetryListener(this);
	        refreshView = (PullDownRefreshView) findViewById(R.id.pulldown_refreshview);
	        PullDownRefreshView.overBitmap = R.drawable.information;
	        refreshView.setOnRefreshListener(pullrefreshListener,5);
	        refreshView.setOnLoadMoreListener(this);
	        // The list that is actually filled is the refresh view's second child, which replaces
	        // the lookup above.
	        mlistView = (ListView) refreshView.getChildAt(1);
	        mlistView.setFocusable(false);
	        mlistView.setOnItemClickListener(this);
	        // Starts the first fetch, with pageindex still 1.
	        doLoadMore();
	}
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}
	private void initData() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void goBack() {
		// Leaving the news list by the back key or the back bar always opens the message screen
		// and closes this one.
		Intent intent =new Intent(mContext,MessageActivity.class);
		mContext.startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;		
		default:
			break;
		}
	}

	
	/* 分页异步访问数据 */
	private static final int GET_RECOMEND_DATA = 1;
	private static final int GET_RECOMEND_MORE_DATA = 2;
    public void doLoadMore(){
    	// Set before the delay, so a pull or scroll during the 500 ms wait does not start another
    	// fetch.
    	isLoading =true;
        // The Handler uses the looper of the thread that calls doLoadMore, so the half-second
        // delay elapses there before the worker thread starts.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The request blocks, so it runs on a worker thread; the reply comes back
                // through myHandler.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The page size is sent as "10", matching DataSizePerPage; pageindex
                            // is read when the worker runs, after the delay.
                            String data = DataService.newsList("http://api.app.example:70/lvbb-api/news/list?",String.valueOf(pageindex),"10");
                            Message msg = Message.obtain();
                            msg.what = GET_RECOMEND_DATA;
                            msg.obj = data;
                            myHandler.sendMessage(msg);
                        } catch (Exception e)
                        {
                            // Any failure is reported as a null payload under the same code, so
                            // handData shows its error toast and onSuccess still clears the
                            // loading state.
                            Message msg = Message.obtain();
                            msg.what = GET_RECOMEND_DATA;
                            msg.obj = null;
                            myHandler.sendMessage(msg);
                        }
                    }
                }).start();
                
            }
        }, 500);
    }
    /**
     * Created along with the activity on the main thread, so handleMessage runs there and may
     * touch views and mList.
     */
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // The order matters: onSuccess relies on the mList and localCount that handData
                // has just set.
                case GET_RECOMEND_DATA:
                    {
                        String data = (String) msg.obj;
                        handData(data);
                        onSuccess();
                        break;
                    }
                default:
                    break;
            }
        }
    };
    @Override
    public void onLoadMore(){
    	refreshView.setOnLoadState(false, false);
    	isLoadMore=true;	
    	// While a fetch is in flight the page is not advanced, so no page is skipped; reaching the
    	// end twice quickly on page 2 moves to page 3 only once.
    	if(!isLoading){
                 pageindex++;
            doLoadMore();
    	}
    }
    /**
     * Clears the loading flag and replaces the list with the network-error prompt.
     */
    public void onFail(){
    	isLoading=false;
    	loadingHelper.ShowError("显示网络出错信息!");
    }
    protected void handData(String data) {
        // A reply of the literal text "null" is treated like a missing reply.
        if (data != null && !data.equals("null"))
            {
                // After a refresh pageindex is 1, so the old items are dropped and the new page
                // replaces them; on page 3 the parsed items are appended instead.
                if (pageindex <= 1 || mList  == null)
                    {
                        mList  = new ArrayList<NewsModel>();
                    }
                try
                    { 
                        JSONObject objData = new JSONObject(data);
                        // Only status 0 counts as success; any other status leaves mList and
                        // localCount unchanged.
                        if (objData.getInt("status") == 0)
                            {
                        
                                localCount = 0;
                                // A result given as an empty string means no items; localCount
                                // stays 0, which later removes the footer.
                                if (!objData.getString("result").equals(""))
                                    {
                                        JSONArray arr = objData.getJSONArray("result");
                                        localCount = arr.length();
                                        for (int i = 0; i < arr.length(); i++)
                                            {
                                                JSONObject obj = arr.getJSONObject(i);
                                                NewsModel model = new NewsModel();
                                                // Each field is copied only when it is present and
                                                // non-null, so absent fields keep the model's
                                                // defaults.
                                                if (!obj.isNull("id"))
                                                    {
                                                        model.setId(obj.getString("id"));
                                                    }
                                                if (!obj.isNull("title"))
                                                    {
                                                        model.setTitle(obj.getString("title"));
                                                    }
                                                if (!obj.isNull("content"))
                                                    {
                                                        model.setContent(obj.getString("content"));
                                                    }
                                                if (!obj.isNull("created"))
                                                {
                                                    model.setCreated(obj.getString("created"));
                                                }
                                                if (!obj.isNull("picurl"))
                                                    {
                                                        model.setPicurl(obj.getString("picurl"));
                                                    }
                                                if (!obj.isNull("linkurl"))
                                                    {
                                                        model.setLinkurl(obj.getString("linkurl"));
                                                    }
                                                mList.add(model);
                                            }
                                    }
                            }
                    } catch (JSONException e)
                    {
                        // A malformed reply is only logged; items added before the parse error
                        // stay in mList.
                        e.printStackTrace();
                    }
            } else
            {
                // Shown for a null reply; mList keeps its earlier contents.
                Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();;
            }
    }
    public void onSuccess(){
    	isLoading=false;
    	loadingHelper.HideLoading(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
		// The refresh animation is ended only once an adapter exists.
		if (refreshView.getRefreshState() && adapter != null) {
			refreshView.finishRefreshing();
		}
		refreshView.setOnLoadState(false, false);
	    if (mList != null && mList.size() != 0) {
                if (mList  == null)
                    {
                        Toast.makeText(mContext,R.string.loading_data_finished, Toast.LENGTH_SHORT).show();
                        refreshView.removeListFootView();
                    } else if (adapter != null && !isRefreshed)
                    {
                        adapter.notifyDataSetChanged();
                    } else
                    {
                        adapter = new NewsAdapter(mContext,mList );
                        mlistView.setAdapter(adapter);
                        isRefreshed = false;
                    }

                refreshView.initListFootView(adapter);
                // A full page of 10 keeps the footer, so the next scroll loads pageindex+1; a page
                // of 7 is below DataSizePerPage and removes the footer, which ends paging.
                if (localCount < DataSizePerPage)
                    {
                        refreshView.removeListFootView();
                    }
            } else
            {
                // The empty prompt appears only when the first page is empty; an empty later page
                // just removes the footer.
                if (pageindex == 1)
                    {
                        loadingHelper.ShowEmptyData();
                    }
                refreshView.removeListFootView();
            }
    }

	
	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		// mList is cleared only when an adapter exists; handData builds a new list for page 1
		// either way.
		if (adapter != null) {
			mList .clear();
		}
		 refreshView.setOnLoadState(false, false);
		pageindex=1;
		// Page 1 builds a new list, so the adapter is built again as after a refresh.
		isRefreshed = true;
		doLoadMore();
	}
	private PullDownRefreshView.pullToRefreshListener pullrefreshListener=new PullDownRefreshView.pullToRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Posted to the view, so the reset runs on the main thread.
			refreshView.post(new Runnable() {
				
				@Override
				public void run() {
					refreshView.setOnLoadState(false, true);
					// Ignored while a fetch is running; otherwise paging restarts from page 1.
					if (!isLoading) {
						pageindex = 1;				
						isRefreshed = true;
						doLoadMore();
				
					}
				}
			});
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// The click position is used directly as an index into mList.
		final String id=mList.get(position).getId();
		
		NewsModel model = mList.get(position);
		String luurl =model.getLinkurl();
		// Items without a link open the in-app detail screen; items with a link open it in
		// WebViews with the title.
		if(luurl == null || luurl.equals("")){
			Intent intent=new Intent(mContext,NewsDetail.class);
			Bundle bundle =new Bundle();
			intent.putExtra("title", model.getTitle());
			bundle.putString("content", model.getContent());
			Log.e(mTag, id);	
			try {
			     // The bundle title, with its first four characters dropped, overrides the plain
			     // title extra when putExtras merges it, so "abcdefgh" reaches NewsDetail as
			     // "efgh". A null title, or one shorter than four characters, throws here and is
			     // caught, and the full title extra stays.
			     bundle.putString("title", model.getTitle().substring(4));
			} catch (Exception e) {
			     e.printStackTrace();
			}
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}else{
			Intent intent=new Intent(mContext,WebViews.class);
			intent.putExtra("url", model.getLinkurl());
			intent.putExtra("title", model.getTitle());
			mContext.startActivity(intent);
		}
		
	}
}
