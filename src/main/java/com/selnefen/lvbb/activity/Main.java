/*
 * Home-screen fragment that shows the signed-in user's vehicle panel (today's mileage and minutes,
 * a normal/abnormal state label, and the last reported position turned into an address), a
 * rotating ad banner, a two-category news list, and red-packet popups, plus tiles that start other
 * activities. Each network call runs on a plain background thread and posts its raw reply to
 * myHandler under a message code, so all parsing and view updates happen on the main thread.
 * onStart drives each visit: signed-in users get location, driving data and a red-packet check
 * through initData, and every user gets the banner, first from the Ads cache and then from the
 * server. NEWS (0 or 1) picks which of two cached news lists listNews points at and the adapter
 * shows. Push events arrive through PushMessageReceiver.onMessageChangedListener, and
 * pull-to-refresh reruns initData with refinish set so handLocation can close the refresh header.
 */
package com.selnefen.lvbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.adapter.NewsMainAdapter;
import com.selnefen.lvbb.adapter.SlideImageAdapter;
import com.selnefen.lvbb.bll.Ads;
import com.selnefen.lvbb.bll.News;
import com.selnefen.lvbb.broadcastreceiver.PushMessageReceiver;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.commons.ImgLoader;
import com.selnefen.lvbb.interfaces.OnMessageChangedListener;
import com.selnefen.lvbb.interfaces.OnShowSildinngmenu;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.BeanNoOpenRed;
import com.selnefen.lvbb.model.NewsModel;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ImageTool;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.ViewPagers;
import com.selnefen.lvbb.util.wight.DialogNotice;
import com.selnefen.lvbb.util.wight.PopupwndowPullred;
import com.selnefen.lvbb.util.wight.PopupwndowRedMoney;
import com.selnefen.lvbb.util.wight.SlideImageLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pull_refreshview.PullToRefreshLayout;
import pull_refreshview.PullToRefreshLayout.OnRefreshListener;
import pull_refreshview.PullableScrollView;

/**
 * 主页
 * 
 */
public class Main extends BaseFragment implements OnClickListener, OnMessageChangedListener,
		OnRefreshListener {

	/** 获取行驶数据 **/
	private final int GET_DRVDATA = 0x01;
	/** 获取定位 **/
	private final int GET_LOCATION = 0x02;
	/** 获取新闻 **/
	private final int GET_NEWS = 0x03;
	/** 轮播图片解析 **/
	private final int GET_Adds = 0x04;
	/** 解除车辆异常 */
	private final int FREE_EXCEPTION = 0x05;
	/** 查看某种类型新闻 */
	private final int THISNEWS = 0x06;
	/**
	 * Host activity cast in onAttach; onClick asks it to open its menu at index 0 for llmessage
	 * and index 1 for ll_location.
	 */
	private OnShowSildinngmenu onShowSildinngmenu;
	private LinearLayout llmessage, lllauch, llmaintenance, llloss, llcharge;
	private TextView lblState, lblMile, lblTime;
	private ImageView imgLauch, imgmaintenance, imgloss, imgcharge;
	private DialogNotice dgstop;
	private ListView listViewMain;
	private List<NewsModel> listNews;
	private PopupwndowRedMoney pop;
	private PopupwndowPullred poppull;
	private ActivityHelper activityHelper;
	private NewsMainAdapter newsAdapter;
	/** 红包ID **/
	private String RedId = "";
	private SlideImageLayout mSlideLayout = null;
	private ImageView[] mImageCircleViews = null;
	private ArrayList<View> mImagePageViewList = null;
	/**
	 * Banner entries, one map per ad with keys bannerIndex, imgUrlSmall (the value
	 * ImgLoader.getAddImg returns for the ads folder), url, title and imgUrl (the raw image URL).
	 * Background threads replace the whole list, and handAdds and initCircleVeiw then read it on
	 * the main thread after GET_Adds arrives.
	 */
	private List<java.util.Map<String, String>> listImgs = new ArrayList<java.util.Map<String, String>>();
	private ViewGroup mImageCircleView;
	private ViewPagers mViewPager;
	private PullableScrollView scroll;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullToRefreshLayout pullre;
	/** 判断是否在刷新 */
	private boolean refinish = false;
	/**
	 * Gates the red-packet query in initData. It is cleared once an unopened packet is found, so
	 * later refreshes skip the query, and dataChanged("redgag") sets it again.
	 */
	private boolean oneLookRed = true;
	private LinearLayout ll_data;
	private LinearLayout ll_newslvbb;
	private LinearLayout ll_newsword;
	private ImageView img_newslvbb;
	private ImageView img_newsword;
	/**
	 * Current news category: 0 shows listnewsWord (ll_newsword tab), 1 shows listnewsLvbb
	 * (ll_newslvbb tab). getNEWS also sends it as the type parameter.
	 */
	private int NEWS = 0;
	/**
	 * Per-category caches. A null list means that category has not loaded yet, which makes onClick
	 * post THISNEWS to fetch it.
	 */
	private List<NewsModel> listnewsLvbb;
	private List<NewsModel> listnewsWord;
	private ImageView img_takeout;
	private ImageView img_car;
	private LinearLayout ll_car;
	private LinearLayout ll_takeout;
	private LinearLayout ll_location;
	private TextView tv_car_location;

	@Override
	public void onAttach(Activity activity) {
		try {
			onShowSildinngmenu = (OnShowSildinngmenu) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + "must implement mbtnListener");
		}
		// 在Fragment所附属的Activity初始化时，设置监听器
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null parent means the layout's root layout params are not applied
		// against a container. The fragment returns the view and the framework attaches it.
		mView = inflater.inflate(R.layout.main, null);
		// mContext and activityHelper must be set before initView, because every view setup and
		// later callback uses them.
		mContext = this.getActivity();
		activityHelper = new ActivityHelper(mContext);
		initView(mView);
		return mView;
	}

	private void initView(View view) {

		pullToRefreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		pullToRefreshLayout.setOnRefreshListener(this,3);
		scroll = (PullableScrollView) view.findViewById(R.id.scroll);

		// mOnImgClickListener is a field initializer, so it already exists when the fragment is
		// constructed and is non-null here. Every banner page built later in handAdds gets it.
		mSlideLayout = new SlideImageLayout(mContext, mOnImgClickListener);
		ll_newslvbb = (LinearLayout) view.findViewById(R.id.ll_newslvbb);
		ll_newsword = (LinearLayout) view.findViewById(R.id.ll_newsword);
		ll_newsword.setOnClickListener(this);
		ll_newslvbb.setOnClickListener(this);
		img_newslvbb = (ImageView) view.findViewById(R.id.img_newslvbb);
		img_newsword = (ImageView) view.findViewById(R.id.img_newsword);
		ll_data = (LinearLayout) view.findViewById(R.id.ll_data);
		mImageCircleView = (ViewGroup) mView.findViewById(R.id.layout_circle_images);
		mViewPager = (ViewPagers) mView.findViewById(R.id.image_slide_page);
		// While a finger drags the banner, reload on the scroll view is switched off so a
		// horizontal swipe does not start a pull-to-refresh. On release or cancel it is switched
		// back on only for signed-in users, matching onStart. Returning false leaves the event to
		// the pager.
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (baseLogin()) {
						scroll.setReLoad(true);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					scroll.setReLoad(false);
					break;
				}
				return false;
			}
		});
		lblState = (TextView) view.findViewById(R.id.lblState);
		lblState.setOnClickListener(this);
		llmessage = (LinearLayout) view.findViewById(R.id.llmessage);
		llmessage.setOnClickListener(this);
		lllauch = (LinearLayout) view.findViewById(R.id.lllauch);
		llmaintenance = (LinearLayout) view.findViewById(R.id.llmaintenance);
		llloss = (LinearLayout) view.findViewById(R.id.llloss);
		llcharge = (LinearLayout) view.findViewById(R.id.llcharge);

		ll_car = (LinearLayout) view.findViewById(R.id.ll_car);
		ll_takeout = (LinearLayout) view.findViewById(R.id.ll_takeout);

		imgLauch = (ImageView) view.findViewById(R.id.imgLauch);
		imgmaintenance = (ImageView) view.findViewById(R.id.imgmaintenance);
		imgloss = (ImageView) view.findViewById(R.id.imgloss);
		imgcharge = (ImageView) view.findViewById(R.id.imgcharge);

		img_car = (ImageView) view.findViewById(R.id.img_car);
		img_takeout = (ImageView) view.findViewById(R.id.img_takeout);

		ll_location = (LinearLayout) view.findViewById(R.id.ll_location);
		tv_car_location = (TextView) view.findViewById(R.id.tv_car_location);
		ll_location.setOnClickListener(this);

		lllauch.setOnClickListener(this);
		llmaintenance.setOnClickListener(this);
		llloss.setOnClickListener(this);
		llcharge.setOnClickListener(this);
		imgLauch.setOnClickListener(this);
		imgmaintenance.setOnClickListener(this);
		imgloss.setOnClickListener(this);
		imgcharge.setOnClickListener(this);

		img_car.setOnClickListener(this);
		img_takeout.setOnClickListener(this);
		ll_car.setOnClickListener(this);
		ll_takeout.setOnClickListener(this);

		lblMile = (TextView) view.findViewById(R.id.lblMile);
		lblTime = (TextView) view.findViewById(R.id.lblTime);

		// 新闻查看详情
		listViewMain = (ListView) view.findViewById(R.id.lvmain);
		// Keeps the list, which sits inside the scroll view, from taking focus when it is
		// populated.
		listViewMain.setFocusable(false);
		// Items whose id is empty are ignored; this covers the blank placeholder handNews adds
		// when a category has no items. Titles starting with 【理赔】 go to the claim flow. Otherwise
		// a blank or absent linkurl opens NewsDetail with the stored content, and a non-blank one
		// opens WebViews on that URL.
		listViewMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsModel model = listNews.get(position);
				if (!isEmpty(model.getId())) {
					if (model.getTitle() != null && model.getTitle().startsWith("【理赔】")) {
						goApplyPayActivity();
					} else {
						String luurl = model.getLinkurl() == null ? "" : model.getLinkurl().trim();
						if (luurl.equals("") || luurl.equals(null)) {
							Intent intent = new Intent(mContext, NewsDetail.class);
							Bundle bundle = new Bundle();
							try {
								// Drops the first four characters, the length of a bracketed tag
								// such as 【理赔】. For example, "【新闻】Hello" becomes "Hello". A null
								// title or one shorter than four characters throws, the exception
								// is caught, and the bundle then has no title.
								bundle.putString("title", model.getTitle().substring(4));
							} catch (Exception e) {
								e.printStackTrace();
							}
							bundle.putString("content", model.getContent());
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, WebViews.class);
							intent.putExtra("url", model.getLinkurl());
							intent.putExtra("title", model.getTitle());
							mContext.startActivity(intent);
						}
					}
				}
			}
		});
		setNewsList();
	}

	/**
	 * Starts the server request for the current category first, then renders the cached JSON right
	 * away. The server reply arrives later through GET_NEWS and replaces the cached rows. An empty
	 * cache skips the cached render.
	 */
	private void setNewsList() {
		getNEWS();
		String newdata = new News(mContext).getNews();
		if (!newdata.equals("")) {
			handCacheNews(newdata);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Signed-in users get push callbacks routed here, see the last known mileage and minutes
		// at once while initData fetches fresh values, and can pull to refresh. Signed-out users
		// get the data panel hidden and reload disabled.
		boolean islogin = baseLogin();
		if (islogin) {
			PushMessageReceiver.onMessageChangedListener = this;
			lblMile.setText(UserStatic.todayMiles);
			lblTime.setText(UserStatic.todayMinute);
			initData();
			scroll.setReLoad(true);
		} else {
			ll_data.setVisibility(View.GONE);
			scroll.setReLoad(false);
		}
		// The cached banner is shown first so the pager is filled before sycImgData's network
		// reply replaces it.
		String adsImgData = new Ads(mContext).getAds();
		if (adsImgData != null && !"".equals(adsImgData)) {
			try {
				sycImgCache(adsImgData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sycImgData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Parses a bare JSON array from the Ads cache off the main thread and hands it over by posting
	 * GET_Adds. On a JSONException nothing is posted and the pager keeps its previous pages.
	 */
	private void sycImgCache(final String adsImgData) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					listImgs = new ArrayList<java.util.Map<String, String>>();
					JSONArray arr = new JSONArray(adsImgData);
					for (int i = 0; i < arr.length(); i++) {
						java.util.Map<String, String> map = new HashMap<String, String>();
						JSONObject obj = arr.getJSONObject(i);
						String imgUrlSmall = obj.getString("imgUrlSmall");
						map.put("bannerIndex", obj.getString("bannerIndex"));
						// imgUrlSmall is replaced by whatever ImgLoader.getAddImg returns for the
						// lvbbads folder under ImageTool.SDPATH, while imgUrl keeps the original
						// URL from the JSON.
						map.put("imgUrlSmall", ImgLoader.getAddImg(ImageTool.SDPATH + "lvbbads/", imgUrlSmall));
						map.put("url", obj.getString("url"));
						map.put("title", obj.getString("title"));
						map.put("imgUrl", obj.getString("imgUrlSmall"));
						listImgs.add(map);
					}
					Message msg = Message.obtain();
					msg.what = GET_Adds;
					myHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The server reply is an object with status and result. Only status 0 with a non-empty result
	 * saves the raw result to the Ads cache for the next onStart, rebuilds listImgs and posts
	 * GET_Adds. A JSONException posts nothing. Any other exception posts GET_Adds with null, and
	 * handAdds ignores msg.obj and rebuilds from listImgs as it stands.
	 */
	private void sycImgData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String data = DataService.adBanner("http://api.bikeapp.example:70/lvbb-api/ads/banner?");
					// listImgs is emptied before parsing starts, so from here until GET_Adds is
					// handled the field holds a partially built list.
					listImgs = new ArrayList<java.util.Map<String, String>>();
					try {
						JSONObject objAdd = new JSONObject(data);
						if (objAdd.getInt("status") == 0) {
							if (!objAdd.getString("result").equals("")) {
								JSONArray arr = objAdd.getJSONArray("result");
								new Ads(mContext).saveAds(objAdd.getString("result"));
								for (int i = 0; i < arr.length(); i++) {
									java.util.Map<String, String> map = new HashMap<String, String>();
									JSONObject obj = arr.getJSONObject(i);
									String imgUrlSmall = obj.getString("imgUrlSmall");
									map.put("bannerIndex", obj.getString("bannerIndex"));
									map.put("imgUrlSmall",
											ImgLoader.getAddImg(ImageTool.SDPATH + "lvbbads/", imgUrlSmall));
									map.put("url", obj.getString("url"));
									map.put("title", obj.getString("title"));
									map.put("imgUrl", obj.getString("imgUrlSmall"));
									listImgs.add(map);
								}
								Message msg = Message.obtain();
								msg.what = GET_Adds;
								myHandler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = GET_Adds;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Location and driving data load on two independent threads, so GET_LOCATION and GET_DRVDATA
	 * can be handled in either order. The red-packet query runs on the calling thread's task and
	 * depends on oneLookRed.
	 */
	private void initData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String data = DataService.location("http://api.bikeapp.example:70/lvbb-api/location?",
							UserStatic.LVBB_ID);
					Message msg = Message.obtain();
					msg.what = GET_LOCATION;
					// On failure msg.obj is null. The handler's String.valueOf turns that into the
					// text "null", which handLocation tests for.
					msg.obj = data;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = GET_LOCATION;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String data = DataService.drvData("http://api.bikeapp.example:70/lvbb-api/drvData/byDay?",
							UserStatic.LVBB_ID);
					Message msg = Message.obtain();
					msg.what = GET_DRVDATA;
					msg.obj = data;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = GET_DRVDATA;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();

		if (oneLookRed) {
			getLookRedBag();
		}
	}

	/**
	 * 查看是否有红包
	 **/
	private void getLookRedBag() {
		// The first element is the endpoint. The remaining entries are "key,value" strings,
		// following the same convention as getPullRedBag.
		String[] params = { "http://api.bikeapp.example:70/lvbb-api/redPacket/search?",
				"user_id," + UserStatic.userid, null };

		new GetDataByPostTask(new Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				// Only a top-level status of 0 together with a result whose own status is 1 counts
				// as an unopened packet. Any other reply, including one that fails to parse into a
				// bean, is ignored silently.
				BeanNoOpenRed bean = ParmsJson.stringToGson(t.second, BeanNoOpenRed.class);
				if (bean != null && bean.getStatus() == 0 && bean.getResult() != null
						&& bean.getResult().getStatus() == 1) {
					// 有未开红包
					oneLookRed = false;
					openPopRed();
					// RedId is assigned after the popup opens, but pop.onOk reads the field only
					// when the user taps, so it holds this id by then.
					RedId = bean.getResult().getId() + "";
				}
			}
		}, mContext).execute(params);
	}

	/**
	 * 打开领取红包界面
	 **/
	private void openPopRed() {
		// The grab popup is built once and reused, and it always reads the current RedId. The
		// isShowing check stops a second push from showing it twice.
		if (pop == null) {
			pop = new PopupwndowRedMoney(mActivity, mContext) {
				@Override
				public void onOk() {
					getPullRedBag(RedId);
				}
			};
		}
		if (!pop.isShowing()) {
			pop.showAsDropDown(mView, 0, 0, Gravity.CENTER);
		}
	}

	/**
	 * 打开红包已领取界面
	 **/
	private void openPullRed(String size) {
		// Unlike pop, this popup is rebuilt on every successful open, with the server's
		// returnMessage as its size text.
		poppull = new PopupwndowPullred(mActivity, mContext) {

			public void onOk() {
				dismiss();
			}
		};
		poppull.setSize(size);
		poppull.showAsDropDown(mView, 0, 0, Gravity.CENTER);

	}

	/**
	 * 领取红包
	 **/
	private void getPullRedBag(String redBagId) {
		String[] params = { "http://api.bikeapp.example:70/lvbb-api/redPacket/open?", "user_id," + UserStatic.userid,
				"Id," + redBagId, };
		// The progress dialog opened here is closed in the callback before any result handling,
		// whatever the outcome.
		progress.createDialog(R.string.pullredbag);
		new GetDataByPostTask(new Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {

				Basebean bean = ParmsJson.stringToGson(t.second, Basebean.class);

				if (progress != null) {
					progress.close();
				}

				// A reply that does not parse gives a generic "busy" toast. Status 0 closes the
				// grab popup and shows the opened popup. Any other status shows the server's own
				// returnMessage.
				if (bean == null) {
					Toast.makeText(mContext, "网络繁忙，请稍后重试", 3000).show();
				} else {
					if (bean.getStatus() == 0) {
						if (pop != null) {
							pop.dismiss();
						}
						openPullRed(bean.getReturnMessage());
					} else {
						Toast.makeText(mContext, bean.getReturnMessage(), 3000).show();
					}
				}
			}
		}, mContext).execute(params);

	}

	/** 新闻类型 */
	private void getNEWS() {
		// NEWS is read when the request is built on the worker thread, so the request uses
		// whatever category is current when the thread runs. handNews later files the reply under
		// the NEWS value current at that moment.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String newsData = DataService.getNewsType("http://api.bikeapp.example:70/lvbb-api/news/typeNews?",
							NEWS + "");
					Message msg = Message.obtain();
					msg.obj = newsData;
					msg.what = GET_NEWS;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.obj = null;
					msg.what = GET_NEWS;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmessage:
			onShowSildinngmenu.showSindingmenu(0);
			break;
		case R.id.lblState:
			freeException();
			break;
		case R.id.lllauch:
		case R.id.imgLauch:
			goLaucheActivity();
			break;
		case R.id.llcharge:
		case R.id.imgcharge:
			goChargeActivity();
			break;
		case R.id.llmaintenance:
		case R.id.imgmaintenance:
			goMaintenanceActivity();
			break;
		case R.id.llloss:
		case R.id.imgloss:
			// The loss tile is the only tile here that checks sign-in. Signed-out users get the
			// login dialog instead of ActivityMoney.
			if (!baseLogin()) {
				goLoginActivity();
			} else {
				Intent intent = new Intent(mContext, ActivityMoney.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.ll_newsword:
			// This acts only when the tab actually changes. If the category has never loaded,
			// THISNEWS makes the handler call getNEWS, and the break exits the whole switch.
			// Otherwise the cached list is shown and the list height is measured again at once.
			if (NEWS != 0) {
				NEWS = 0;
				switchNews();
				if (listnewsWord == null) {
					myHandler.sendEmptyMessage(THISNEWS);
					break;
				}
				listNews = listnewsWord;
				newsAdapter.setmList(listNews);
				activityHelper.setListViewHeightBasedOnChildren(listViewMain, 120);
			}
			break;
		case R.id.ll_newslvbb:
			if (NEWS != 1) {
				NEWS = 1;
				switchNews();
				if (listnewsLvbb == null) {
					myHandler.sendEmptyMessage(THISNEWS);
					break;
				}
				listNews = listnewsLvbb;
				newsAdapter.setmList(listNews);
				activityHelper.setListViewHeightBasedOnChildren(listViewMain, 120);
			}
			break;
		case R.id.ll_car:
		case R.id.img_car:
			// These tiles only show a "not available yet" toast and start nothing.
			ActivityHelper.ShowByStr(mContext, "该功能暂未开放，敬请期待");
			break;
		case R.id.ll_takeout:
		case R.id.img_takeout:
			ActivityHelper.ShowByStr(mContext, "该功能暂未开放，敬请期待");

			break;
		case R.id.ll_location:
			onShowSildinngmenu.showSindingmenu(1);
			break;
		default:
			break;
		}
	}

	/** 切换新闻列表 */
	private void switchNews() {
		// Restyles the two tabs and, when the adapter exists and the target category is cached,
		// swaps the adapter's list. Measuring the list height is left to the caller.
		if (NEWS == 0) {
			ll_newsword.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			ll_newslvbb.setBackgroundColor(mContext.getResources().getColor(R.color.af6f6f6));
			img_newslvbb.setImageResource(R.drawable.newsicongrey);
			img_newsword.setImageResource(R.drawable.newsicon);
			if (newsAdapter != null) {
				if (listnewsWord != null) {
					newsAdapter.setmList(listnewsWord);
				}
			}
		} else {
			ll_newsword.setBackgroundColor(mContext.getResources().getColor(R.color.af6f6f6));
			ll_newslvbb.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			img_newslvbb.setImageResource(R.drawable.newsicon);
			img_newsword.setImageResource(R.drawable.newsicongrey);
			if (newsAdapter != null) {
				if (listnewsLvbb != null) {
					newsAdapter.setmList(listnewsLvbb);
				}
			}
		}
	}

	/**
	 * 跳转登陆页面
	 */
	private void goLoginActivity() {
		// The overriding setParams ignores its arguments and always supplies these texts. Only
		// oncRight acts, starting LoginActivity with a "from" extra, and oncLeft just lets the
		// dialog close.
		new DialogNotice(mContext) {

			@Override
			public void setParams(String title, String content, String positiveContent, String negative) {

				super.setParams("用户认证", "该功能需要登陆后才可以使用。", "取消", "确认");
			}

			@Override
			public void oncRight() {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("from", "IndexFragmentActivity");
				startActivity(intent);
			}

			@Override
			public void oncLeft() {

			}
		}.show();
	}

	/**
	 * Tapping the state label always silences the alarm sound and vibration held in
	 * PushMessageReceiver's static fields. The confirm dialog appears only when the label shows
	 * something other than "正常".
	 */
	private void freeException() {
		if (PushMessageReceiver.mediaPlayer != null) {
			// 关闭音乐
			PushMessageReceiver.mediaPlayer.stop();
		}
		if (PushMessageReceiver.vibrator != null) {
			// 关闭震动
			PushMessageReceiver.vibrator.cancel();
		}
		if (!lblState.getText().toString().trim().equals("正常")) {
			stopMessage();
		}
	}

	/**
	 * The dialog is built once and reused. On confirm the label switches to normal immediately and
	 * then the status request is sent. handFreeException only logs the reply, so the label does
	 * not change again whether the request succeeds or fails.
	 */
	private void stopMessage() {
		if (dgstop == null) {
			dgstop = new DialogNotice(mContext) {
				@Override
				public void oncRight() {
					if (PushMessageReceiver.mediaPlayer != null) {
						// 关闭音乐
						PushMessageReceiver.mediaPlayer.stop();
					}
					if (PushMessageReceiver.vibrator != null) {
						// 关闭震动
						PushMessageReceiver.vibrator.cancel();
					}
					showStateNormal();
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String data = DataService.vhStatus("http://api.bikeapp.example:70/lvbb-api/drvData/vhStatus?",
										UserStatic.LVBB_ID);
								Message msg = Message.obtain();
								msg.what = FREE_EXCEPTION;
								msg.obj = data;
								myHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = Message.obtain();
								msg.what = FREE_EXCEPTION;
								msg.obj = null;
								myHandler.sendMessage(msg);
							}
						}
					}).start();
				}

				@Override
				public void oncLeft() {

				}

				@Override
				public void setParams(String title, String content, String positiveContent, String negative) {
					super.setParams("确认解除车辆异常状态", "您的车辆处于异常状态，可能被盗，确定要解除异常状态吗", "取消", "确认");
				}
			};
		}
		// The isShow check keeps a repeated tap or push event from stacking a second dialog.
		if (!dgstop.isShow()) {
			dgstop.show();
		}
	}

	/**
	 * 跳转拉车站
	 */
	private void goLaucheActivity() {
		Intent intent = new Intent(mContext, LauchStationActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转充电站
	 */
	private void goChargeActivity() {
		Intent intent = new Intent(mContext, ChargeStationActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转丢失车辆
	 */
	private void goLossLvbbActivity() {
		// lossState is checked before the stored flag: 2 or 3 opens LossHandingActivity and 4
		// opens AddApplyPayActivity. Any other state opens AddLossSuccessActivity when the
		// "success" value in "losssuccess" prefs is non-empty, and LossLvbbActivity otherwise.
		SharedPreferences sp = mContext.getSharedPreferences("losssuccess", Context.MODE_PRIVATE);
		String data = sp.getString("success", "");
		if (UserStatic.lossState == 2 || UserStatic.lossState == 3) {
			// 丢失未处理
			Intent intent = new Intent(mContext, LossHandingActivity.class);
			mContext.startActivity(intent);
		} else if (UserStatic.lossState == 4) {
			// 申请理赔
			Intent intent = new Intent(mContext, AddApplyPayActivity.class);
			mContext.startActivity(intent);
		} else if (data.length() > 0) {
			Intent intent = new Intent(mContext, AddLossSuccessActivity.class);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, LossLvbbActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 跳转报案页面
	 */
	private void goApplyPayActivity() {
		// payStatus 6 opens MyApplyPayInfoInsureActivity and 9 opens PayCompleteActivity. Every
		// other value, for example 7, leaves flag false and opens ApplyInfoActivity.
		boolean flag = false;
		Intent intent = null;
		switch (UserStatic.payStatus) {
		case 6:
			// 提交资料
			intent = new Intent(mContext, MyApplyPayInfoInsureActivity.class);
			flag = true;
			break;
		case 9:
			intent = new Intent(mContext, PayCompleteActivity.class);
			flag = true;
			break;
		}
		if (!flag) {
			intent = new Intent(mContext, ApplyInfoActivity.class);
		}
		mContext.startActivity(intent);
	}

	/**
	 * 跳转维修站
	 */
	private void goMaintenanceActivity() {
		Intent intent = new Intent(mContext, MaintenanceStationActivity.class);
		mContext.startActivity(intent);
	}

	private void goMessageActivity() {
		Intent intent = new Intent(mContext, MessageActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
	 * which is why the worker threads post here before touching views. Most cases turn msg.obj
	 * into a String with String.valueOf, which turns null into "null". FREE_EXCEPTION casts
	 * instead, so a null stays null and TextUtils.isEmpty catches it.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DRVDATA:
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;
			case GET_LOCATION:
				String locationData = String.valueOf(msg.obj);
				handLocation(locationData);
				break;
			case GET_NEWS:
				String newsData = String.valueOf(msg.obj);
				handNews(newsData);
				break;
			case GET_Adds:
				handAdds();
				break;
			case FREE_EXCEPTION:
				String freeData = (String) msg.obj;
				handFreeException(freeData);
				break;
			case THISNEWS:
				getNEWS();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 解除异常状态
	 **/
	protected void handFreeException(String freeData) {
		if (TextUtils.isEmpty(freeData)) {
			Log.i("ZYB", "网络请求失败");
		} else {
			try {
				JSONObject freeObj = new JSONObject(freeData);
				if (freeObj.getInt("status") == 0) {
					Log.i("ZYB", "取消报警成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 解析轮播图片 */
	protected void handAdds() {
		// The dots are rebuilt before the listener is attached because onPageSelected indexes
		// mImageCircleViews. A new adapter replaces the old pages every time, with one page per
		// listImgs entry, and an empty list gives an empty pager.
		initCircleVeiw();
		mImagePageViewList = new ArrayList<View>();
		for (int i = 0; i < listImgs.size(); i++) {
			java.util.Map<String, String> map = listImgs.get(i);
			mImagePageViewList.add(mSlideLayout.getSlideImageLayout(map));
		}
		mViewPager.setAdapter(new SlideImageAdapter(mContext, mImagePageViewList));
		mViewPager.setOnPageChangeListener(TopGuidePageChangeListener);
	}

	/**
	 * The cache holds the bare result array, unlike the server reply, which wraps it in status and
	 * result. Rows go into the list for the current NEWS, listNews points at it, and the adapter
	 * is created on the first data and then reused. A parse error leaves listNews as a new empty
	 * list.
	 */
	private void handCacheNews(String newsData) {
		try {
			listNews = new ArrayList<NewsModel>();
			if (NEWS == 0) {
				listnewsWord = new ArrayList<NewsModel>();
			}
			if (NEWS == 1) {
				listnewsLvbb = new ArrayList<NewsModel>();
			}
			JSONArray arr = new JSONArray(newsData);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject object = arr.getJSONObject(i);
				NewsModel model = new NewsModel();
				if (!object.isNull("id")) {
					model.setId(object.getString("id"));
				}
				if (!object.isNull("title")) {
					model.setTitle(object.getString("title"));
				}
				if (!object.isNull("content")) {
					model.setContent(object.getString("content"));
				}
				if (!object.isNull("created")) {
					model.setCreated(object.getString("created"));
				}
				if (!object.isNull("linkurl")) {
					model.setLinkurl(object.getString("linkurl"));
				}
				if (!object.isNull("type")) {
					model.setType(object.getString("type"));
				}
				model.setType(object.optString("type"));

				if (NEWS == 0) {
					listnewsWord.add(model);
				} else {
					listnewsLvbb.add(model);
				}
			}
			if (NEWS == 0) {
				listNews = listnewsWord;
			} else {
				listNews = listnewsLvbb;
			}
			if (newsAdapter == null) {
				newsAdapter = new NewsMainAdapter(mContext, listNews);
				listViewMain.setAdapter(newsAdapter);
			}
			newsAdapter.setmList(listNews);
			activityHelper.setListViewHeightBasedOnChildren(listViewMain, 120);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 解析最新新闻 */
	protected void handNews(String newsData) {
		// A failed request ("null") leaves every list unchanged. On status 0 with a non-empty
		// result, only category 0 is written to the News cache that setNewsList reads at startup.
		if (newsData == null || newsData.equals("null")) {
		} else {
			// If the adapter does not exist yet, it is created below with this empty list and then
			// switched to the filled category list through setmList.
			listNews = new ArrayList<NewsModel>();
			try {
				JSONObject objDrvData = new JSONObject(newsData);
				if (objDrvData.getInt("status") == 0) {
					String datas = objDrvData.getString("result");
					if (!datas.equals("")) {
						if (NEWS == 0) {
							listnewsWord = new ArrayList<NewsModel>();
							new News(mContext).saveNews(objDrvData.getString("result"));
						}
						if (NEWS == 1) {
							listnewsLvbb = new ArrayList<NewsModel>();

						}
						JSONArray arr = new JSONArray(datas);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject object = arr.getJSONObject(i);
							NewsModel model = new NewsModel();
							if (!object.isNull("id")) {
								model.setId(object.getString("id"));
							}
							if (!object.isNull("title")) {
								model.setTitle(object.getString("title"));
							}
							if (!object.isNull("content")) {
								model.setContent(object.getString("content"));
							}
							if (!object.isNull("created")) {
								model.setCreated(object.getString("created"));
							}
							if (!object.isNull("linkurl")) {
								model.setLinkurl(object.getString("linkurl"));
							}
							if (!object.isNull("type")) {
								model.setType(object.getString("type"));
							}
							model.setType(object.optString("type"));

							if (NEWS == 0) {
								listnewsWord.add(model);
							} else {
								listnewsLvbb.add(model);
							}
						}
						if (newsAdapter == null) {
							newsAdapter = new NewsMainAdapter(mContext, listNews);
							listViewMain.setAdapter(newsAdapter);
						}
						// An empty category gets one blank NewsModel so the list shows a row. That
						// row has no id set, so onItemClick ignores taps on it.
						if (NEWS == 0) {
							if (listnewsWord.size() < 1) {
								NewsModel model = new NewsModel();
								listnewsWord.add(model);
							}
							listNews = listnewsWord;
						} else if (NEWS == 1) {
							if (listnewsLvbb.size() < 1) {
								NewsModel model = new NewsModel();
								listnewsLvbb.add(model);
							}
							listNews = listnewsLvbb;
						}
						newsAdapter.setmList(listNews);
						activityHelper.setListViewHeightBasedOnChildren(listViewMain, 120);
					}
				}
			} catch (JSONException e) {
				Log.i("listview", e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/** 解析定位 */
	protected void handLocation(String locationData) {
		// A failed request or an empty result finishes a pull refresh with code 1. A good reply
		// finishes it with SUCCEED and stores lat, lng and time in UserStatic for other screens,
		// and a JSON error also finishes with SUCCEED. Finishing happens only when refinish is
		// set.
		if (locationData == null || locationData.equals("null")) {
			if (refinish) {
				pullToRefreshLayout.refreshFinish(1);
			}
		} else {
			try {
				JSONObject objData = new JSONObject(locationData);
				if (objData.getInt("status") == 0) {
					if (!objData.getString("result").equals("")) {
						if (refinish) {
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
						UserStatic.lat = objData.getJSONObject("result").getDouble("lat");
						UserStatic.lng = objData.getJSONObject("result").getDouble("lng");
						UserStatic.time = objData.getJSONObject("result").getString("time");
						/**** 百度地图---------- ****/

						// 设置查询范围(经纬度)
						LatLng ptCenter = new LatLng(UserStatic.lat, UserStatic.lng);

						// The previous address is shown at once. The reverse-geocode callback
						// below overwrites both the label and UserStatic.address when the lookup
						// succeeds.
						tv_car_location.setText(UserStatic.address);

						// 创建地址解析器实例
						GeoCoder mSearch = GeoCoder.newInstance();
						// 设置地址解析结果监听，成功发起的地址解析请求的地址信息将在此回调函数中获取
						mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

							@Override
							public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
								// 获取地址结果回调
								if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR) {
									tv_car_location.setText(result.getAddress());
									UserStatic.address = result.getAddress();
								}
							}

							@Override
							public void onGetGeoCodeResult(GeoCodeResult arg0) {

							}
						});
						// The lookup is asynchronous, and a new GeoCoder is created on each
						// location reply. A lookup that fails or returns an error leaves the label
						// showing the earlier address.
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

					} else {
						if (refinish) {
							pullToRefreshLayout.refreshFinish(1);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (refinish) {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}
	}

	/** 解析行驶数据 */
	protected void handDrvdata(String drvData) {
		// A failed request shows a toast suggesting a fresh login. On status 0, an empty result
		// shows zeros. Otherwise mileage and minutes are shown and stored in UserStatic so the
		// next onStart can show them before fresh data arrives.
		if (drvData == null || drvData.equals("null")) {
			Toast.makeText(mContext, "获取当前里程数失败,尝试重新登录", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject objDrvData = new JSONObject(drvData);
				if (objDrvData.getInt("status") == 0) {
					if (!objDrvData.getString("result").equals("")) {
						JSONObject objResult = objDrvData.getJSONObject("result");
						// 里程 drvMiles
						// 时间 drvMinutes
						// vhstatus 状态 1为正常
						String drvMiles = objResult.getString("drvMiles");
						// Values of five characters or more keep only their first five. For
						// example, "12.3456" becomes "12.34", while "3.5" is unchanged.
						if (drvMiles.length() >= 5) {
							drvMiles = drvMiles.substring(0, 5);
						}
						String drvMinutes = objResult.getString("drvMinutes");
						if (drvMinutes.length() >= 5) {
							drvMinutes = drvMinutes.substring(0, 5);
						}
						UserStatic.todayMiles = drvMiles;
						UserStatic.todayMinute = drvMinutes;
						lblMile.setText(drvMiles);
						lblTime.setText(drvMinutes);
						// A missing or null vhstatus counts as 1, which means normal. Any other
						// value, such as 2, shows the abnormal background and text.
						int vhstatus = 1;
						if (!objResult.isNull("vhstatus")) {
							vhstatus = objResult.getInt("vhstatus");
						}
						if (vhstatus == 1) {
							lblState.setBackgroundResource(R.drawable.backgroundtxt);
							lblState.setText("正常");
						} else {
							lblState.setBackgroundResource(R.drawable.stateexception);
							lblState.setText("异常");
						}
					} else {
						lblMile.setText("0");
						lblTime.setText("0");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 轮播图翻页时切换指示器
	 */
	private OnPageChangeListener TopGuidePageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// 设置图片滚动指示器背景
			mSlideLayout.setPageIndex(position);

			// 图片滚动指示器切换
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[position].setBackgroundResource(R.drawable.dot_selected); // 切换为点击背景
				if (position != i) {
					mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none); // 切换为未点击背景
				}
			}
			@SuppressWarnings("unused")
			int index = Integer.parseInt(String.valueOf(mImageCircleViews[position].getTag(R.id.tag_id)));
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Clears the old dots and builds one per banner entry. Each dot is tagged with its index under
	 * R.id.tag_id, which onPageSelected reads back.
	 */
	private void initCircleVeiw() {
		if (mImageCircleView != null) {
			mImageCircleView.removeAllViews();
		}
		int size = listImgs.size();
		mSlideLayout.setCircleImageLayout(size);
		mImageCircleViews = new ImageView[size];
		for (int i = 0; i < size; i++) {
			mImageCircleViews[i] = mSlideLayout.getCircleImageLayout(i);
			mImageCircleViews[i].setTag(R.id.tag_id, i);
			mImageCircleView.addView(mSlideLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
		}
	}

	/** 轮播图点击，活动链接中补上用户ID */
	private final View.OnClickListener mOnImgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String url = (String) v.getTag(R.id.tag_url);
			String title = (String) v.getTag(R.id.tag_name);
			String imgurl = (String) v.getTag(R.id.tag_imgurl);
			int i = url.indexOf("activityId");
			if (i != -1) {
				StringBuffer bf = new StringBuffer(url);
				int j = bf.indexOf("userId");
				if (j != -1) {
					url = bf.insert(j + "userId=".length(), UserStatic.userid).toString();
				}
			}
			Intent intent = new Intent(mContext, WebAppActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("imgurl", imgurl);
			mContext.startActivity(intent);
		}
	};

	@Override
	public void dataChanged(String type) {
		if (type.equals("redgag")) {
			oneLookRed = true;
			getLookRedBag();
		} else {
			// 修改UI界面
			lblState.setBackgroundResource(R.drawable.stateexception);
			lblState.setText("异常");
			stopMessage();
		}

	}

	private void showStateNormal() {
		lblState.setBackgroundResource(R.drawable.backgroundtxt);
		lblState.setText("正常");
		lblState.invalidate();
		lblState.invalidate();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullre = pullToRefreshLayout;
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refinish = true;
				initData();
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}
}
