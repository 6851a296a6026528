/*
 * Keeps one "LvbbTrack" string through SharedPreferenceHelper, which is created with that same
 * name, with an empty string as the read default.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class LvbbTrack {
	private SharedPreferenceHelper mHelper;
	private String mKey = "LvbbTrack";

	public LvbbTrack(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getLvbbTrack(){
		return mHelper.getString(mKey, "");
	}
	
	/**
	 * Null is turned away with false.
	 */
	public boolean saveLvbbTrack(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	public boolean deleteLvbbTrack(String key){
		return mHelper.remove(key);
	}
}
