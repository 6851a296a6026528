/*
 * Shared constants: network-state codes, the server host and port, the connectivity broadcast
 * action and integer message codes. NET_CHANGE_ACTION and NET_ACTION hold the same action string.
 */
package com.selnefen.lvbb.util;

public class PushConst {
    //组件名广播
    public static final String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final int NETWORK_NONE = 0; //网络不可用

    public static final int NETWORK_WIFI = 1; //wifi网

    public static final int NETWORK_MOBILE = 2; //移动网
    public static final String ServerIP = "api.server.example";
    public static final     int ServerPort = 23000;
    //广播的定义
    public static final String NET_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    //把服务常量分开吧
    public static final int INTENET_DIS_CONNECT = 10000;               //网络断开

    /**
     * Equals NETWORK_WIFI's value, so codes from the two groups can't be told apart if they go
     * through the same field.
     */
    public static final int Login = 1;

	/**
	 * 生成并发送保单
	 */
    public static final int HANDINSURANCE = 10002;

	/**
	 * 获取车辆状态信息
	 */
    public static final int HANDIVICESTATE = 10003;

	/***
	 * 保存支付记录
     */
    public static final int HANDPay = 10004;

	/***
	 * 需要请求出店 发送消息广播咯
     */
	public static final int SENDMESSAGE = 10001;

	//震动频率
	public static final int VIBRATION = 10005;
}
