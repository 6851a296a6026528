/*
 * Builds order strings for PayTask and runs a payment. pays builds the order info, signs it
 * through SignUtils with RSA_PRIVATE, URL-encodes the signature and appends the sign type.
 * PayTask.pay then runs on a worker thread, because it blocks. Its result is posted to mHandler,
 * which shows a toast on the thread that created this object. pay only returns the unsigned order
 * string. pays and getSDKVersion cast the context to Activity, so the constructor must receive
 * one.
 */
package com.selnefen.lvbb.commons;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class PayHelpClass {

    public final static String PARTNER = "YOUR_PARTNER_ID";

    public final static String SELLER = "seller@mail.example";

    public static final String RSA_PRIVATE ="";
    private Context context;
    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so this class must
     * be created on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string returned by PayTask.pay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    public PayHelpClass(Context c){
        this.context = c;
    }

    /**
     * The String parameter named context is the order body, not an Android Context. The returned
     * order info carries no signature.
     */
    public String pay(String context,String money){
       return  getOrderInfo("驴宝宝充值", context, money);
    }

    public void pays(){
        String orderInfo = getOrderInfo("测试的商品", "该测试商品的详细描述", "0.01");
        String sign = sign(orderInfo);
        try {
            sign  = URLEncoder.encode(sign,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Final layout: orderInfo&sign="<url-encoded signature>"&sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                // This call blocks until the payment flow finishes, which is why it runs off the
                // main thread.
                String result = alipay.pay(payInfo, true);


                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;
    public void getSDKVersion() {
        PayTask payTask = new PayTask((Activity) context);
        payTask.getVersion();
    }

    /**
     * Each field is written as key="value" and joined with &. subject, body and price are inserted
     * unescaped, so they must not contain quotes or & characters.
     */
    private String getOrderInfo(String subject, String body, String price) {
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
                + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    }


    /**
     * Ten timestamp digits are followed by a random int, and the result is cut to 15 characters.
     * For example, a timestamp followed by -1234567 keeps only "-1234" of the random part. A
     * negative int puts a minus sign in the key. Two calls in the same second collide only if
     * those first five random characters match.
     */
    private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key += r.nextInt();
        key = key.substring(0, Math.min(15, key.length()));
        return key;
    }

    private String sign(String content) {
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }


}
