/*
 * Lists track summaries, first from the cached JSON held by LvbbTrack and then from a fresh
 * request made on each onStart. The worker thread in initData posts the reply, or null, to
 * myHandler as GET_DRVDATA. handDrvdata turns it into LvbbTrackModel rows, saves the array back to
 * the cache, and replaces mList together with the adapter. Tapping a row opens LvbbTrackActivity
 * with that row's fields and finishes this screen. The right-hand button shows a
 * SelectPicPopupWindow at an offset derived from the top bar's screen position.
 */
package com.selnefen.lvbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.adapter.LvbbTrackAdapter;
import com.selnefen.lvbb.bll.LvbbTrack;
import com.selnefen.lvbb.commons.DateTimeHelper;
import com.selnefen.lvbb.model.LvbbTrackModel;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.wight.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LvbbTrackListActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout llBack;
	private LinearLayout llright;
	private RelativeLayout rltop;
	private ListView lv;
	private LvbbTrackAdapter adapter;
	/**
	 * Must be the list the adapter shows, because the item listener indexes it by the clicked
	 * position.
	 */
	private List<LvbbTrackModel> mList;
	private final String mTag = "LvbbTrackListActivity";
	private final int GET_DRVDATA = 1;
	private SelectPicPopupWindow menuWindow;

	// 条目点击监听
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			Intent intent = new Intent(mContext,
					LvbbTrackActivity.class);
			// All five extras come from the tapped row's model; start and end have already been
			// cut to five characters.
			intent.putExtra("date", mList.get(position).getTime());
			intent.putExtra("mile", mList.get(position).getSumMiles());
			intent.putExtra("minute", mList.get(position).getSumMinutes());
			intent.putExtra("start", mList.get(position).getStart());
			intent.putExtra("end", mList.get(position).getEnd());
			mContext.startActivity(intent);
			finish();
		}
	};

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Any click passed to this listener closes the popup.
			menuWindow.dismiss();
		}

	};

	/**
	 * 处理接口返回数据的handler.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case GET_DRVDATA:
				// A failed request arrives here as the string "null".
				String drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lvbbtracklist);
		init();

	}

	private void init() {
		rltop = (RelativeLayout) this.findViewById(R.id.rltop);
		lv = (ListView) this.findViewById(R.id.lv);
		lv.setOnItemClickListener(listener);
		llBack = (LinearLayout) this.findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		llright = (LinearLayout) this.findViewById(R.id.llright);
		llright.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running this in onStart refreshes the list each time the screen becomes visible again,
		// not only when it is created.
		initData();

	}

	/**
	 * 先显示缓存的轨迹记录，再调用接口获取最新的轨迹记录。
	 */
	private void initData() {
		String lvbbtrack = new LvbbTrack(mContext).getLvbbTrack();
		// Cached rows appear at once when present, and the reply to the request below then
		// replaces them.
		if (!lvbbtrack.equals("")) {
			handDrvCachedata(lvbbtrack);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = DataService.locateRecord("http://api.tracker.example:70/lvbb-api/location/record?",UserStatic.LVBB_ID);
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

	}

	/**
	 * 将缓存的轨迹记录显示在列表中。
	 * 
	 * @param lvbbtrack
	 */
	private void handDrvCachedata(String lvbbtrack) {
		try {
			// The cached array is parsed with the same field rules as a fresh reply in
			// handDrvdata.
			mList = new ArrayList<LvbbTrackModel>();
			JSONArray arr = new JSONArray(lvbbtrack);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				LvbbTrackModel model = new LvbbTrackModel();
				if (!obj.isNull("lvbbId")) {
					model.setLvbbId(obj.getString("lvbbId"));
				}
				if (!obj.isNull("sumMiles")) {
					model.setSumMiles(obj.getString("sumMiles"));
				}
				if (!obj.isNull("sumMinutes")) {
					model.setSumMinutes(obj.getString("sumMinutes"));
				}
				if (!obj.isNull("time")) {
					model.setTime(DateTimeHelper.formatLvbbDate(obj
							.getString("time")));
				}
				// Keeps the five characters at indices 11 through 15 of start and end. A shorter
				// string throws StringIndexOutOfBoundsException, which is not caught here.
				if (!obj.isNull("start")) {
					model.setStart(obj.getString("start")
							.substring(11, 16));
				}
				if (!obj.isNull("end")) {
					model.setEnd(obj.getString("end").substring(11, 16));
				}
				mList.add(model);
			}
			adapter = new LvbbTrackAdapter(mContext, mList);
			lv.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen; the event still goes on to the superclass.
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			goBack();
			break;
		case R.id.llright:
			View view = findViewById(R.id.rltop);// 确定popupwiindow的位置
			int[] Locations = new int[2];
			view.getLocationOnScreen(Locations);
			int x = Locations[0];
			int y = Locations[1];
			// The popup offset is 3.5 times the top bar's screen y in integer arithmetic; for
			// example, y = 50 gives 50*35/10 = 175.
			int  xHeight = y *35/10;
			showTimeRangeMenu(this, xHeight , view);
			break;
		default:
			break;
		}
	}

	public void showTimeRangeMenu(Activity context, int y, View view) {
		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(context, mContext, itemsOnClick);
		// Shown at the window's top-right, moved down by y pixels.
		menuWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, y);
	}

	/**
	 * 接口调用后，处理返回的数据，并将其显示在列表中。
	 * 
	 * @param drvData
	 */
	protected void handDrvdata(String drvData) {

		if (drvData != null && !drvData.equals("null")) {
			// The rows are parsed into a new list that replaces mList only together with the
			// adapter, so a reply that fails to parse leaves the cached rows and clicks as they were.
			List<LvbbTrackModel> list = new ArrayList<LvbbTrackModel>();
			try {
				// 创建JSONObject对象
				JSONObject objData = new JSONObject(drvData);

				// A status other than 0, or an empty result, leaves list empty, and that empty
				// list still replaces the displayed rows below.
				if (objData.getInt("status") == 0) {
					if (!objData.getString("result").equals("")) {
						JSONArray arr = objData.getJSONArray("result");
						
						for (int i = 0; i < arr.length(); i++) {
							// The whole result array is written to the cache once per row, so
							// afterwards the cache holds the reply as received. An empty array is
							// never saved and leaves the old cache in place.
							new LvbbTrack(mContext).saveLvbbTrack(arr
									.toString());
							JSONObject obj = arr.getJSONObject(i);
							LvbbTrackModel model = new LvbbTrackModel();
							if (!obj.isNull("lvbbId")) {
								model.setLvbbId(obj.getString("lvbbId"));
							}
							if (!obj.isNull("sumMiles")) {
								model.setSumMiles(obj.getString("sumMiles"));
							}
							if (!obj.isNull("sumMinutes")) {
								model.setSumMinutes(obj.getString("sumMinutes"));
							}
							if (!obj.isNull("time")) {
								model.setTime(DateTimeHelper
										.formatLvbbDate(obj.getString("time")));
							}
							if (!obj.isNull("start")) {
								model.setStart(obj.getString("start").substring(
										11, 16));
							}
							if (!obj.isNull("end")) {
								model.setEnd(obj.getString("end").substring(11,
										16));
							}
							list.add(model);
						}
					}
				}
				mList = list;
				adapter = new LvbbTrackAdapter(mContext, mList);
				lv.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
		}
	}
}
