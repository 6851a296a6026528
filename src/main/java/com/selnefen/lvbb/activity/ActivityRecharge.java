/*
 * Drives one screen for four money operations: phone top-up, balance top-up, withdrawal and
 * transfer. The integer "model" from the launch bundle picks the operation and relabels the shared
 * layout. It also sets the default payment channel and the amount input style. Balance top-up gets
 * an order signed by the server, pays through the Alipay SDK on a worker thread, and then reports
 * the paid amount back to the server from mHandler. Phone top-up and withdrawal ask for a password
 * in a dialog and post straight to the server. Every result dialog closes the screen when
 * confirmed.
 */
package com.selnefen.lvbb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.commons.PayHelpClass;
import com.selnefen.lvbb.commons.PayResult;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.BeanMoney;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.wight.DialogDtaSelect;
import com.selnefen.lvbb.util.wight.DialogNotice;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值提现转账页面
 *
 */
public class ActivityRecharge extends BaseActivity {

    public static final String PARTNER = "YOUR_PARTNER_ID";
    public static final String SELLER = "seller@mail.example";

    private TextView tv_center;
    private RelativeLayout rl_zhifubao;
    private RelativeLayout rl_weixin;
    private RelativeLayout rl_yu_e;
    private RelativeLayout rl_tip;
    /**
     * Operation code read from the bundle in getmodel; it defaults to 1, and getmodel must run
     * before listaMount because listaMount branches on it.
     */
    private int model = 1;
    private LinearLayout llBack;
    private EditText ed_phone;
    private EditText ed_remoney;
    private TextView tv_ok;
    private TextView tvphone;
    private TextView pay_method;
    private TextView tv_reinfo;
    private TextView tvxt_size;
    /**
     * Amount sent to the server; it is kept in step with ed_remoney by the text watcher, and
     * listaMount resets it to the second preset ("20" in every branch).
     */
    private String money = "20";
    private ArrayList<String> listamount;
    private TextView img_zhifubao;
    private TextView img_wei;
    private TextView img_yu;
    /**
     * Message code that makes handler refresh the payment-channel indicators.
     */
    private final int IMAGESEL = 0;
    /**
     * Selected channel: 1, 2 and 3 light img_zhifubao, img_wei and img_yu respectively in
     * imageSelect.
     */
    private int payModel = 1;
    /**
     * Kept as a field so the password dialog's own oncRight can read the typed password back
     * through dg.retur().
     */
    private DialogNotice dg = null;
    private String payPhone;
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Both extras fall back to "" when absent, so the withdrawal balance check treats a
        // missing balance as insufficient.
        payPhone = rootBundle.getString("payPhone", "");
        balance = rootBundle.getString("balance", "");

        tv_center = (TextView) findViewById(R.id.tv_center);
        rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        rl_yu_e = (RelativeLayout) findViewById(R.id.rl_yu_e);
        rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);

        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        rl_zhifubao.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        rl_yu_e.setOnClickListener(this);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        pay_method = (TextView) findViewById(R.id.pay_method);
        tv_reinfo = (TextView) findViewById(R.id.tv_reinfo);

        tvphone = (TextView) findViewById(R.id.tvphone);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_phone.setText(ed_phone.getText().toString());
        ed_remoney = (EditText) findViewById(R.id.ed_remoney);
        ed_remoney.setOnClickListener(this);
        tvxt_size = (TextView) findViewById(R.id.tvxt_size);

        img_zhifubao = (TextView) findViewById(R.id.img_zhifubao);
        img_wei = (TextView) findViewById(R.id.img_wei);
        img_yu = (TextView) findViewById(R.id.img_yu);
        ed_remoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on user typing and on setText from moneySelect alike, so money always
                // mirrors the field text after any change.
                ActivityRecharge.this.money = s.toString();
            }
        });

        // getmodel sets model before listaMount reads it, so this order matters.
        getmodel();
        listaMount();
    }

    /**
	 * 充值、转账、提现的金额
	 */
    private void listaMount() {
        listamount = new ArrayList<>();
        // Starts with typing disabled; only models other than 0 re-enable numeric decimal input
        // below, so phone top-up amounts come only from the preset picker.
        ed_remoney.setInputType(InputType.TYPE_NULL);
        if (model == 2){
            ed_remoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); // 提现输入类型
            listamount.add("10");
            listamount.add("20");
            listamount.add("50");
            listamount.add("100");
        } else if (model == 0){
            listamount.add("10");
            listamount.add("20");
            listamount.add("30");
            listamount.add("50");
            listamount.add("100");
        } else {
            ed_remoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            listamount.add("10");
            listamount.add("20");
            listamount.add("50");
            listamount.add("100");
        }
        // Every branch puts "20" at index 1, so money starts as "20" even while the field itself
        // may still be empty.
        money = listamount.get(1);
    }

    /**
     * 获取操作标识
     */
    private void getmodel() {
        /*
         *  model充值模式
		 *  model标识 0手机充值,1,余额充值 2,余额提现 3，转帐
		 */
        model = rootBundle.getInt("model", 1);
        // Branches on model to relabel the title, the button and the captions, and to show or hide
        // the channel rows. Model 0 and any unknown value fall into the final else branch as phone
        // top-up.
        if (model == 1) {
            tv_center.setText("充值余额");
            rl_yu_e.setVisibility(View.GONE);
            tv_ok.setText("充值");
            tv_reinfo.setText("充值信息");
            tvphone.setText("充值账号");
            pay_method.setText("选择充值方式");
            rl_tip.setVisibility(View.GONE);
            ed_phone.setText(UserStatic.phone);
            // Balance top-up defaults to channel 1, the only channel paySign handles.
            payModel = 1;
        } else if (model == 2) {
            tv_center.setText("余额提现");
            rl_weixin.setVisibility(View.GONE);
            rl_yu_e.setVisibility(View.GONE);
            tv_ok.setText("提现");
            tv_reinfo.setText("提现信息");
            tvxt_size.setText("提现金额");
            tvphone.setText("提现账号");
            pay_method.setText("选择提现方式");
            rl_tip.setVisibility(View.VISIBLE);
            payModel = 1;
            // Withdrawal account is not editable here; it shows payPhone when supplied.
            ed_phone.setFocusable(false);
            if (!isEmpty(payPhone)) {
                ed_phone.setText(payPhone);
            }
        } else if (model == 3) {
            tv_center.setText("转账");
            rl_weixin.setVisibility(View.GONE);
            rl_zhifubao.setVisibility(View.GONE);
            rl_yu_e.setVisibility(View.VISIBLE);
            tv_ok.setText("转账");
            tv_reinfo.setText("转账信息");
            tvxt_size.setText("转账金额");
            tvphone.setText("转账账号");
            pay_method.setText("选择转账方式");
            rl_tip.setVisibility(View.VISIBLE);
            // Transfer and phone top-up both default to channel 3, the row made visible in their
            // branches.
            payModel = 3;
        } else {
            ed_phone.setText(UserStatic.phone);
            tv_center.setText("手机充值");
            rl_weixin.setVisibility(View.GONE);
            rl_yu_e.setVisibility(View.VISIBLE);
            tv_ok.setText("充值");
            tv_reinfo.setText("手机充值信息");
            pay_method.setText("选择支付方式");
            tvphone.setText("手机号码");
            rl_zhifubao.setVisibility(View.GONE);
            rl_tip.setVisibility(View.GONE);
            payModel = 3;
        }
        // Posts rather than calls imageSelect, so the indicator update runs on the next main-loop
        // pass after layout setup.
        handler.sendEmptyMessage(IMAGESEL);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llBack:
                onfinish();
                break;
            case R.id.ed_remoney:
                // For models 0 and 3 the field opens the preset picker; for model 0 it is the only
                // way to set an amount since typing is disabled.
                if (model != 2 && model != 1) {// 2余额提现和 1余额充值直接输入 不需要选择
                    moneySelect();
                }
                break;
            case R.id.rl_zhifubao:
                payModel = 1;
                handler.sendEmptyMessage(IMAGESEL);
                break;
            case R.id.rl_weixin:
                payModel = 2;
                handler.sendEmptyMessage(IMAGESEL);
                break;
            case R.id.rl_yu_e:
                payModel = 3;
                handler.sendEmptyMessage(IMAGESEL);
                break;
            case R.id.tv_ok:
                // Model 1 goes through Alipay via paySign; models 0 and 2 go through the password
                // dialog; model 3 only shows a notice.
                switch (model) {
                    case 0:
                        DialogEditShow("手机充值", "请输入支付密码");
                        break;
                    case 1:
                        if (isEmpty(ed_phone.getText().toString().trim())) {
                            ActivityHelper.ShowByStr(mContext, "请输入充值号码");
                        } else if (isEmpty(ed_remoney.getText().toString().trim())) {
                            ActivityHelper.ShowByStr(mContext, "请输入充值的金额");
                        } else {
                            paySign();
                        }
                        break;
                    case 2:
                        if (isEmpty(ed_remoney.getText().toString().trim())){
                            ActivityHelper.ShowByStr(mContext, "请输入提现的金额");
                            break;
                        }

                        // The balance must cover at least 94% of the amount, e.g. amount "100"
                        // needs balance ≥ 94; an empty balance or money stops here before parsing.
                        if (isEmpty(balance) || isEmpty(money) || Float.parseFloat(balance) < Float.parseFloat(money) * 0.94) {
                            ActivityHelper.ShowByStr(mContext, "您的余额不足");
                            break;
                        }
                        // Amounts of 100 or more pass, e.g. "150" with balance "150" (141 needed)
                        // reaches the password dialog, while "50" is rejected here.
                        if (Float.parseFloat(money) < 100) {
                            ActivityHelper.ShowByStr(mContext, "提现金额必须大于100元");
                            break;
                        }

                        DialogEditShow("提现", "请输入支付密码");
                        break;
                    case 3:
                        ActivityHelper.ShowByStr(mContext, "该功能暂未开放，敬请期待");
                        break;
                }
                break;
        }
    }


    /**
     * 手机充值获取签名
     */
    private void paySign() {
        String phone = this.ed_phone.getText().toString();
        PayHelpClass pay = new PayHelpClass(mContext);
        // PayHelpClass builds the unsigned order string from a description containing the entered
        // account and the current money value.
        final String orderInfo = pay.pay("您正在给驴宝宝用户为: " + phone + " 的账户充值", money);
        String urls = "https://api.service.example:70/lvbb-api/alipay/sign?";
        // GetDataByPostTask takes the URL first, then "name,value" pairs; the order text is sent
        // as the "content" field for the server to sign.
        String key = "content," + orderInfo;
        String[] params = new String[]{urls, key, null};

        progress.createDialog("正在生成订单...");

        new GetDataByPostTask(new Callback<Pair<String, String>>() {

            @Override
            public void onFinish(Pair<String, String> t) {
                // A null bean means the response could not be parsed and is shown as a network
                // error.
                Basebean bean = (Basebean) ParmsJson.stringToGson(t.second, Basebean.class);
                if (progress != null) {
                    progress.close();
                }
                if (bean == null) {
                    ActivityHelper.ShowById(mContext, R.string.network);
                } else if (bean.getStatus() == 0) {
                    // On status 0 the server returns the signature in returnMessage, which pullPay
                    // appends to the same orderInfo that was signed.
                    String sign = bean.getReturnMessage();
                    pullPay(orderInfo, sign);
                } else {
                    ActivityHelper.ShowByStr(mContext, bean.getReturnMessage());
                }
            }
        }, mContext).execute(params);
    }



    /**
     * Clears all three indicators first so exactly one is selected for payModel 1–3, and none for
     * any other value.
     */
    private void imageSelect() {
        img_zhifubao.setSelected(false);
        img_wei.setSelected(false);
        img_yu.setSelected(false);

        switch (payModel) {
            case 1:
                img_zhifubao.setSelected(true);
                break;
            case 2:
                img_wei.setSelected(true);
                break;
            case 3:
                img_yu.setSelected(true);
                break;
        }
    }

    /**
     * 选择充值的金额
     * */
    private void moneySelect() {
        // Subclasses the picker so the chosen preset updates both money and the visible field.
        DialogDtaSelect dg = new DialogDtaSelect(mContext) {

            @Override
            public void oncRight(String data) {
                money = data;
                ed_remoney.setText(data);
            }
        };
        dg.setList("金额选择", listamount, "元");
        dg.show();
    }

    /**
     * 检查是否安装支付宝
     * */
    private void payZhiFu() {
        isAvilible(mContext, "com.eg.android.Alipa");
    }

    /**
     * 充值接口
     * */
    private void getPayPhone(String password) {
        String urls = "https://api.service.example:70/lvbb-api/recharge/apply?";
        String phone = ed_phone.getText().toString().trim();
        // The amount is sent as "cardNum" together with the entered phone number and the password.
        String key[] = new String[]{urls, "user_id," + UserStatic.userid,
                "cardNum," + money, "phoneno," + phone, "password," + password};

        progress.createDialog("正在充值，请稍后...");
        new GetDataByPostTask(new Callback<Pair<String, String>>() {

            @Override
            public void onFinish(Pair<String, String> t) {
                if (progress != null) {
                    progress.close();
                }
                // Status 0 is shown as success; any other status shows the server message, and
                // every dialog closes the screen on confirm.
                BeanMoney bean = ParmsJson.stringToGson(t.second, BeanMoney.class);
                if (bean == null) {
                    DialogShow("充值", "网络繁忙，请稍后重试");
                } else if (bean.getStatus() == 0) {
                    DialogShow("充值", "充值成功");
                } else {
                    DialogShow("充值", "" + bean.getReturnMessage());
                }
            }
        }, mContext).execute(key);
    }

    /**
     * 余额充值
     * */
    private void getRecharge(String orderNumber,String paymoneys) {
        String urls = "https://api.service.example:70/lvbb-api/wallet/recharge?";
        // orderNumber receives the partner value that mHandler pulled from the Alipay result, and
        // amount receives its total_fee.
        String key[] = new String[]{urls, "user_id," + UserStatic.userid,
                "amount," + paymoneys, "orderNumber," + orderNumber};

        progress.createDialog("正在充值，请稍后...");
        new GetDataByPostTask(new Callback<Pair<String, String>>() {

            @Override
            public void onFinish(Pair<String, String> t) {
                if (progress != null) {
                    progress.close();
                }
                BeanMoney bean = (BeanMoney) ParmsJson.stringToGson(t.second, BeanMoney.class);
                if (bean == null) {
                    // This runs after money was already taken by Alipay, so every failure text
                    // points the user to support.
                    DialogShow("充值", "网络获取失败，请联系客服");
                } else if (bean.getStatus() == 0) {
                    DialogShow("充值", " " + bean.getReturnMessage());
                } else {
                    DialogShow("充值", "" + bean.getReturnMessage() + ",请联系客服");
                }
            }
        }, mContext).execute(key);
    }


    /**
     * 提现接口
     * */
    private void getApply(String password) {
        String urls = "https://api.service.example:70/lvbb-api/withdrawals/apply?";
        String phone = ed_phone.getText().toString().trim();
        // The read-only account field is sent as "alipay_account" alongside amount and password.
        String key[] = new String[]{urls, "user_id," + UserStatic.userid,
                "amount," + money, "alipay_account," + phone, "password," + password};

        progress.createDialog("正在提现，请稍后...");
        new GetDataByPostTask(new Callback<Pair<String, String>>() {

            @Override
            public void onFinish(Pair<String, String> t) {

                if (progress != null) {
                    progress.close();
                }
                BeanMoney bean = ParmsJson.stringToGson(t.second, BeanMoney.class);
                if (bean == null) {
                    DialogShow("提现", "网络繁忙，请稍后重试");
                } else if (bean.getStatus() == 0) {
                    DialogShow("提现", "提现成功");
                } else {
                    DialogShow("提现", "" + bean.getReturnMessage());
                }
            }
        }, mContext).execute(key);
    }

    /**
     * 转账
     * */
    private void ChargeAccount(String password) {
        String urls = "https://api.service.example:70/lvbb-api/withdrawals/apply?";
        String phone = ed_phone.getText().toString().trim();
        // Sends the same parameter set as getApply: user id, money, the account field and the
        // password.
        String key[] = new String[]{urls, "user_id," + UserStatic.userid,
                "amount," + money, "alipay_account," + phone, "password," + password};

        progress.createDialog("正在转账，请稍后...");
        new GetDataByPostTask(new Callback<Pair<String, String>>() {

            @Override
            public void onFinish(Pair<String, String> t) {

                if (progress != null) {
                    progress.close();
                }
                BeanMoney bean = ParmsJson.stringToGson(t.second, BeanMoney.class);
                if (bean == null) {
                    DialogShow("提现", "网络繁忙，请稍后重试");
                } else if (bean.getStatus() == 0) {
                    DialogShow("提现", "充值成功");
                } else {
                    DialogShow("提现", "" + bean.getReturnMessage());
                }
            }
        }, mContext).execute(key);
    }


    /**
     * Created during activity construction, so it dispatches on the main thread where imageSelect
     * may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGESEL:
                    imageSelect();
                    break;
            }
        }
    };


    /**
     * 查看是否安装了指定包名的应用
     * */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // True only if some installed package name equals packageName exactly; an empty package
        // list yields false.
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }


    /**
     * Receives the Alipay result string from the pay thread (what = 1) and handles it on the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // PayResult splits the raw result into a status code and a result body.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String[] dlenth;
                    String[] end;
                    String payId = "";
                    String money = "";
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The result body is "key=\"value\"" segments joined by "&"; only the
                        // first seven segments are examined, so partner and total_fee must be
                        // among them.
                        dlenth = resultInfo.split("&");
                        for (int i = 0; i < 7; i++) {
                            end = dlenth[i].split("=");
                            // Strips the surrounding quotes by deleting the first and last
                            // character, e.g. partner="abc" gives abc.
                            if (end[0].equals("partner")) {
                                payId = end[1];
                                StringBuffer sb = new StringBuffer(payId);
                                sb.delete(sb.length() - 1, sb.length());
                                sb.delete(0, 1);
                                payId = sb.toString();
                            }
                            // E.g. total_fee="20.00" yields 20.00; the loop stops here, so a
                            // partner segment after total_fee would be skipped. This local money
                            // shadows the field.
                            if (end[0].equals("total_fee")) {
                                money = end[1];
                                StringBuffer sb = new StringBuffer(money);
                                sb.delete(sb.length() - 1, sb.length());
                                sb.delete(0, 1);
                                money = sb.toString();
                                break;
                            }
                        }
                        // 服务器余额充值接口
                        getRecharge(payId,money);

                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

   /**
     * 支付宝
     * 从服务器得到订单信息进行加签，再使用支付宝SDK进行支付
     * @param orderInfo 服务器返回的订单信息
     * @param singtext 加签之后的文本
     */
    private void pullPay(final String orderInfo, final String singtext) {
        // If encoding throws, the raw signature is used unchanged.
        String sign = singtext;
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Produces orderInfo&sign="<url-encoded sign>"&sign_type="RSA", the quoted key=value
        // format expected by PayTask.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ActivityRecharge.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                // The blocking pay call has finished here; the result string is handed to mHandler
                // for parsing.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // PayTask.pay blocks and shows the SDK's own UI, so it runs off the main thread.
        payThread.start();
    }

    /**
     * Always returns sign_type="RSA" with quotes, matching the quoting of the other order fields.
     */
    private String getSignType() {
        String getSignType = "sign_type=" + "\"RSA\"";
        return getSignType;
    }

    private void DialogShow(final String titles, final String contents) {
        // Builds a one-shot notice whose confirm button closes the activity.
        new DialogNotice(mContext) {

            @Override
            public void oncRight() {
                onfinish();
            }

            @Override
            public void oncLeft() {

            }

            @Override
            public void setParams(String title, String content, String positiveContent, String negative) {
                // Ignores the passed arguments and always applies the captured title and content;
                // the + "" turns a null into the text "null".
                super.setParams(titles + "", contents + "", "取消", "确定");

            }

        } .show();
    }

    /**
     * 填写支付密码
     * */
    private void DialogEditShow(String title,  final String contents) {
        // Repeats the empty-field checks so models 0 and 2 cannot open the password prompt without
        // an account and an amount.
        if (isEmpty(ed_phone.getText().toString().trim())) {
            ActivityHelper.ShowByStr(mContext, "请输入充值号码");
        } else if (isEmpty(ed_remoney.getText().toString().trim())) {
            ActivityHelper.ShowByStr(mContext, "请输入充值的金额");
        } else {
            // Stored in dg before show so oncRight can read the password from the same dialog
            // instance.
            dg = new DialogNotice(mContext) {

                @Override
                public void oncRight() {
                    // Model 1 never gets here because its button goes to paySign.
                    String password = dg.retur();
                    if (model == 0){
                        getPayPhone(password);
                    } else if (model == 2){
                        getApply(password);
                    } else if (model == 3) {
                        getApply(password);
                    }
                }

                @Override
                public void oncLeft() {
                }
            };
            // Switches the notice into password-entry mode before its text is set and it is shown.
            dg.setEdite();
            dg.setParams(title, contents, "取消", "确定 ");
            dg.show();
        }
    }

}
