/*
 * Posts a URL-encoded form on a background thread and hands the response body, paired with a tag,
 * to a callback on the UI thread. The first argument is the URL, and each later "name,value"
 * argument becomes one form field. The pair's first value is the tag given to the constructor, or
 * "tag_is_null" for the two-argument one. Its second value is the body, or null when there is no
 * URL, the request fails or the body is blank. close() drops the callback and context, so a result
 * that arrives afterwards is thrown away.
 */
package com.selnefen.lvbb.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 用post方式去请求默认的json类型数据
 *
 */
public class GetDataByPostTask extends AsyncTask<String, String, Pair<String, String>> implements MyCloseable {
    /**
     * Only read as a null check in onPostExecute; it is cleared after delivery and by close(), and
     * either clears it so no callback runs.
     */
    private Context mContext;
    private Callback<Pair<String, String>> callback;
    /**
     * Passed back unchanged as the first value of the result pair so one callback can tell several
     * requests apart.
     */
    private String pairFirst = "";

    /**
     * 输入请求回调
     *
     * @param callback
     * @param context
     */
    public GetDataByPostTask(Callback<Pair<String, String>> callback, Context context) {
        this.callback = callback;
        this.pairFirst = "tag_is_null";
        this.mContext = context;
    }

    public GetDataByPostTask(Callback<Pair<String, String>> callback, Context context, String tag) {
        this.callback = callback;
        this.pairFirst = "tag_is_null";
        this.mContext = context;
        // Overrides the default set just above.
        this.pairFirst = tag;
    }


    @Override
    protected Pair<String, String> doInBackground(String... params) {
        // Runs on the worker thread; whatever sendData returns, including null, becomes the pair's
        // second value.
        return Pair.create(pairFirst, sendData(params));
    }

    /**
     * 发送数据
     *
     * @param params
     * @return
     */
    public String sendData(String... params) {
        String jsonStringFromHttp = null;
        // A missing URL returns null without any network access.
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        } else {
            List<NameValuePair> requestValues = new ArrayList<NameValuePair>(1);
            //多个参数的话params长度一定大于一
            System.out.println("请求网络时候所传递的参数++++++++++++++++++++++++++++++++++开始");
            System.out.println(params[0]);
            if (params.length > 1) {
                for (int i = 1; i < params.length; i++) {
                    // Each later param must be "name,value". Blank ones and ones ending in a comma
                    // or in "null" are left out of the form. The name ends at the first comma and
                    // the value is all the rest, commas included.
                    if ((params[i] != null) && !params[i].trim().equals("") && !(params[i].endsWith(",")) && !(params[i].endsWith("null"))) {
                        String[] temp = params[i].split(",", 2);
                        System.out.println("所传的参数为" + temp[0] + ":" + temp[1]);
                        requestValues.add(new BasicNameValuePair(temp[0], temp[1]));
                    }

                }
            }
            System.out.println("请求网络时候所传递的参数++++++++++++++++++++++++++++++++++结束");
            try {
                // If building this entity throws, the outer catch logs it and the method returns
                // null.
                HttpEntity requestHttpEntity = new UrlEncodedFormEntity(requestValues, "UTF-8");// 使用URL实体转换工具 
                HttpPost httpPost = new HttpPost(params[0]);
                httpPost.setEntity(requestHttpEntity);
                HttpClient httpClient = new DefaultHttpClient();
                // Connect and read timeouts are each 10000 ms, so a stalled server gives a null
                // result after about ten seconds per phase.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

                try {
                    // A timeout or I/O failure here is only logged; the body stays null and the
                    // finally block below returns null.
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    //再获得信息
                    jsonStringFromHttp = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                } finally {
                    // 去掉空白后为空则视为无结果
                    if (jsonStringFromHttp == null || jsonStringFromHttp.trim().equals("")) {
                        return null;
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        // Reached with the body text, or with null when the outer catch ran.
        return jsonStringFromHttp;
    }


    @Override
    protected void onPostExecute(Pair<String, String> datas) {
        super.onPostExecute(datas);
        // A task that was closed, or that already delivered, stops here and its result is dropped.
        if (callback == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        System.out.println("网络返回的结果++++++++++++++++++++++++++++++++++开始");
        // The "" prefix makes a null body print as "null" instead of failing.
        System.out.println("" + datas.second);
        System.out.println("网络返回的结果++++++++++++++++++++++++++++++++++++++结束");
        callback.onFinish(datas);
        // Clearing the context marks this task as delivered.
        mContext = null;
    }

    @Override
    public void close() {
        callback = null;
        mContext = null;
    }
}
