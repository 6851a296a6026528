/*
 * Closes a case. The screen shows the case details passed in from the previous screen, uses the
 * Baidu location client to fill in where and when the item was found, and collects up to seven
 * photos from the camera or gallery into a grid. Cell 0 of the grid is always a placeholder "add"
 * tile, so list_bitmap stays one entry longer than list_file, and every index shared between the
 * two lists is offset by one. Submitting compresses each photo to JPEG, Base64-encodes it and
 * posts the images with the case, user, time, address and remark. The screen finishes only when
 * the server replies with status 0.
 */
package com.selnefen.lvbb.Police;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selnefen.lvbb.R;
import com.selnefen.lvbb.activity.BaseActivity;
import com.selnefen.lvbb.adapter.pictureAdapter;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.commons.FileHelper;
import com.selnefen.lvbb.model.Basebean;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.Base64Coder;
import com.selnefen.lvbb.util.Callback;
import com.selnefen.lvbb.util.GetDataByPostTask;
import com.selnefen.lvbb.util.ParmsJson;
import com.selnefen.lvbb.util.Timedp;
import com.selnefen.lvbb.util.wight.DialogNotice;
import com.selnefen.lvbb.util.wight.MyProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 结案界面
 */
public class PoliceResult extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown while the upload runs and closed in the upload callback.
	 */
	MyProgress progress = new MyProgress(PoliceResult.this);
	/**
	 * 接收前一界面数值
	 */
	private String plateNumber;
	private String claimAddress;
	private String claimTime;
	private String case_id;
	private TextView tv_loss_adress, tv_lose_time, tv_id,
            tv_find_time;
	private EditText tv_find_adress;
	private TextView tv_alltime;
	private LinearLayout ll_showpic;
	private ImageView im_showpic;
	private EditText ed_beizhu;
	private Button bu_ok;
	private String beizhu;
	private ArrayList<HashMap<String, Object>> imageItem;
	private String adress;
	private Intent intent;

	LocationClient mLocationClient;

	/**
	 * 文件路径
	 */
	private ArrayList<File> list_file;
	private String filename;
	private File[] filechar;
	private GridView gridView1;
	private pictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.police_result);
		// Each value falls back to an empty string when its key is missing, so init skips the
		// elapsed-time label when no claim time was passed.
		case_id = rootBundle.getString("case_id", "");
		claimTime = rootBundle.getString("claimTime", "");
		claimAddress = rootBundle.getString("claimAddress", "");
		plateNumber = rootBundle.getString("plateNumber", "");
		// The placeholder bitmap becomes grid cell 0, the tile that opens the photo source dialog.
		Bitmap bit = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.xiangpian);
		list_bitmap = new ArrayList<Bitmap>();
		list_bitmap.add(bit);
		adapter = new pictureAdapter(
				mContext,
				list_bitmap);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView1.setAdapter(adapter);
		filechar = new File[] {};
		list_file = new ArrayList<File>();
		// The screen is filled and the found place located once, here, so a return from the
		// camera or gallery keeps what the user typed and the find time.
		init();
		timeData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		tv_loss_adress = (TextView) findViewById(R.id.tv_loss_adress);
		tv_lose_time = (TextView) findViewById(R.id.tv_lose_time);
		tv_find_adress = (EditText) findViewById(R.id.tv_find_adress);
		tv_id = (TextView) findViewById(R.id.id);
		tv_find_time = (TextView) findViewById(R.id.tv_find_time);
		tv_find_time.setOnClickListener(this);
		tv_alltime = (TextView) findViewById(R.id.tv_alltime);
		ll_showpic = (LinearLayout) findViewById(R.id.ll_showpic);
		im_showpic = (ImageView) findViewById(R.id.im_showpic);
		ed_beizhu = (EditText) findViewById(R.id.ed_beizhu);
		bu_ok = (Button) findViewById(R.id.bu_ok);
		bu_ok.setOnClickListener(this);
		gridView1.setOnItemClickListener(itemClickListener);
		gridView1.setOnItemLongClickListener(longClickListener);
		// Starts with the current time in seconds. The first location fix replaces it with the fix
		// time.
		tv_find_time.setText(Timedp.unDPdata(System.currentTimeMillis() / 1000
				+ ""));
		if (!claimTime.toString().equals("")) {
			// Only the text before the first "前" is kept. A result of "3天前" shows as "3天". A
			// result with no "前" is shown whole.
			String[] sourceStrArray = Timedp.dataOrdata(claimTime).split("前");
			tv_alltime.setText(sourceStrArray[0]);
		}
		tv_lose_time.setText(claimTime);
		tv_loss_adress.setText(claimAddress);
		tv_id.setText(plateNumber);
	}

	// 定位
	private void timeData() {
		// Asks for high-accuracy fixes with an address every 5000 ms. MyLocationListener stops the
		// client after the first fix, so only one fix is used.
		mLocationClient = new LocationClient(mContext);
		MyLocationListener mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5 * 1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	
	private ArrayList<Bitmap> list_bitmap;
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// A long press on the add tile is not consumed. A long press on any photo asks whether
			// to delete it.
			if (position == 0) {
				return false;
			} else {
				deletePicker(position);
				return true;

			}
		}

	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				// Eight entries means the placeholder plus seven photos, which is why the message
				// states a limit of seven.
				if (list_bitmap.size() >= 8) {
					ActivityHelper.ShowByStr(mContext, "上传图片最多7张");
				} else {
					imageOnclick();
				}

			} else {
				// Tapping a photo shows it full size in the ll_showpic overlay until Back is
				// pressed.
				if (list_bitmap.get(position) != null) 
				{
					mBitmap =	list_bitmap.get(position);
					ImageShow();
				}
			}

		}
		
	};

	private void deletePicker(final int position) {

		new DialogNotice(mContext) {
			@Override
			public void setParams(String dialogStytle, String content,
					String winSize, String instruction) {
				// This override ignores its arguments and always passes a fixed title, message and
				// two button labels.
				super.setParams("提示", "是否删除图片", "取消", "确定");
			}

			@Override
			public void oncRight() {

				// The bitmap goes at the grid position and the file at position - 1 because of the
				// placeholder offset. For example, a long press on cell 2 removes list_bitmap[2]
				// and list_file[1].
				list_bitmap.remove(position);
				adapter.setmList(list_bitmap);
				adapter.notifyDataSetChanged();

				list_file.remove(position - 1);

				if (list_file != null && list_file.size() != 0) {

					for (int i = 0; i < list_file.size(); i++) {
						filechar = new File[list_file.size()];
						filechar[i] = list_file.get(i);
					}
				}

			}

			@Override
			public void oncLeft() {

			}
		}.show();

	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The fix overwrites the find address the user may have typed and the find time set in
			// init.
			String adr = location.getAddrStr();
			String time = location.getTime();

			tv_find_adress.setText(adr);
			tv_find_time.setText(time);
			mLocationClient.stop();// 获取完毕后 停止定位 否则会多次定位

		}
	}

	private void loadpice() {
	}

	// 点击提交
	@Override
	public void onClick(View v) {
		// Only the submit button is matched here. Clicks on the find-time label reach the default
		// case and do nothing.
		switch (v.getId()) {
		case R.id.bu_ok:
			upPictor();
			break;
		default:
			break;

		}
	}

	private void imageOnclick() {
		new DialogNotice(mContext) {
			@Override
			public void oncRight() {
				// The right choice opens the gallery picker. The left choice, in oncLeft, opens
				// the camera.
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, LOCAL_PHOTO);

			}

			@Override
			public void oncLeft() {
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The name is kept in a field because onActivityResult rebuilds the photo path
				// from it. The millisecond timestamp keeps names distinct from one shot to the
				// next.
				filename = "LVbb" + System.currentTimeMillis() + ".jpg";
				System.out.println(filename);
				// Without external storage the camera still starts, but with no output file set.
				// The TAKE_PHOTO result then adds nothing, because it makes the same storage
				// check.
				if (FileHelper.isExistSdcard()) {
					String file = "lvbb/Camera/";
					File dir = FileHelper.GetSdcardDir(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(dir, filename)));
				} else {
					ActivityHelper.ShowByStr(mContext, "您手机内存不足");
				}
				startActivityForResult(intent, TAKE_PHOTO);
			}
		}.show();
	}

	private Bitmap mBitmap;

	/**
	 * These request codes tell the two results apart in onActivityResult.
	 */
	private final int TAKE_PHOTO = 1;
	private final int LOCAL_PHOTO = 2;

	protected String getAbsoluteImagePath(Uri uri) {
		// can post image
		String[] proj = { MediaStore.Images.Media.DATA };
		// Looks up the picked image's file path in the DATA column of the first row that the
		// content resolver returns.
		Cursor cursor = managedQuery(uri, // Uri
				proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (ascending by name)

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A cancelled camera or picker leaves both lists as they were.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		File file;
		switch (requestCode) {
		case TAKE_PHOTO:
			if (FileHelper.isExistSdcard()) {
				// This path must match the directory and filename given to the camera in oncLeft,
				// or the decode finds no file.
				file = new File(FileHelper.GetSdcardDir()
						+ "/lvbb/Camera/" + filename);

				String filepath = file.getAbsolutePath();
				list_file.add(file);
				Bitmap bitmap = decodeSampled(filepath);

				list_bitmap.add(bitmap);
				adapter.setmList(list_bitmap);
				adapter.notifyDataSetChanged();
				
				if (list_file != null && list_file.size() != 0) {

					for (int i = 0; i < list_file.size(); i++) {
						filechar = new File[list_file.size()];
						filechar[i] = list_file.get(i);
					}
				}
			}
			break;
		case LOCAL_PHOTO:
			if (data != null) {
				// The gallery Uri is turned into a file path so the file can be listed and decoded
				// the same way as a camera photo.
				file = new File(getAbsoluteImagePath(data.getData()));
				list_file.add(file);
				System.out.println(file);
				Bitmap bitmap = decodeSampled(getAbsoluteImagePath(data.getData()));

				bitmap = decodeSampled(file.toString());
				list_bitmap.add(bitmap);
				adapter.setmList(list_bitmap);
				adapter.notifyDataSetChanged();
				if (list_file != null && list_file.size() != 0) {

					for (int i = 0; i < list_file.size(); i++) {
						filechar = new File[list_file.size()];
						filechar[i] = list_file.get(i);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Decodes a picture at no more than about 1024 pixels on its longer side, so several
	 * full-resolution photos fit in memory.
	 */
	private Bitmap decodeSampled(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The sample size is the longer side divided by 1024 with integer division. For a
		// 4000×3000 photo it is 4000 / 1024 = 3. Any image under 2048 pixels on its longer side
		// gets 1 and decodes at full size.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1024);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	// 上传结案图片和信息
	private void upPictor() {
		// Collects the Base64 text of every photo, separated by commas.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list_bitmap.size(); i++) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 压缩为JPEG，质量60
			if (list_bitmap.get(i) == null) {
				// A null bitmap ends the loop, so photos after it are not sent.
				break;
			} else {
				// Index 0 is the placeholder tile and is never uploaded.
				if(i != 0)
				{
				list_bitmap.get(i).compress(Bitmap.CompressFormat.JPEG, 60, baos);
				byte[] b = baos.toByteArray();
				String strImgBase64 = new String(Base64Coder.encodeLines(b));
				sb.append(strImgBase64 + ",");
				}
			}
		}
		String strImgBase64 = sb.toString();
		System.out.println(strImgBase64);
		if (sb.toString() != null && !sb.toString().equals("")) {
			// Removes the trailing comma, so two photos give "A,B" rather than "A,B,".
			sb.delete(sb.length() - 1, sb.length());// 删除最后一个","
			strImgBase64 = sb.toString();
		}

		beizhu = ed_beizhu.getText().toString();
		adress = tv_find_adress.getText().toString();
		// Element 0 is the endpoint. Each later element is a field name and its value joined by a
		// comma.
		String[] params = new String[7];
		params[0] = "http://api.service.example:70/lvbb-api/case/closeCase?";
		params[1] = "user_id," + UserStatic.userid;
		params[2] = "case_id," + case_id;
		// The closing time is sent in milliseconds, while the find-time label was built from
		// seconds.
		params[3] = "closed_time," + System.currentTimeMillis();
		
		// Both checks return before the progress dialog opens, so a rejected form leaves no dialog
		// open.
		if (adress == null || adress.toString().equals("")) {
			ActivityHelper.ShowByStr(mContext, "请填写结案地址");
			return;
		} else {
			params[4] = "closed_address," + adress;
		}

		params[5] = "case_record," + beizhu;

		// With only the placeholder in the grid, the string is empty and submission stops here.
		if (strImgBase64 == null || strImgBase64.trim().equals("")) {
			ActivityHelper.ShowByStr(mContext, "您最少选择上传一张图片");
			return;
		} else {
			params[6] = "image," + strImgBase64;
		}
	
			progress.createLogphone(R.string.loinphone);
			new GetDataByPostTask(new Callback<Pair<String, String>>() {

				@Override
				public void onFinish(Pair<String, String> t) {
					if (progress != null)
						progress.close();
					// Status 0 closes the screen and status 1 reports a slow upload. Any other
					// status does nothing. A reply that cannot be parsed shows the network error
					// message.
					Basebean res = ParmsJson.stringToGson(t.second,
							Basebean.class);
					if (res != null) {
						if (res.getStatus() == 0) {
							finish();
						} else if(res.getStatus() == 1){
							ActivityHelper.ShowByStr(mContext, "上传图片失败，当前网速过慢");
						}
					} else {
						ActivityHelper.ShowById(mContext, R.string.network);
					}
					
				}
			}, mContext).execute(params);

		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		// Back first closes an open preview and only finishes the screen when no preview is
    		// showing.
    		if(ll_showpic.getVisibility() == View.VISIBLE){
    			ImageDissmiss();
    		}else{
    			finish();
    		}
    	}
		// Returns false for every key, including Back after it has been handled.
		return false;
	}
	private void ImageShow(){
		// Nothing is shown when no bitmap was chosen.
		if(mBitmap != null){
			im_showpic.setImageBitmap(mBitmap);
			ll_showpic.setVisibility(View.VISIBLE);
		}
	}
	private void ImageDissmiss(){
		ll_showpic.setVisibility(View.GONE);
		// Clearing the reference means onDestroy does not recycle a bitmap the grid still holds.
		mBitmap = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left before its fix arrives stops locating.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// Only a bitmap still open in the preview is recycled here. The grid bitmaps are not
		// released by this method.
		if(mBitmap != null){
			mBitmap.recycle();
		}
	}
}
