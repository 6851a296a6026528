/*
 * Shows a paged list of type 0 messages with pull-to-refresh, ten rows per page, and opens a map
 * at a row's position when the row is tapped. doLoadMore waits 500 ms and requests one page on a
 * worker thread. The reply text goes to myHandler, which on the main thread passes it to handData
 * for parsing and then to onSuccess for display, or sends a null reply to onFail. Refresh and
 * retry restart at page 1 and load-more asks for the next page. pageindex, mList, localCount and
 * the isLoading and isRefreshed flags carry state between these steps, and isLoading blocks a
 * second refresh or load-more while a request is pending.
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

@SuppressLint("HandlerLeak")
public class ExceptionActivity extends BaseActivity implements
                                                  View.OnClickListener,
                                                  AdapterView.OnItemClickListener,
                                                  RetryLoadingListener,
                                                  PullDownRefreshView.onLoadMoreListener
{
    private final String mTag = "ExceptionActivity";

    /**
     * Prompt layouts handled by LoadingHelper. The refresh view is only made visible once
     * onSuccess runs.
     */
    private LinearLayout loading_prompt_layout,loading_empty_view;
    private LoadingHelper loadingHelper;
    private ListView mlistView;
    private PullDownRefreshView refreshView; // ListView封装
    private ExceptionAdapter adapter;

    private List<ExceptionModel> mList;

    private int totalCount;
    /**
     * One-based page number put in each request. The worker thread reads it after the 500 ms
     * delay, so the value at that moment is sent.
     */
    public int pageindex=1;
    /**
     * Has to match the "10" page size in doLoadMore. onSuccess treats a page with fewer rows than
     * this as the last page.
     */
    public int DataSizePerPage = 10; // 每页加载个数
    private int localCount = 0; // 本页获得条数

  

    private static final int GET_RECOMEND_DATA = 1;
    private static final int GET_RECOMEND_MORE_DATA = 2;

    /**
     * Set by doLoadMore and cleared in onSuccess or onFail. While it is set, refresh and load-more
     * start no request.
     */
    boolean isLoading=false;
    boolean isLoadMore = false;
    /**
     * Set by refresh and retry so that onSuccess builds a new adapter over the list that handData
     * created for page 1.
     */
    boolean isRefreshed = false;

    private LinearLayout llBack;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exception);

        init();
        
        // Assigned after init() starts the first load. The request reads this static field 500 ms
        // later, so it sends 0. DeviceExceptionActivity sets the same static field to 1.
        ExceptionAdapter.type = 0;
    }

    private void init() {
        llBack = (LinearLayout)findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        
        loading_empty_view = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
        loading_prompt_layout = (LinearLayout) findViewById(R.id.loading_prompt_linear);
        mlistView = (ListView) findViewById(R.id.pulldown_listview);

        // The helper switches between the loading, empty and error prompts. Its retry action calls
        // OnRetryClick here.
        loadingHelper = new LoadingHelper(mContext,loading_prompt_layout,loading_empty_view);
        loadingHelper.ShowLoading();
        loadingHelper.SetRetryListener(this); // 设置重新刷新事件监听
        // 加载下拉刷新
        refreshView = (PullDownRefreshView) findViewById(R.id.pulldown_refreshview);
        refreshView.setOnRefreshListener(pullrefreshListener,3);
        refreshView.setOnLoadMoreListener(this);
        
        // The list actually used is the refresh view's second child, which replaces the view found
        // by id above. Clicks and the adapter go to this one.
        mlistView = (ListView) refreshView.getChildAt(1);

        mlistView.setFocusable(false);
        mlistView.setOnItemClickListener(this);
        // Loads page 1. With no adapter yet, onSuccess will create one.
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
        // On the back key this starts MessageActivity and finishes this screen, and the event then
        // goes on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the back key and the back button. It starts a new MessageActivity and finishes
     * this one.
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
     * Built when the activity is constructed, before init() registers it. The work is posted so it
     * runs later on the main thread's queue.
     */
    private final PullDownRefreshView.pullToRefreshListener pullrefreshListener = new PullDownRefreshView.pullToRefreshListener() {
        @Override
        public void onRefresh() {
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.setOnLoadState(false,true);
                    // While a request is pending, a pull only changes the load state. Otherwise
                    // page 1 is requested with isRefreshed set, so the adapter is rebuilt.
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
     * Marks a request as pending, then after 500 ms fetches one page on a new thread. This Handler
     * is bound to the looper of the calling thread.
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
                            // Requests page pageindex of messages of the current static type, ten
                            // per page, for UserStatic.LVBB_ID. The reply text is posted
                            // unchanged.
                            String data = DataService.messagesList("http://api.service.example:70/lvbb-api/messages/list?",
                                                                   UserStatic.LVBB_ID,
                                                                   String.valueOf(ExceptionAdapter.type),
                                                                   String.valueOf(pageindex),
                                                                   "10");
                            Message msg = Message.obtain();
                            msg.what = GET_RECOMEND_DATA;
                            msg.obj = data;
                            myHandler.sendMessage(msg);
                        } catch (Exception e)
                        {
                            // Failures are sent as null, which shows the error view with its
                            // retry.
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
     * Built with the activity on the main thread, so parsing and view updates happen there. Any
     * message other than GET_RECOMEND_DATA is ignored.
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
                // A null reply means the request threw. onFail steps the page back and leaves
                // mList unchanged.
                if (data == null) {
                    onFail();
                    break;
                }
                handData(data);
                // Runs after every non-null reply, even one that handData could not use, so
                // isLoading is cleared on that path too.
                onSuccess();
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Triggered by the refresh view for the next page. The page number moves forward only when
     * nothing is loading, so two quick triggers ask for one page.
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
        // The error view offers a retry, which calls OnRetryClick.
        loadingHelper.ShowError("显示网络出错信息!");
    }

    /**
     * Turns one reply into rows in mList. Page 1, or a missing list, starts a new list, and later
     * pages append to it. Rows are added only for status 0, and a JSON error is printed without
     * undoing rows already added.
     */
    protected void handData(String data)
    {

        // 从文档中获取数据存入到list中
        if (data!=null && !data.equals("null"))
        {
            // Making a new list on page 1 is how a refresh or a retry drops the rows shown before.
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
                    String result = objData.getString("result");
                    // getString gives an array's JSON text, so only a result that is an empty
                    // string is skipped here. A result that is not an array fails in getJSONArray
                    // and lands in the catch below.
                    if (!result.equals(""))
                    {
                        JSONArray arr = objData.getJSONArray("result");
                        localCount = arr.length();

                        for (int i = 0; i < arr.length(); i++)
                        {
                            obj = arr.getJSONObject(i);
                            // A key that is missing or JSON null leaves that field unset, so lat
                            // or lng may be unset when a row is tapped.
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
            // This is reached for the literal text "null"; a null reply goes to onFail.
            Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the screen after a parsed reply. It hides the loading prompt, finishes a pull
     * refresh, then shows the empty prompt or the rows.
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
            // With no rows, the empty prompt shows only on page 1. The footer is removed so no
            // further page is offered.
            refreshView.removeListFootView();
        } else
        {
            if (mList == null)
            {
                Toast.makeText(mContext, R.string.loading_data_finished, Toast.LENGTH_SHORT).show();
                refreshView.removeListFootView();
            } else
            {
                // After refresh or retry, mList is a new list, so a new adapter is built over it.
                // Otherwise the list only grew, and notifying the adapter is enough.
                if (adapter == null || isRefreshed) {
                    adapter = new ExceptionAdapter(mContext,mList);
                    mlistView.setAdapter(adapter);
                    isRefreshed = false;
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            // The footer is set up after each page that has rows. With DataSizePerPage at 10, a
            // page of 4 rows removes it, while a page of 10 keeps it.
            refreshView.initListFootView(adapter);
            if (localCount <DataSizePerPage)
                refreshView.removeListFootView();
        }
    }
    
    @Override
    // 重新刷新的监听事件
    public void OnRetryClick() {
        // Resets to page 1 with the loading prompt shown, and starts the request without looking
        // at isLoading.
        loadingHelper.ShowLoading();
        // An adapter exists only after onSuccess had rows, so mList is not null when clear() runs.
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
     * position is used as an index into mList. The map screen receives that row's lat and lng
     * strings.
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
