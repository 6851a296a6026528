/*
 * Shows the pictures of one vehicle, named by the vehicleId bundle value, in a grid, and enlarges
 * a tapped one in an overlay. onCreate fetches the picture list once through GetDataByPostTask,
 * and the reply decides between the grid and the empty prompt. A non-empty list is copied into
 * list for MyotherInfoAdapter. A tap loads the chosen item's image on a new thread into mBitmap
 * and signals handler, which sets it on im_showpic on the main thread.
 */
package com.selnefen.lvbb.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.adapter.MyotherInfoAdapter;
import com.selnefen.lvbb.commons.ImgLoader;
import com.selnefen.lvbb.model.ListModel;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.wight.MyProgress;

import java.util.ArrayList;

public class ImageShow extends BaseActivity {

	private GridView gridView;
	private LinearLayout ll_showpic;
	private ImageView im_showpic;
	private String vehicleId;
	/**
	 * Raw list of the items returned for the vehicle; a tapped item is turned into a string with
	 * "" + item and passed to ImgLoader.
	 */
	private ArrayList list;
	private ArrayList<Bitmap> list_bitmap;
	private MyotherInfoAdapter adapter;
	private Bitmap mBitmap;
	private LinearLayout loading_empty_prompt_linear;

	/**
	 * Created in a field initializer, so it receives this activity before onCreate runs.
	 */
	private MyProgress progress = new MyProgress(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		// Empty when the bundle has no vehicleId; imageurl then sends nothing, and the grid and
		// empty prompt keep their layout-defined visibility.
		vehicleId = rootBundle.getString("vehicleId", "");
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(itemClickListener);
		ll_showpic = (LinearLayout) findViewById(R.id.ll_showpic);
		im_showpic = (ImageView) findViewById(R.id.im_showpic);
		loading_empty_prompt_linear = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);

		imageurl();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The overlay is shown at once, while the bitmap is loaded off the main thread and
			// handed back through handler message 1, because views may only be changed on the main
			// thread.
			ll_showpic.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// mBitmap passes the result from the loader thread to the handler; a null
					// result makes the handler show the xiangpian placeholder.
					mBitmap = ImgLoader.LoadImageFromNetwork(mContext, ""
							+ list.get(position), 6);
					handler.sendEmptyMessage(1);

				}
			}).start();

		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mBitmap != null) {
					im_showpic.setImageBitmap(mBitmap);
				} else {
					im_showpic.setImageResource(R.drawable.xiangpian);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 返回该车所有图片
	 */
	private void imageurl() {
		if (!vehicleId.equals("")) {
			String[] info = new String[3];
			info[0] = "http://api.service.example:70/lvbb-api/vehicle/pics?";
			info[1] = "vehicle_id," + vehicleId;
			progress.createDialog(R.string.loading_show_start);

			new GetDataByPostTask(new Callback<Pair<String, String>>() {
				@Override
				public void onFinish(Pair<String, String> t) {
					progress.close();
					@SuppressWarnings("unchecked")
					ListModel bean = ParmsJson.stringToGson(
							t.second, ListModel.class);
					try {
						// A null reply, a non-zero status or an empty list each shows the empty
						// prompt through switchShow(2); only a non-empty list has its items copied
						// and the grid built.
						if (bean != null) {
							if (bean.getStatus() == 0) {
								if (bean.getList() != null
										&& bean.getList().size() > 0) {
									switchShow(1);
									list = new ArrayList();
									for (int i = 0; i < bean.getList().size(); i++) {
										list.add(bean.getList()
												.get(i));
									}
									showImage();
								} else {
									switchShow(2);
								}
							} else {
								switchShow(2);
							}
						} else {
							switchShow(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, mContext).execute(info);
		}
	}

	/**
	 * 1 shows the grid and hides the empty prompt, and 2 does the reverse; any other value changes
	 * nothing.
	 */
	private void switchShow(int i) {
		if (i == 1) {
			loading_empty_prompt_linear.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		} else if (i == 2) {
			loading_empty_prompt_linear.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
	}

	private void showImage() {
		if (list != null && list.size() > 0) {
			switchShow(1);
			list_bitmap = new ArrayList();
			adapter = new MyotherInfoAdapter(mContext, list);
			gridView.setAdapter(adapter);
		} else {
			switchShow(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open enlarged picture and clears its image; only when none is shown
		// does it finish the screen. The superclass is never called, and false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ll_showpic.getVisibility() == View.VISIBLE) {
				ll_showpic.setVisibility(View.GONE);
				im_showpic.setImageBitmap(null);
			} else {
				finish();
				mBitmap = null;
			}
		}
		return false;
	}
}
