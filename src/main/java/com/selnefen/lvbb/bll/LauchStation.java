/*
 * Stores one string under "lauchStation" through SharedPreferenceHelper, the same name the helper
 * is built with; the getter passes an empty string as the default.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class LauchStation {
	private SharedPreferenceHelper mHelper;
	private String mKey = "lauchStation";

	public LauchStation(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getLauchStation(){
		return mHelper.getString(mKey, "");
	}
	
	public boolean saveLauchStation(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	/**
	 * Removes the caller's key rather than mKey.
	 */
	public boolean deleteLauchStation(String key){
		return mHelper.remove(key);
	}
}
