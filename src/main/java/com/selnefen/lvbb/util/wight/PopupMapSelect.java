/*
 * Shows a popup listing installed navigation apps and sends the current station's address and
 * coordinates to the one the user taps. The constructor wires every row to this class, reads the
 * station model from the hosting detail activity, then hides rows whose app package is not
 * installed. A tap goes through onClick, which runs the matching show method, dismisses the popup
 * and then forwards the same view to the caller's listener. Each show method checks installation
 * again through isAvilible before starting anything.
 */
package com.selnefen.lvbb.util.wight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.utils.OpenClientUtil;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.ChargeStationdetailActivity;
import com.selnefen.lvbb.activity.LauchStationdetailActivity;
import com.selnefen.lvbb.activity.MaintenanceStationdetailActivity;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.OpenMapModel;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class PopupMapSelect extends PopupWindow implements View.OnClickListener {
	private View mMenuView;
	private TextView tv_baidu;
	private TextView tv_gaode;
	private TextView tv_tengxun;
	private TextView tv_sougou;
	private TextView tv_cancel;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Optional caller listener that onClick forwards every tap to after the popup's own handling;
	 * a null listener is skipped.
	 */
	private View.OnClickListener mItemsOnClick;
	/**
	 * Supplies the address and lat/lng strings for every map intent; copied from a static field of
	 * the host activity, and left unset for any other host.
	 */
	OpenMapModel model;
	/**
	 * haveMap runs once per instance, so this reaches 4 only when none of the four packages is
	 * installed.
	 */
	private int missingMapCount = 0;

	public PopupMapSelect(Activity activity, Context context,
			View.OnClickListener itemsOnClick) {
		super(context);
		mActivity = activity;
		mContext = context;
		mItemsOnClick = itemsOnClick;
		mMenuView = LayoutInflater.from(context).inflate(R.layout.open_map, null);
		tv_baidu = (TextView) mMenuView.findViewById(R.id.tv_baidu);
		tv_gaode = (TextView) mMenuView.findViewById(R.id.tv_gaode);
		tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
		tv_tengxun = (TextView) mMenuView.findViewById(R.id.tv_tengxun);
		tv_sougou = (TextView) mMenuView.findViewById(R.id.tv_sougou);
		tv_sougou.setOnClickListener(this);
		tv_tengxun.setOnClickListener(this);
		tv_baidu.setOnClickListener(this);
		tv_gaode.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.mystyle);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		// Consumes every touch; releasing above the top edge of pop_layout closes the popup, so
		// tapping the empty area above the panel acts like cancel.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		readModelFromActivity();
		haveMap();
	}

	/**
	 * GONE rows take no space, so only installed apps are listed; for example, with only
	 * com.autonavi.minimap installed, three rows hide, missingMapCount becomes 3 and no message is
	 * shown.
	 */
	private void haveMap() {
		if (isAvilible(mContext, "com.baidu.BaiduMap")) {
			tv_baidu.setVisibility(View.VISIBLE);
		} else {
			tv_baidu.setVisibility(View.GONE);
			missingMapCount++;
		}

		if (isAvilible(mContext, "com.autonavi.minimap")) {
			tv_gaode.setVisibility(View.VISIBLE);
		} else {
			tv_gaode.setVisibility(View.GONE);
			missingMapCount++;
		}

		if (isAvilible(mContext, "com.tencent.map")) {
			tv_tengxun.setVisibility(View.VISIBLE);
		} else {
			tv_tengxun.setVisibility(View.GONE);
			missingMapCount++;
		}
		if (isAvilible(mContext, "com.sogou.map.android.maps")) {
			tv_sougou.setVisibility(View.VISIBLE);
		} else {
			tv_sougou.setVisibility(View.GONE);
			missingMapCount++;
		}
		// Only when all four are missing is a message passed to ActivityHelper.ShowByStr; the
		// popup is still built, with just the cancel row visible.
		if(missingMapCount==4){
			ActivityHelper.ShowByStr(mContext, "您手机未有百度地图软件，请安装");
		}
	}

	/**
	 * Checks the host against the three detail activities in turn and copies that activity's
	 * static Mapmodel.
	 */
	private void readModelFromActivity() {
		if (mActivity instanceof ChargeStationdetailActivity) {
			model = ChargeStationdetailActivity.Mapmodel;
		} else if (mActivity instanceof LauchStationdetailActivity) {
			model = LauchStationdetailActivity.Mapmodel;
		} else if (mActivity instanceof MaintenanceStationdetailActivity) {
			model = MaintenanceStationdetailActivity.Mapmodel;
		}

	}

	@Override
	public void onClick(View v) {

		// App rows start their app and then dismiss; cancel only dismisses, and other ids do
		// nothing here.
		switch (v.getId()) {
		case R.id.tv_baidu:
			showBaidu();
			dismiss();
			break;
		case R.id.tv_gaode:
			showGaode();
			dismiss();
			break;
		case R.id.tv_tengxun:
			showTengxun();
			dismiss();
			break;
		case R.id.tv_sougou:
			showSougou();
			dismiss();
			break;
		case R.id.tv_cancel:

			dismiss();
			break;
		default:
			break;
		}
		// Runs for every click, cancel included, after any dismissal above.
		if (mItemsOnClick != null) {
			mItemsOnClick.onClick(v);
		}

	}

	/**
	 * 打开高德地图
	 */
	public void showGaode() {		
			// lat and lng go through Double.parseDouble, so a non-numeric value throws
			// NumberFormatException, which this catch does not cover; only a malformed URI is
			// caught, and then nothing starts.
			if (isAvilible(mContext, "com.autonavi.minimap")) {
				try {
					Intent intent = Intent
							.getIntent("androidamap://viewMap?sourceApplication=我的&poiname="
									+ model.getStationAddress()
									+ "&lat="
									+ Double.parseDouble(model.getLat())
									+ "&lon="
									+ Double.parseDouble(model.getLng())
									+ "&dev=0");
					mContext.startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else {
				ActivityHelper.ShowByStr(mActivity, "您未安装高德地图客户端，请安装");
			}			
	}

	/**
	 * 打开百度地图
	 */
	public void showBaidu() {
		if (isAvilible(mContext, "com.baidu.BaiduMap")) {
			try {
				// The part after #Intent; names the scheme and package, so Intent.getIntent
				// returns an intent aimed at com.baidu.BaiduMap; location is lat then lng, e.g.
				// 30.5,114.3 for model values "30.5" and "114.3".
				Intent intent = Intent
						.getIntent("intent://map/place/search?query="
								+ model.getStationAddress() + "&location="
								+ model.getLat() + "," + model.getLng()
								+ "&radius=1000&region=3000&src=com.selnefen.lvbb"
								+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				mContext.startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			ActivityHelper.ShowByStr(mActivity, "您未安装百度地图客户端，请安装");
		}


	}

	/**
	 * 打开腾讯地图
	 */
	private void showTengxun() {
		 if (isAvilible(mContext, "com.tencent.map")) {
		try {
			// A plain http URI has no #Intent; part, so Intent.getIntent returns an ACTION_VIEW
			// intent with no package, and the system chooses the app that handles the link.
			Intent intent = Intent
					.getIntent("http://apis.map.qq.com/uri/v1/routeplan?type=drive&from=我的位置&fromcoord="
							+ model.getLat()
							+ ","
							+ model.getLng()
							+ "&to="
							+ model.getStationAddress()
							+ "&tocoord="
							+ model.getLat()
							+ ","
							+ model.getLng()
							+ "&policy=0&referer=com.selnefen.lvbb");
			mContext.startActivity(intent);
			 
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		 }
		 else{
			 ActivityHelper.ShowByStr(mActivity, "您未安装腾讯地图客户端，请安装"); 
		 }
	}

	/**
	 * 打开搜狗地图
	 */
	private void showSougou() {
		if (isAvilible(mContext, "com.sogou.map.android.maps")) {
			// Only opens the app's launcher activity; no station data is passed.
			Intent intent = mContext.getPackageManager()
					.getLaunchIntentForPackage("com.sogou.map.android.maps");
			mContext.startActivity(intent);
		}else{
			ActivityHelper.ShowByStr(mActivity, "您未安装搜狗地图客户端，请安装"); 
		}
	}

	/**
	 * Confirm closes the dialog, then calls OpenClientUtil.getLatestBaiduMapApp with the host
	 * activity; cancel only closes it.
	 */
	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						OpenClientUtil.getLatestBaiduMapApp(mActivity);
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	private boolean isAvilible(Context context, String packageName) {
		// Copies every installed package name into a list and checks it for an exact match; a null
		// list yields false. The full list is fetched on each call: four times in haveMap and
		// again on each app tap.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从packageInfos中将包名逐一取出，压入packageNames中
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
	}
}
