/*
 * Shows a paged list of type 1 messages with pull-to-refresh, and opens a map at a row's
 * coordinates when the row is tapped. Every load goes through doLoadMore. It waits 500 ms, fetches
 * one page on a worker thread and posts the reply text to myHandler. On the main thread, handData
 * parses the reply into mList and onSuccess shows it, or onFail handles a null reply. These steps
 * share pageindex, mList, localCount and the isLoading and isRefreshed flags. Refresh and retry
 * reset the page to 1, load-more moves it forward, and isLoading keeps refresh and load-more from
 * starting a second request while one is pending.
 */
package com.selnefen.lvbb.activity;

import android.annotation.SuppressLint;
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
import com.selnefen.lvbb.adapter.ExceptionAdapter;
import com.selnefen.lvbb.model.ExceptionModel;
import com.selnefen.lvbb.model.UserStatic;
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
 * 设备异常
 */
@SuppressLint("HandlerLeak")
public class DeviceExceptionActivity extends BaseActivity implements
                                                  View.OnClickListener,
                                                  AdapterView.OnItemClickListener,
                                                  RetryLoadingListener,
                                                  PullDownRefreshView.onLoadMoreListener
{
    private final String mTag = "ExceptionActivity";

    /**
     * Prompt layouts that LoadingHelper switches between. The list itself is only made visible in
     * onSuccess.
     */
    private LinearLayout loading_prompt_layout,loading_empty_view;
    private LoadingHelper loadingHelper;
    private ListView mlistView;
    private PullDownRefreshView refreshView; // ListView封装
    private ExceptionAdapter adapter;

    private List<ExceptionModel> mList;

    private int totalCount;
    /**
     * One-based page number sent with each request. The worker thread reads it when the delayed
     * task runs, so the value at that moment is what gets requested.
     */
    public int pageindex=1;
    /**
     * Must match the "20" page size sent in doLoadMore. onSuccess compares localCount with it, and
     * any page shorter than this is taken as the last one.
     */
    public int DataSizePerPage = 20; // 每页加载个数
    /**
     * Reset for every reply with status 0, so a result with no rows counts as a short page.
     */
    private int localCount = 0; // 本页获得条数

  

    private static final int GET_RECOMEND_DATA = 1;
    private static final int GET_RECOMEND_MORE_DATA = 2;

    /**
     * Set by doLoadMore and cleared only in onSuccess or onFail. While it is true, refresh and
     * load-more request nothing.
     */
    boolean isLoading=false;
    boolean isLoadMore = false;
    /**
     * Tells onSuccess to build a new adapter over the list that handData created for page 1,
     * instead of notifying the existing adapter.
     */
    boolean isRefreshed = false;

    private LinearLayout llBack;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exception);
        init();
        
        // Assigned after init() has already started the first load. The request reads this static
        // field only when the 500 ms delayed task runs, so it still sends 1. ExceptionActivity
        // sets the same static field to 0.
        ExceptionAdapter.type = 1;
    }

    private void init() {
        llBack = (LinearLayout)findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        
        loading_empty_view = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
        loading_prompt_layout = (LinearLayout) findViewById(R.id.loading_prompt_linear);
        mlistView = (ListView) findViewById(R.id.pulldown_listview);

        // The helper shows the loading, empty and error prompts. Its retry action calls back into
        // OnRetryClick on this activity.
        loadingHelper = new LoadingHelper(mContext,loading_prompt_layout,loading_empty_view);
        loadingHelper.ShowLoading();
        loadingHelper.SetRetryListener(this); // 设置重新刷新事件监听
        // 加载下拉刷新
        refreshView = (PullDownRefreshView) findViewById(R.id.pulldown_refreshview);
        refreshView.setOnRefreshListener(pullrefreshListener,4);
        refreshView.setOnLoadMoreListener(this);
        
        // From here on, the list is the refresh view's second child, not the view found by id
        // above. Item clicks and the adapter are attached to this one.
        mlistView = (ListView) refreshView.getChildAt(1);

        mlistView.setFocusable(false);
        mlistView.setOnItemClickListener(this);
        // First load, for page 1. With no adapter yet, onSuccess will create one.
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
        // On the back key this starts MessageActivity and finishes this screen, and the event is
        // still passed on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used by both the back key and the back button. It starts a new MessageActivity, then
     * finishes this activity.
     */
    private void goBack() {
        Intent intent = new Intent(mContext,MessageActivity.class);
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
    
    /**
     * Built when the activity is constructed, so it already exists when init() registers it. The
     * refresh work is posted to the view and runs later on the main thread's queue.
     */
    private final PullDownRefreshView.pullToRefreshListener pullrefreshListener = new PullDownRefreshView.pullToRefreshListener() {
        @Override
        public void onRefresh() {
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.setOnLoadState(false,true);
                    // A pull made while a request is pending only changes the load state.
                    // Otherwise page 1 is requested, and isRefreshed makes onSuccess rebuild the
                    // adapter.
                    if (isLoading == false)
                    {
                        pageindex = 1;
                        isRefreshed= true;
                        doLoadMore();
                    }
                }
            });
        }
    };
    

    /**
     * Marks a request as pending, then after 500 ms runs one page request off the main thread.
     * This Handler uses the looper of the thread that calls doLoadMore.
     */
    public void doLoadMore()
    {
        isLoading=true;
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                // The request runs on a worker thread; the reply still reaches myHandler on the
                // main thread.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        // request for data
                        try
                        {
                            // Asks for page pageindex of messages of the current static type, 20
                            // per page, for UserStatic.LVBB_ID. The reply text is passed on
                            // unchanged.
                            String data = DataService.messagesList("http://api.service.example:70/lvbb-api/messages/list?",
                                                                   UserStatic.LVBB_ID,
                                                                   String.valueOf(ExceptionAdapter.type),
                                                                   String.valueOf(pageindex),
                                                                   "20");
                            Message msg = Message.obtain();
                            msg.what = GET_RECOMEND_DATA;
                            msg.obj = data;
                            myHandler.sendMessage(msg);
                        } catch (Exception e)
                        {
                            // Any failure is sent as null, so the handler shows the error view with
                            // its retry.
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
     * Created with the activity on the main thread, so replies are handled where views may be
     * changed. Only GET_RECOMEND_DATA is acted on.
     */
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case GET_RECOMEND_DATA:
            {
                String data = (String) msg.obj;
                // A null reply means the request threw. onFail steps the page back, and mList is
                // left as it was.
                if (data == null) {
                    onFail();
                    break;
                }
                handData(data);
                // onSuccess runs after every non-null reply, including one that handData could not
                // use, so isLoading is cleared on that path too.
                onSuccess();
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Called by the refresh view for the next page. pageindex moves forward only when no request
     * is pending, so a second trigger during a load does not skip a page.
     */
    @Override
    public void onLoadMore()
    {
        refreshView.setOnLoadState(false,false);
        isLoadMore = true;
        if (isLoading == false)
        {
            pageindex++;
            doLoadMore();
        }
        
    }

    public void onFail()
    {
        isLoading = false;
        // A later page that failed is asked for again by the next load-more.
        if (pageindex > 1)
            pageindex--;
        // The error view carries the retry action, which leads to OnRetryClick.
        loadingHelper.ShowError("显示网络出错信息!");
    }

    /**
     * Parses one reply into mList. Page 1, or a missing list, starts a new list, and later pages
     * append to it. Only status 0 adds rows. Any other status adds nothing, and a JSON error is
     * only printed, leaving any rows added before it.
     */
    protected void handData(String data)
    {

        // 从文档中获取数据存入到list中
        if (data!=null && !data.equals("null"))
        {
            // Starting a new list on page 1 is what lets a refresh or a retry drop the old rows.
            if (pageindex<=1||mList==null)
            {
             mList = new ArrayList<ExceptionModel>();
            }

            JSONObject objData, obj;
            try
            {
                objData = new JSONObject(data);
                int status = objData.getInt("status");

                if (status ==  0)
                {
                    localCount = 0;
                    String result = objData.getString("result");
                    // getString returns an array's JSON text, so this skips only a result given as
                    // an empty string. A result that is not an array fails in getJSONArray and is
                    // caught below.
                    if (!result.equals(""))
                    {
                        JSONArray arr = objData.getJSONArray("result");
                        localCount = arr.length();

                        for (int i = 0; i < arr.length(); i++)
                        {
                            obj = arr.getJSONObject(i);
                            // Any key that is missing or JSON null is left unset on the model, so
                            // lat or lng may be unset when onItemClick reads them.
                            ExceptionModel model = new ExceptionModel();
                            // 获取json中的属性值
                            if (!obj.isNull("id"))
                            {
                                model.setId(obj.getString("id"));
                            }
                            if (!obj.isNull("msgTime"))
                            {
                                model.setMsgTime(obj.getString("msgTime"));
                            }
                            if (!obj.isNull("msgTitle"))
                            {
                                model.setMsgTitle(obj.getString("msgTitle"));
                            }
                            if (!obj.isNull("msgContent"))
                            {
                                model.setMsgContent(obj.getString("msgContent"));
                            }
                            if (!obj.isNull("lat"))
                            {
                                model.setLat(obj.getString("lat"));
                            }
                            if (!obj.isNull("lng"))
                            {
                                model.setLng(obj.getString("lng"));
                            }
                            
                            mList.add(model);// 集合中添加对象
                        }
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else
        {
            // This covers the literal text "null"; a null reply goes to onFail.
            Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the screen after a parsed reply. It hides the loading prompt, ends a pull refresh,
     * then shows either the empty prompt, a new adapter or the grown list.
     */
    public void onSuccess()
    {
        isLoading = false;
        loadingHelper.HideLoading(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    
        // The refresh header is finished also when no adapter exists yet (an empty or failed
        // first load).
        if (refreshView.getRefreshState())
        {
            refreshView.finishRefreshing();
        }
        refreshView.setOnLoadState(false,false);
        // 判断是否全部为空
        if (mList == null || mList.size() == 0)
        {
            // 站位
            if (pageindex==1)
                loadingHelper.ShowEmptyData();
            // With no rows at all, the empty prompt appears only on page 1. The footer is removed
            // so no further page is offered.
            refreshView.removeListFootView();
        } else
        {
            if (mList == null)
            {
                Toast.makeText(mContext, R.string.loading_data_finished, Toast.LENGTH_SHORT).show();
                refreshView.removeListFootView();
            } else
            {
                // After a refresh or retry, handData made a new list, so a new adapter is built
                // over it. Otherwise the same list grew, and notifying the adapter is enough.
                if (adapter == null || isRefreshed) {
                    adapter = new ExceptionAdapter(mContext,mList);
                    mlistView.setAdapter(adapter);
                    isRefreshed = false;
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            // The footer is set up again after each page that has rows. The check below removes it
            // once a short page arrives.
            refreshView.initListFootView(adapter);
            // A short page ends paging. With DataSizePerPage at 20, a page of 7 rows removes the
            // footer, while 20 keeps it.
            if (localCount <DataSizePerPage)
                refreshView.removeListFootView();
        }
    }
    
    @Override
    // 重新刷新的监听事件
    public void OnRetryClick() {
        // Starts again from page 1 with the loading prompt shown, and starts its request without
        // looking at isLoading.
        loadingHelper.ShowLoading();
        // adapter is set only in onSuccess when mList has rows, so mList is not null here.
        if (adapter != null)
        {
            mList.clear();
        }
        refreshView.setOnLoadState(false,false);
        pageindex = 1;
        // Page 1 builds a new list, so the adapter is built again as after a refresh.
        isRefreshed = true;
        doLoadMore();
    }

    /**
     * position indexes mList directly. The map screen receives that row's lat and lng strings.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(mContext,ExceptionPositionMapActivity.class);
        intent.putExtra("lat", mList.get(position).getLat());
        intent.putExtra("lng", mList.get(position).getLng());        
        mContext.startActivity(intent);
    }
}
