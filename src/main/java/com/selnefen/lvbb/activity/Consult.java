/*
 * Shows a list of frequently asked questions, lets the user search questions in a full-screen
 * popup, and submits a free-text question to the server. The hot list is drawn from a locally
 * cached copy at start and redrawn when a fresh copy arrives. Network and background results reach
 * the screen by posting to a Handler, which sets the shared fields datas and bean and rebuilds the
 * list on the UI thread. Tapping any question, in the list or in search results, opens
 * DetailConsult with its answer and then reports the view to the server by id.
 */
package com.selnefen.lvbb.activity;

import Common.CommonAdapter;
import Common.ViewHolder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.bll.ConsultBll;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.BeanConsult;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.ClearEditText;
import com.selnefen.lvbb.util.DataService;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助咨询
 */
public class Consult extends BaseActivity {

	private LinearLayout llBack;

	private TextView tv_center;
	private ListView listview;

	private LinearLayout base_linearlayout;

	private TextView tv_submit;

	private View contentView;
	private EditText CunEditText;

	/**
	 * Parsed hot list; its result list is the one given to the main list adapter, so a clicked
	 * position indexes it directly.
	 */
	private BeanConsult bean;

	/**
	 * Adapter of the search popup only; the main list's adapter is not kept, so clearing this one
	 * never empties the main list.
	 */
	private CommonAdapter<BeanConsult.Consultbean> adapter;

	private LinearLayout llmessage;

	private ImageView image_right;
	private PopupWindow pop;
	private ListView listview_pop;
	private ClearEditText editext;

	/**
	 * Message codes: CONSU redraws the hot list from datas, GET_DRV_DATA carries the submit
	 * response in obj.
	 */
	private final int CONSU = 1;
	private final int GET_DRV_DATA = 2;
	/**
	 * Raw JSON of the hot list, filled from the cache or from the network and parsed by
	 * getListCounsult.
	 */
	private String datas = "";
	private String user_id;
	/**
	 * Created as a field while the activity is built, so it is bound to the main thread's looper
	 * and handleMessage runs on the UI thread even when the message comes from the submit thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String drvData;
			switch (msg.what) {
			case CONSU:
				getListCounsult();
				break;
			case GET_DRV_DATA:
				drvData = String.valueOf(msg.obj);
				handDrvdata(drvData);
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baselayout);
		base_linearlayout = (LinearLayout) this.findViewById(R.id.base_linearlayout);
		contentView = LayoutInflater.from(this).inflate(R.layout.layout_consult, null);
		base_linearlayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llmessage = (LinearLayout) findViewById(R.id.llmessage);
		llmessage.setOnClickListener(this);
		image_right = (ImageView) findViewById(R.id.image_right);
		image_right.setImageResource(R.drawable.search_bule);
		image_right.setVisibility(View.VISIBLE);
		// 标题栏
		tv_center = (TextView) findViewById(R.id.tv_center);
		llBack.setOnClickListener(this);
		init();

	}

	/**
	 * 初始化方法
	 */
	private void init() {
		tv_center.setText("自助咨询");
		CunEditText = (EditText) findViewById(R.id.edt_consult);
		listview = (ListView) findViewById(R.id.listview);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(mContext, DetailConsult.class);
				intent.putExtra("answer", bean.getResult().get(position).getAnswer());
				startActivity(intent);
				// The view count is reported only after the detail screen is started, using the id
				// of the same row.
				getNumConsult(bean.getResult().get(position).getId());
			}
		});
		// Starts the network request first; the cached copy read below fills the list right away,
		// and the callback redraws it when fresh data comes back.
		getDatas();

		datas = new ConsultBll(mContext).getConsult();

		// With an empty cache, for example on first launch, nothing is drawn until the network
		// answer arrives.
		if (!isEmpty(datas)) {
			handler.sendEmptyMessage(CONSU);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llBack:
			finish();
			break;
		case R.id.llmessage:
			PopupWindo();
			break;
		case R.id.tv_submit:
			send();
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void getDatas() {
		// A single URL and no key-value pairs, so the hot list is requested with no parameters.
		String[] params = new String[] { "http://api.service.example:70/lvbb-api/qa/qaHot?" };

		new GetDataByPostTask(new Callback<Pair<String, String>>() {

			@Override
			public void onFinish(Pair<String, String> t) {
				// An empty answer leaves both the cache and the shown list untouched.
				if (!isEmpty(t.second)) {
					new ConsultBll(mContext).saveConsult(t.second);
					datas = t.second;
					handler.sendEmptyMessage(CONSU);
				}
			}
		}, mContext).execute(params);

	}

	private void searchDatas() {
		// Parameters are passed as "key,value" strings after the URL; editext exists only once
		// PopupWindo has run, so this must not be called before the popup is built.
		String[] params = new String[] { "http://api.service.example:70/lvbb-api/qa/search?",
				"title" + "," + editext.getText().toString(), null };
		progress.createDialog(R.string.search);
		new GetDataByPostTask(new Callback<Pair<String, String>>() {

			@Override
			public void onFinish(Pair<String, String> t) {
				beanPop = ParmsJson.stringToGson(t.second, BeanConsult.class);

				if (progress != null)
					progress.close();

				// A null parse covers both a failed request and bad JSON; old results are cleared
				// before the network error toast.
				if (beanPop == null) {
					if (adapter != null)
						adapter.setmDatas(null);
					ActivityHelper.ShowById(mContext, R.string.network);
					return;
				}

				if (beanPop.getResult().size() < 1) {
					if (adapter != null)
						adapter.setmDatas(null);
					ActivityHelper.ShowById(mContext, R.string.nofind);

					return;
				}
				// A new adapter is built for every successful search, replacing the previous one
				// in both the field and the popup list.
				adapter = new CommonAdapter<BeanConsult.Consultbean>(mContext, beanPop.getResult(),
						R.layout.item_consult) {

					@Override
					public void convert(ViewHolder helper, BeanConsult.Consultbean item, int position) {
						TextView tv_contitle = helper.getView(R.id.tv_contitle);
						tv_contitle.setText(item.getTitle());
					}
				};
				listview_pop.setAdapter(adapter);
			}
		}, mContext).execute(params);

	}

	private void getNumConsult(String id) {
		String[] params = new String[] { "http://api.service.example:70/lvbb-api/qa/update?", "id" + "," + id };

		new GetDataByPostTask(new Callback<Pair<String, String>>() {

			@Override
			public void onFinish(Pair<String, String> t) {

				Log.i("咨询的次数上传", t.second + "");
			}
		}, mContext).execute(params);

	}

	/**
	 * 填充ListView数据
	 */
	private void getListCounsult() {
		// If parsing fails, bean becomes null and the list keeps its last adapter, but taps on it
		// will then hit the null bean.
		bean = ParmsJson.stringToGson(datas, BeanConsult.class);
		if (bean != null) {
			listview.setAdapter(new CommonAdapter<BeanConsult.Consultbean>(mContext, bean.getResult(),
					R.layout.item_consult) {

				@Override
				public void convert(ViewHolder helper, BeanConsult.Consultbean item, int position) {
					TextView tv_contitle = helper.getView(R.id.tv_contitle);
					tv_contitle.setText(item.getTitle());
				}
			});
		}

	}

	/**
	 * 提交
	 */

	private void send() {

		// Whitespace-only input counts as empty.
		if (CunEditText.getText().toString().trim().equals("")) {
			Toast.makeText(mContext, "请输入您的问题", Toast.LENGTH_SHORT).show();
		} else {
			String info = new UserInfo(mContext).getUserInfo();
			if (info.equals("")) {
				Toast.makeText(mContext, "用户ID不能为空", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The stored user info is JSON; only its "id" field is sent.
					JSONObject jo = new JSONObject(info);
					user_id = jo.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The request runs on its own thread and hands its answer, or null on any
				// exception, to the handler as GET_DRV_DATA.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String data = DataService.suggestion("http://api.service.example:70/lvbb-api/suggestion?",
									user_id, CunEditText.getText().toString());
							Message msg = Message.obtain();
							msg.what = GET_DRV_DATA;
							msg.obj = data;
							handler.sendMessage(msg);
						} catch (Exception e) {

							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = GET_DRV_DATA;
							// handleMessage turns a null obj into the text "null", which fails
							// JSON parsing in handDrvdata and shows the failure toast.
							msg.obj = null;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	protected void handDrvdata(String drvData) {
		// TextUtils.isDigitsOnly is true for an empty string as well, so an empty or purely
		// numeric answer is shown as a submit error.
		if (TextUtils.isDigitsOnly(drvData)) {
			Toast.makeText(mContext, "提交数据异常", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jo = new JSONObject(drvData);
				int status = jo.getInt("status");
				// Status 0 means success and closes this screen; any other status keeps the typed
				// question so the user can retry.
				if (status == 0) {
					Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
					activity.finish();
				} else {
					Toast.makeText(mContext, "提交失敗，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "提交数据异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private BeanConsult beanPop;

	/**
	 * Builds a new PopupWindow on each call and reassigns editext and listview_pop, which
	 * searchDatas and the result taps then use.
	 */
	private void PopupWindo() {
		pop = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.search, null);
		editext = (ClearEditText) view.findViewById(R.id.editext);
		Drawable img = mContext.getResources().getDrawable(R.drawable.search);
		img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());// 调整大小
		editext.setCompoundDrawablePadding(15);
		editext.setCompoundDrawables(img, null, null, null);// 设置drawableleft

		listview_pop = (ListView) view.findViewById(R.id.listview);
		final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		final LinearLayout parent = (LinearLayout) view.findViewById(R.id.back);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的高

		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);// 点击窗口外部popupWindow消失
		pop.setContentView(view);
		// While the search box is empty the transparent backdrop dismisses the popup on tap;
		// afterTextChanged swaps this behaviour once text is typed.
		parent.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));

		listview_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(mContext, DetailConsult.class);
				intent.putExtra("answer", beanPop.getResult().get(position)
						.getAnswer());
				startActivity(intent);
				getNumConsult(beanPop.getResult().get(position).getId());

			}
		});
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		editext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the editor action, so a search on empty text shows only
				// the toast; otherwise false lets the default handling run after the search.
				boolean flag = false;
				// 3 为输入法的搜索键
				if (isEmpty(editext.getText().toString().trim())) {
					ActivityHelper.ShowByStr(mContext, "搜索问题不能为空");
					flag = true;
				} else if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					searchDatas();
				}
				return flag;
			}
		});

		editext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With text present the backdrop turns white and its click does nothing, so a
				// stray tap does not close shown results.
				if (editext.getText().toString().length() > 0) {

					parent.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.white));
					parent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

				} else {
					// Clearing the text also drops the previous search results.
					if (adapter != null) {
						adapter.setmDatas(null);
					}
					parent.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bg_transparent));
					parent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
				}
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rltop);
		// The popup matches the parent in width and height, so anchoring it at offset 0,0 through
		// the title bar's window makes it cover the screen.
		pop.showAtLocation(titleBar, Gravity.START, 0, 0);

	}

}
