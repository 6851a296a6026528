/*
 * Shows a list of reported lost cases near the device's current position, inside a pull-to-refresh
 * list. Each resume, retry or refresh calls InitLocation, which first asks the server how many
 * cases are new since SystemApplication.last_time and then starts a location client. The first fix
 * stores the coordinates, starts allLose and uploads the position. allLose fetches the case list
 * on a worker thread and hands the reply to myHandler, which parses it in handDrvdata and then
 * updates the list in onSuccess. isLoading and isRefreshed are shared between these steps, and
 * mList is static, so every instance of this fragment sees the same list.
 */
package com.selnefen.lvbb.Police;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.BaseFragment;
import com.selnefen.lvbb.adapter.PoliceAllLoseAdapter;
import com.selnefen.lvbb.application.SystemApplication;
import com.selnefen.lvbb.bll.LauchStation;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.interfaces.PoliceAdapterLister;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.LoseAllModel;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.pulldownlistview.LoadingHelper;
import com.selnefen.lvbb.util.pulldownlistview.PullDownRefreshView;
import com.selnefen.lvbb.util.pulldownlistview.RetryLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoliceMain extends BaseFragment implements View.OnClickListener,
		RetryLoadingListener,
		PullDownRefreshView.onLoadMoreListener, PoliceAdapterLister {

	private PullDownRefreshView refreshView;

	private LoadingHelper loadingHelper;

	private LinearLayout loading_empty_view;
	/** 加载中布局 **/
	private LinearLayout loading_prompt_layout;
	private ListView mlistView;
	private PoliceAllLoseAdapter adapter;
	/**
	 * Stays 1 in this class because onLoadMore does nothing, so onSuccess always takes its
	 * first-page branches.
	 */
	public int pageindex = 1;
	/**
	 * Threshold, not a request size: when fewer items than this arrive (for example 40 < 100),
	 * onSuccess removes the list footer.
	 */
	public int DataSizePerPage = 100;
	/**
	 * Set by handDrvdata to the length of the parsed result array, and reset to 0 on each
	 * successful status.
	 */
	private int localCount = 0;
	private static final int ALLlOSE = 1;
	/**
	 * Set when a fetch starts and cleared by onSuccess or onFail; while it is true, a
	 * pull-to-refresh does not start another location request.
	 */
	boolean isLoading = false;
	private LocationClient mLocationClient;
	/**
	 * Stays 0 until the first fix arrives; allLose treats 0 as "no position" and reports failure.
	 */
	double mLatitude;
	double mLongtitude;
	/**
	 * Static, so it outlives this fragment; handDrvdata replaces it with a new list on every
	 * non-null reply.
	 */
	public static List<LoseAllModel> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.plic_lose_all, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(params);
		mContext = getActivity();
		init(mView);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		InitLocation();
	}

	@Override
	public void onPause() {
		// onResume starts a new client, so the running one stops here.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onPause();
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	};

	private void init(View view) {
		// Registers this fragment in a static field of the adapter, so adapter events reach
		// adapternotify even when a new adapter instance is created.
		PoliceAllLoseAdapter.PoliceAdapterLister = this;
		loading_empty_view = (LinearLayout) view
				.findViewById(R.id.loading_empty_prompt_linear);
		loading_prompt_layout = (LinearLayout) view
				.findViewById(R.id.loading_prompt_linear);
		mlistView = (ListView) view.findViewById(R.id.pulldown_listview);
		loadingHelper = new LoadingHelper(mContext, loading_prompt_layout,
				loading_empty_view);
		loadingHelper.ShowLoading();
		loadingHelper.SetRetryListener(this);
		refreshView = (PullDownRefreshView) view
				.findViewById(R.id.pulldown_refreshview);

		refreshView.setOnRefreshListener(pullrefreshListener, 5);
		refreshView.setOnLoadMoreListener(this);

		// The list is looked up again as the refresh view's second child, replacing the instance
		// found by id, and the click listener goes on this one.
		mlistView = (ListView) refreshView.getChildAt(1);
		mlistView.setFocusable(false);
		mlistView.setOnItemClickListener(listener);

	}

	private void allLose() {
		// The Handler binds to the looper of the thread calling allLose, and the 500 ms delay runs
		// the request after the location callback has returned.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					isLoading = true;
					if (mLatitude == 0) {
						ActivityHelper.ShowByStr(mContext, "定位失败");
						onFail();
					} else {
						// With an empty phone no request is sent and no message is posted.
						if (!UserStatic.phone.equals("")) {
							// The fetch blocks, so it runs on its own thread and its reply reaches
							// the UI through myHandler.
							new Thread() {
								public void run() {
									try {
										// A userid that does not parse throws and follows the
										// catch path below, posting a null reply.
										long user_id = Long.parseLong(UserStatic.userid);
										String data = DataService.AllLose("http://api.service.example:70/lvbb-api/"
												+ "case/list?", mLongtitude + "", mLatitude + "", user_id+"");

										Message msg = Message.obtain();
										msg.what = ALLlOSE;
										msg.obj = data;
										myHandler.sendMessage(msg);
									} catch (Exception e) {
										Message msg = Message.obtain();
										msg.what = ALLlOSE;
										msg.obj = null;
										myHandler.sendMessage(msg);
										e.printStackTrace();
									}
								}
							}.start();
						}
					}

				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = ALLlOSE;
					msg.obj = null;
					myHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}, 500);

	}

	private static final int GET_NEW_DATA_COMPLETE = 2;
	private Handler myHandler = new Handler() {

		// Both message kinds are handled on the looper this handler was created on, so the view
		// updates below run there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALLlOSE:
				// String.valueOf turns a null obj into the text "null", which handDrvdata checks
				// for.
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				// A failed fetch has already shown the error; the list is left as it was.
				if (msg.obj != null) {
					onSuccess();
				}
				break;
			// Posted by onSuccess for the first page; it swaps the loading layout for the list.
			case GET_NEW_DATA_COMPLETE:
				loadingHelper.HideLoading(View.GONE);
				refreshView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onLoadMore() {

	}

	@Override
	public void OnRetryClick() {

		loadingHelper.ShowLoading();
		// The shared static list is cleared only when an adapter exists, so an earlier fragment's
		// data is not dropped on a first failed load.
		if (adapter != null && mList != null) {
			mList.clear();
		}
		refreshView.setOnLoadState(false, false);
		this.pageindex = 1;
		InitLocation();
	}

	@Override
	public void onClick(View v) {

	}

	private final PullDownRefreshView.pullToRefreshListener pullrefreshListener = new PullDownRefreshView.pullToRefreshListener() {

		@Override
		public void onRefresh() {

			refreshView.post(new Runnable() {

				@Override
				public void run() {
					// Posted to the refresh view so the state change and the new request run on
					// the UI thread.
					refreshView.setOnLoadState(false, true);
					if (!isLoading) {
						// Makes onSuccess build a fresh adapter instead of updating the old one,
						// then clears the flag again.
						isRefreshed = true;
						InitLocation();
					}
				}
			});
		}
	};
	boolean isRefreshed = false;

	private void NewLose() {
		String params[] = new String[3];
		// Params are the URL followed by "name,value" strings; the third slot stays null.
		params[0] = "http://api.service.example:70/lvbb-api/" + "case/count?";
		// Before any count has been stored, last_time is 0 and no time filter is sent, so the
		// server decides the range.
		if (SystemApplication.last_time != 0) {
			params[1] = "last_time" + "," + SystemApplication.last_time;
		}
		new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {

			@Override
			public void onFinish(Pair<String, String> t) {
				if (t.second != null) {
					Basebean baseBean = (Basebean) ParmsJson
							.stringToGson(t.second, Basebean.class);
					if (baseBean != null && baseBean.getStatus() == 0) {
						try {
							JSONObject jarr = new JSONObject(t.second)
									.getJSONObject("result");
							long queryTime = jarr.getLong("queryTime");
							int newCount = jarr.getInt("newCount");
							// Stores the server's query time so the next call only counts cases
							// after it; a 0 keeps the previous value.
							if (queryTime != 0) {
								SystemApplication.last_time=queryTime;
							}
							if (newCount != 0) {
								// Looked up in the host activity, not in this fragment's view; for
								// newCount 3 the banner starts with "3" followed by the fixed
								// text.
								final TextView  yelloy = (TextView) getActivity()
										.findViewById(R.id.tv_newlose);
								yelloy.setText(newCount
										+ "辆新的电动车报失");
								yelloy.setVisibility(View.VISIBLE);
								yelloy.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										yelloy.setVisibility(View.GONE);
									}
								});

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}, mContext).execute(params);
	}

	/**
	 * 初始化定位
	 */
	private void InitLocation() {
		//last_time 更新
		NewLose();
		
		// A client still waiting for its first fix is stopped, so only the newest one reports.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(mContext);
		MyLocationListener mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Requests a fix every 1000 ms, but the listener stops the client after the first one, so
		// normally one fix is used per call.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

	}

	/**
	 * 上传位置
	 */
	private void upLocation(LatLng latLng) {
		// Index 0 is the URL, then each field is a "name,value" pair, matching what
		// GetDataByPostTask receives in NewLose.
		String so[] = {
				"http://api.service.example:70/lvbb-api/"
						+ "user/updateLocation?",
				"user_id" + "," + Long.parseLong(UserStatic.userid),
				"lng" + "," + latLng.longitude, "lat" + "," + latLng.latitude };
		new GetDataByPostTask(new com.selnefen.lvbb.util.Callback<Pair<String, String>>() {

			@Override
			public void onFinish(Pair<String, String> t) {
				Basebean baseBean = ParmsJson.stringToGson(t.second,
						Basebean.class);
				if (baseBean != null) {
					if (baseBean.getStatus() == 0) {
						Log.i("ZYB", "我的位置上传succeed");
					}
				}

			}
		}, mContext).execute(so);
	}

	/**
	 * 定位
	 * 
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The coordinates are stored before allLose runs because its delayed task reads these
			// fields.
			mLatitude = location.getLatitude();
			mLongtitude = location.getLongitude();
			allLose();
			LatLng latlng = new LatLng(location.getLatitude(),
					location.getLongitude());
			upLocation(latlng);
			if (mLocationClient != null) {
				// Stopping here makes each InitLocation produce one fetch and one upload.
				mLocationClient.stop();
			}

		}

	}

	/**
	 * 处理报失数据
	 */
	protected void handDrvdata(String drvData) {
		if (drvData != null && !drvData.equals("null")) {
			// The list is replaced before parsing, so a failing reply leaves an empty or partly
			// filled list, not the previous one.
			mList = new ArrayList<LoseAllModel>();
			try {
				JSONObject objData = new JSONObject(drvData);
				// A non-zero status leaves the UI alone here; the handler still calls onSuccess,
				// which then shows the empty state.
				if (objData.getInt("status") == 0) {
					localCount = 0;
					if (!objData.getString("result").equals("")
							&& objData.getString("result") != null) {
					}
					// 先缓存
					if (!objData.getString("result").equals("")
							&& objData.getString("result") != null) {
						// The raw result text is saved through LauchStation before it is parsed,
						// so the cache holds the text even if parsing later fails.
						LauchStation ls = new LauchStation(mContext);
						ls.saveLauchStation(objData.getString("result"));
						JSONArray arr = objData.getJSONArray("result");
						for (int i = 0; i < arr.length(); i++) {
							localCount = arr.length();
							// getString, getInt and getDouble throw JSONException for a missing
							// key; the catch below then stops parsing and keeps the models added
							// so far.
							JSONObject obj = arr.getJSONObject(i);
							LoseAllModel model = new LoseAllModel();
							model.setVehicleBrand(obj
									.getString("vehicleBrand"));
							model.setVehicleColor(obj
									.getString("vehicleColor"));
							model.setAddresss(obj.getString("addresss"));
							model.setPhotoUrl(obj.getString("photoUrl"));

							model.setOwnerName(obj.getString("ownerName"));
							model.setDistance(obj.getDouble("distance"));
							model.setVehicleId(obj.getInt("vehicleId"));

							model.setUserId(obj.getLong("userId"));
							model.setLastLng(obj.getDouble("lastLng"));
							model.setLastLat(obj.getDouble("lastLat"));

							model.setCreateTime(obj.getString("createTime"));
							model.setId(obj.getInt("id"));
							model.setMissingId(obj.getInt("missingId"));
							model.setCaseStatus(obj.getInt("caseStatus"));
							model.setCaseRecord(obj.getString("caseRecord"));
							model.setClosedAddress(obj
									.getString("closedAddress"));
							model.setLvbbId(obj.getString("lvbbId"));
							model.setClosedTime(obj.getString("closedTime"));
							model.setPlateNumber(obj.getString("plateNumber"));

							mList.add(model);

						}

					} else {
						// A new adapter with null data replaces an existing one only; if none
						// exists yet, the list is left without an adapter.
						if (adapter != null) {
							adapter = new PoliceAllLoseAdapter(mContext, null);
							mlistView.setAdapter(adapter);
						}
						loadingHelper.HideLoading(View.GONE);
						refreshView.setVisibility(View.VISIBLE);
						loadingHelper.ShowEmptyData();
						refreshView.removeListFootView();
						refreshView.finishRefreshing();
						onFail();
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
			onFail();
			if (adapter != null) {
				adapter = new PoliceAllLoseAdapter(mContext, null);
				mlistView.setAdapter(adapter);
			}
		}

	}

	/**
	 * 数据处理完毕
	 */
	public void onSuccess() {
		isLoading = false;
		// Ends the refresh animation only when a refresh is showing and an adapter exists; onFail
		// and the empty branch end it in other cases.
		if (refreshView.getRefreshState() && adapter != null) {
			refreshView.finishRefreshing();
		}
		refreshView.setOnLoadState(false, false);
		if (mList != null && mList.size() != 0) {
			if (mList == null) {
				Toast.makeText(mContext, R.string.loading_data_finished,
						Toast.LENGTH_SHORT).show();
				refreshView.removeListFootView();
			} else {
				// An existing adapter is updated in place for a normal load; after a
				// pull-to-refresh, or when no adapter exists yet, a new one is built and attached.
				if (adapter != null && !isRefreshed) {
					loadingHelper.dismiss();
					UserStatic.isLoadImg = true;
					adapter.setmList(mList);
					adapter.notifyDataSetChanged();
				} else {
					loadingHelper.dismiss();
					UserStatic.isLoadImg = true;
					adapter = new PoliceAllLoseAdapter(mContext, mList);
					mlistView.setAdapter(adapter);
					isRefreshed = false;
				}
				refreshView.initListFootView(adapter);
			}
			if (localCount < DataSizePerPage) {
				refreshView.removeListFootView();
				Log.e(mTag, "finish");
			}
			if (pageindex == 1) {
				// The message is sent from a new thread but handled on myHandler's looper, so the
				// views are changed after this method returns.
				new Thread(new Runnable() {
					@Override
					public void run() {
						myHandler.sendEmptyMessage(GET_NEW_DATA_COMPLETE);
					}
				}).start();
			}
		} else {
			// With no items, the list gets an adapter with null data so old rows are not shown.
			adapter = new PoliceAllLoseAdapter(mContext, null);
			mlistView.setAdapter(adapter);
			if (pageindex == 1) {
				refreshView.finishRefreshing();
				loadingHelper.ShowEmptyData();
				refreshView.removeListFootView();
			}
		}

	}

	/**
	 * 数据获取失败
	 */
	public void onFail() {

		refreshView.finishRefreshing();
		isLoading = false;
		loadingHelper.ShowError("显示网络出错信息!");
		// Dropping the adapter makes the next onSuccess create and attach a new one instead of
		// updating this instance.
		if (adapter != null) {
			adapter = null;
		}
	}

	@Override
	public void adapternotify(String type) {
		// Called through the static listener set in init; it re-notifies the list, repeats the
		// onSuccess steps and sets a flag in IndexPolice.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			onSuccess();
			IndexPolice.ispoliceRefresh2 = true;
		}

	}
}
