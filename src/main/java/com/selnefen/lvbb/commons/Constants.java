/*
 * Holds app-wide constants: server endpoint URLs, relative storage paths, and integer or string
 * codes for types, statuses and payment methods. Most URLs are BASE_URL plus a path ending in "?",
 * so callers append "key=value&..." directly; others spell out the whole address and do not follow
 * BASE_URL. Fields built only from literals and other such constants are compile-time constants,
 * inlined into the classes that use them, so changing one means recompiling those callers.
 */
package com.selnefen.lvbb.commons;

public class Constants {

	/**
	 * Prefix of the relative directory paths below: evt_img_dir becomes "lvbb/evt/".
	 */
	public static final String app_name = "lvbb";
	public final static String evt_img_dir = app_name + "/evt/";
	/**
	 * Written as a literal rather than from app_name, so renaming app_name leaves this path
	 * unchanged.
	 */
	public static final String event_img_cache_dir = "lvbb/evt/cache/";
	/**
	 * Full address written out, independent of BASE_URL; changing BASE_URL does not move it.
	 */
	public static final String MYTRACK = "http://api.service.example:70/lvbb-api/"
			+ "case/myTrack?";
	public static final String JIEAN = "http://api.service.example:70/lvbb-api/"
			+ "case/closeCase?";

	public static final String TOPONE_URL = "http://api.service.example:70/lvbb-api/news/topone?";
	public static final String UPDATELOCATION = "http://api.service.example:70/lvbb-api/user/updateLocation?";
            /**
             * Relative path with a trailing slash, suited to joining onto a parent directory such
             * as one from FileHelper.GetSdcardDir.
             */
            public static final String LvbbCamera = "lvbb/Camera/";
	// / appversion
	public static final String APPVERSION_URL = "http://api.service.example:70/lvbb-api/" + "appversion?";
	/**
	 * Uses https while the neighbouring full addresses use http.
	 */
	public static final String CHAGEPASS = "https://api.service.example:70/lvbb-api/" + "user/resetPassword?";
	public static final String NEWSWORLD = "http://api.service.example:70/lvbb-api/news/typeNews?";
	public static final String ALLLOSE = "http://api.service.example:70/lvbb-api/case/list?";
	public static final String NEWLOSE = "http://api.service.example:70/lvbb-api/case/count?";
	// %路径
	public static final String BASE_URL = "https://api.service.example:70/lvbb-api/";
	public static final String BASE_URLTest = "http://203.0.113.10:8000/lvbb-api/";
	// 访问提问房答
	public static final String CONSULT = "http://api.service.example:70/lvbb-api/" + "qa/qaHot?";
	// 搜索
	public static final String INCONSULT = "http://api.service.example:70/lvbb-api/" + "qa/search?";
	// 点击数递增
	public static final String CONSULTNUMBEr = "http://api.service.example:70/lvbb-api/" + "qa/update?";
	// 保存token
	public static final String SAVETOKEN = "http://api.service.example:70/lvbb-api/" + "user/saveClinetId?";
	// 删除token
	public static final String dELOTOKEN = "http://api.service.example:70/lvbb-api/" + "user/delClientId?";
	// 心跳次数
	public static final String HEArt = "http://api.service.example:70/lvbb-api/" + "online/onlineNumber?";
	///案件参与
	public static final String BEGAINTRACK= "http://api.service.example:70/lvbb-api/"
			+"case/track?";
	///取消参与
	public static final String CANCLETRACK= "http://api.service.example:70/lvbb-api/"
	+"case/cancleTrack?";
	///围观人员
	public static final String OUTHERPOLIC="http://api.service.example:70/lvbb-api/"
			+"case/findOthers?";
	/***
	 * 地图定位请求Url
	 */
	public final static String LOCATION_URL = BASE_URL + "location?";

	/***
	 * 用户登录Url
	 */
	public final static String LOGIN_URL = BASE_URL + "user/login?";

	/****
	 * 用户修改密码的接口
	 */
	public final static String MODIFY_PWD_URL = BASE_URL + "user/modifyPassword?";

	/***
	 * 新闻列表Url
	 */
	public final static String NEWS_URL = BASE_URL + "news/list?";

	/***
	 * 最新的新闻
	 */
	public final static String LATEST_NEWS_URL = BASE_URL + "news?";

	/***
	 * 消息列表
	 */
	public final static String MESSAGES_LIST_URL = BASE_URL + "messages/list?";

	/***
	 * 消息列表
	 */
	public final static String MESSAGES_URL = BASE_URL + "messages?";

	/***
	 * 车辆信息查询
	 */
	public final static String VEHICLE_URL = BASE_URL + "vehicle?";

	/***
	 * 上传车辆图片
	 */
	public final static String IMAGE = BASE_URL + "vehicle/pics?";
	/*****
	 * 车辆位置查询
	 */
	public final static String MAPPOP = BASE_URL + "location/allInfo?";
	/*****
	 * 车辆状态查询
	 */
	public final static String VHSTATUS_URL = BASE_URL + "drvData/vhStatus?";
	/**
	 * Resolves to BASE_URL + "location/record?", like the other BASE_URL paths.
	 */
	public final static String LOCATE_RECORD_URL = BASE_URL + "location/record?";

	public final static String DRVDATA_URL = BASE_URL + "drvData/byDay?";

	/***
	 * 用户建议
	 */
	public final static String SUGGEST_URL = BASE_URL + "suggestion?";

	/***消除或者标记位置信息**/
	public final static String LOCATELIST_URL = BASE_URL + "location/trail?";

	/***消除或者标记位置信息**/
	public final static String DISMISS_MISSING_URL = BASE_URL + "missing/cancle?";

	/*****
	 * APP广告
	 */
	public final static String ADSBANNER_URL = "http://api.service.example:70/lvbb-api/ads/banner?";
	/**
	 * Same value as ADSBANNER_URL, kept as a separate constant.
	 */
	public final static String URBANTEST = "http://api.service.example:70/lvbb-api/ads/banner?";

	/*****
	 * 原始APP广告
	 **/
	public final static String LANDING_URL = BASE_URL + "ads/landing?";

	/**
	 * 行程汇总数据
	 */
	public final static String DRVTOTALDATA_URL = BASE_URL + "sumData?";

	/**
	 * 限行查询
	 */
	public final static String TIMEQUA_URL = BASE_URL + "location/timeQua?";

	// ///////////////////////////////////////////////////////////////

	/**
	 * 用户反馈
	 */
	public final static String ADDCLAIM_URL = BASE_URL + "claim/addClaim?";

	/**
	 * 用户确认用户
	 */
	public final static String CONFIRMCLAIM_URL = BASE_URL + "claim/confirmClaim?";
	/**
	 * 用户确认用户
	 */
	public final static String QUERYCLAIM_URL = BASE_URL + "claim/queryClaim?";

	/****
	 * 用户报遗失
	 */
	public final static String ADDMISSING_URL = BASE_URL + "missing/addMissing?";

	/****
	 * 用户查询遗失记录
	 */
	public final static String QUERY_MISSING_URL = BASE_URL + "missing/query?";

	/****
	 * 用户查询保险信息
	 */
	public final static String INSURANCE_URL = BASE_URL + "insurance?";

	/****
	 * 用户激活保险信息
	 */
	public final static String INSURANCE_ACTIVE_URL = BASE_URL + "insurance/active?";

	/***
	 * 
	 * 设备异常(预警)
	 */
	public final static int EXCEPTION_TYPE = 0;

	/***
	 * 
	 * 设备电量(预警)
	 */
	public final static int DEVICE_EXCEPTION_TYPE = 1;
	/***
	 * 
	 * 开通天气成功
	 */
	public final static int JOIN_SUCCESS = 2;

	/***
	 * 
	 * 开通天气成功
	 */
	public final static int WEATHER_EXCEPTION_TYPE = 2;

	/**
	 * JOIN_SUCCESS and WEATHER_EXCEPTION_TYPE above share the value 2, so one switch cannot list
	 * both as cases.
	 */
	public final static int INFO_EXCEPTION_TYPE = 3;

	/***
	 * 
	 * 处理超时
	 */
	public final static int MMTIME = 1000;

	/**
	 * CLAIM_OK and CLAIM_REFUSE use 0 and 1, the same values as RETURN_CODE_SUCCESS and
	 * RETURN_CODE_FAIL.
	 */
	public final static int CLAIM_OK = 0;

	public final static int CLAIM_REFUSE = 1;

	/***
	 * 
	 * 成功
	 */
	public final static int RETURN_CODE_SUCCESS = 0;

	/****
	 * 
	 * failed
	 */
	public final static int RETURN_CODE_FAIL = 1;

	/***
	 * 
	 * scale
	 */
	public final static int SCALE = 2;

	/**
	 * 
	 * share desc shareport
	 */
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";// 微信appId

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";// qq appid

	/***********************************************************************/
	public static final int Alipay = 1;

	/**
	 * Payment codes run 1 to 3; 0 is left unassigned among them.
	 */
	public static final int WeixinPay = 2;

	public static final int QQpay = 3;

	/*********************** pay order **********************************/

	public static final String PAYSIGN = "https://api.service.example:70/lvbb-api/alipay/sign?";

	/*******************************************************************/
	public static final String CHARGESTATION_URL = BASE_URL + "chargeStation?";

	public static final String REPAIRSTATION_URL = BASE_URL + "repairStation?";

	public static final String FIXSTATION_URL = BASE_URL + "fixStation?";

	/**
	 * Nearby variants append "nerby?" to the same resource path as their list URL; the segment
	 * must match the server exactly as spelled.
	 */
	public static final String NearFIXSTATION_URL = BASE_URL + "fixStation/nerby?";

	public static final String NearREPAIRSTATION_URL = BASE_URL + "repairStation/nerby?";

	public static final String NearCHARGESTATION_URL = BASE_URL + "chargeStation/nerby?";

	/**
	 * Full addresses outside BASE_URL.
	 */
	public final static String MONEY = "http://api.service.example:70/lvbb-api/wallet/detail?";
	public final static String MONEYDETAILED = "http://api.service.example:70/lvbb-api/walletRecord/record?";

	/**
	 * Image cache kinds use 2, 5, 6 and 7, distinct among themselves.
	 */
	public static final int evt_img = 2;

	public static final int status_edit = 1;

	public static final int status_delete = 2;

	public static final int chatNewMsgSize = 5;

	public static final int brand_cache_img = 5;

	/**
	 * Resolves to "lvbb/evt/brand/", under evt_img_dir; myball_img_cache_dir likewise gives
	 * "lvbb/evt/myball/".
	 */
	public static final String brand_img_cache_dir = app_name + "/evt/brand/";

	public static final String myball_img_cache_dir = app_name + "/evt/myball/";

	public static final int myball_cache_img = 6;

	public static final int police_cache_img = 7;

	/**
	 * Sex codes are strings, so compare them with equals.
	 */
	public static final String sexWomen = "0";

	public static final String sexMan = "1";

	public final static String missingInfo = BASE_URL + "missing/missingInfo?";

	public final static String ownerInfo = BASE_URL + "missing/ownerInfo?";

	public final static String CHAGEPAYPASSWORD = BASE_URL + "wallet/changePaypwd?";

	public final static String BINDPAYPHONE = BASE_URL + "wallet/addAlipay?";

	public final static String APPLY = BASE_URL + "withdrawals/apply?";

	public final static String PHONEPAY = BASE_URL + "recharge/apply?";

	public final static String LOOKREDMONEY = BASE_URL + "redPacket/search?";

	public final static String PULLREDMONEY = BASE_URL + "redPacket/open?";

	public final static String RECHARGE = BASE_URL + "wallet/recharge?";

	public final static String SENSIVISIBLE = BASE_URL + "device/setConfig?";

	public final static String SENDCODE = BASE_URL + "sms/sendCode?";

	public final static int SHELLFORMONEY = 10;

}
