/*
 * Keeps one string under "PayinfoInsurance" through SharedPreferenceHelper, the same name passed
 * to its constructor; reads pass an empty string as the default.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class PayinfoInsurance {
	private SharedPreferenceHelper mHelper;
	private String mKey = "PayinfoInsurance";

	public PayinfoInsurance(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getPayinfoInsurance(){
		return mHelper.getString(mKey, "");
	}
	
	public boolean savePayinfoInsurance(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	/**
	 * Deletes the caller-supplied key, which need not match mKey.
	 */
	public boolean deletePayinfoInsurance(String key){
		return mHelper.remove(key);
	}
}
