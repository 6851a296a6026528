/*
 * Reads and writes one string under "lossLvbbState" through SharedPreferenceHelper, which is
 * constructed with that same name.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class LossLvbbState {
	private SharedPreferenceHelper mHelper;
	private String mKey = "lossLvbbState";

	public LossLvbbState(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getLossLvbbState(){
		return mHelper.getString(mKey, "");
	}
	
	/**
	 * Null gives false with nothing saved; otherwise the helper's result is returned.
	 */
	public boolean saveLossLvbbState(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	public boolean deleteLossLvbbState(String key){
		return mHelper.remove(key);
	}
}
