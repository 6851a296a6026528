/*
 * Shows a single-column picker dialog and hands the chosen string to the subclass's oncRight when
 * the confirm text is tapped. The constructor builds the dialog from the time_xml layout. It hides
 * the second and third picker columns with their labels and centres the remaining picker. setList
 * then fills the picker and seeds the selection, and show displays the dialog. Scrolling
 * overwrites selectedValue through the picker's listener, so confirm passes on whichever value
 * setList or the listener wrote last.
 */
package com.selnefen.lvbb.util.wight;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.util.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列列表选择的dialog
 *
 */
public abstract class DialogDtaSelect {
	private Context mcContext;
	private Dialog dialog;
	private PickerView item_pv;
	private PickerView secondPicker,thirdPicker;
	private TextView tv_title,  minute_tv,bu_reque;
	List<String> item_list;
	private String selectedValue;
	public DialogDtaSelect(Context mContext){
		this.mcContext=mContext;
		initView(mContext);

	}
	private void initView(Context mContext){
		
		dialog = new Dialog(mContext, R.style.Dialog_theme);
		View view = LayoutInflater.from(mContext).inflate(R.layout.time_xml, null);
		dialog.setContentView(view);
		Window mWindow = dialog.getWindow();
		WindowManager m = (WindowManager)mcContext. getSystemService(Context.WINDOW_SERVICE);
//         获取和当前屏幕的尺寸数值
		Display mDisplay = m.getDefaultDisplay();
		WindowManager.LayoutParams mParams = mWindow.getAttributes();
//         设置Dialog的宽度为当前手机屏幕宽度的 0.7倍
		mParams.width = (int)(mDisplay.getWidth() * 0.7);
		mWindow.setAttributes(mParams);
		dialog.setCanceledOnTouchOutside(false);
		bu_reque=(TextView) view.findViewById(R.id.bu_reque);
		item_pv = (PickerView) view.findViewById(R.id.minute_pv);
		minute_tv=(TextView) view.findViewById(R.id.minute_tv);
		tv_title=(TextView) view.findViewById(R.id.tv_titile);
		bu_reque.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(dialog!=null){
					 dialog.dismiss();

				 }
				 // Holds the last picker selection, or the middle entry set by setList if the user
				 // never scrolled; null when setList gave the picker no list.
				 String data= selectedValue;
				Log.i("data", String.valueOf(data));
				oncRight(data);
			}
		});
		// The cast requires the picker's parent in the layout to be a RelativeLayout. Centring the
		// picker in its parent keeps the single column in the middle once the other columns are
		// gone.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)item_pv.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		item_pv.setLayoutParams(lp);
		view.findViewById(R.id.second_pv).setVisibility(View.GONE);
		view.findViewById(R.id.ma_pv).setVisibility(View.GONE);
		view.findViewById(R.id.second_tv).setVisibility(View.GONE);
		view.findViewById(R.id.ma_tv).setVisibility(View.GONE);
		minute_tv.setVisibility(View.GONE);
		item_list = new ArrayList<String>();
		item_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
			selectedValue=text;
			}
		});

	}

	public String reTurnData(String data){
		return data;	
	}
	public void show(){
		if(dialog!=null){
			dialog.show();
			
		}
	}
	public abstract void oncRight(String data);
	/**
	 * Title and context must not be null because both are trimmed, and blank strings leave the
	 * current text unchanged. A list with fewer than two items is not given to the picker at all.
	 * Otherwise the seed is the entry at size/2, which is index 2 for both five and four items.
	 */
	public void setList(String title,List data,String context){
		if(data.size()>1){
			item_pv.setData(data);
			selectedValue=(String) data.get(data.size()/2);
		}
		if(!context.trim().isEmpty()){
			minute_tv.setText(context);
		}
		if(!title.trim().isEmpty()){
			tv_title.setText(title);
		}

		
	}
	
	

}
