/*
 * Stores one string under "myInsurance" with SharedPreferenceHelper, which is built from the same
 * name.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class MyInsurance {
	private SharedPreferenceHelper mHelper;
	private String mKey = "myInsurance";

	public MyInsurance(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getMyInsurance(){
		return mHelper.getString(mKey, "");
	}
	
	public boolean saveMyInsurance(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	/**
	 * Removes whichever key is passed, not necessarily "myInsurance", and returns the helper's
	 * answer.
	 */
	public boolean deleteMyInsurance(String key){
		return mHelper.remove(key);
	}
}
