/*
 * Persists a single "userInfo" string with SharedPreferenceHelper, which receives the same name at
 * construction.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class UserInfo {
	private SharedPreferenceHelper mHelper;
	private String mKey = "userInfo";

	public UserInfo(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getUserInfo(){
		return mHelper.getString(mKey, "");
	}
	
	public boolean saveUserInfo(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	/**
	 * Removes the key given by the caller, which is not fixed to "userInfo".
	 */
	public boolean deleteUserInfo(String key){
		return mHelper.remove(key);
	}
}
