/*
 * Wraps SharedPreferenceHelper around a single "lvbbInfo" string, the name also passed to the
 * helper's constructor.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class LvbbInfo {
	private SharedPreferenceHelper mHelper;
	private String mKey = "lvbbInfo";

	public LvbbInfo(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getLvbbInfo(){
		return mHelper.getString(mKey, "");
	}
	
	public boolean saveLvbbInfo(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	/**
	 * Deletes the key supplied by the caller, which may differ from "lvbbInfo".
	 */
	public boolean deleteLvbbInfo(String key){
		return mHelper.remove(key);
	}
}
