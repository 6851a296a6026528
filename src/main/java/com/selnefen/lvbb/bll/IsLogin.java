/*
 * Keeps a login flag as a string under "isLogin" using SharedPreferenceHelper, which is created
 * with the same name.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class IsLogin {
	private SharedPreferenceHelper mHelper;
	private String mKey = "isLogin";

	public IsLogin(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getIsLogin(){
		return mHelper.getString(mKey, "");
	}
	
	public boolean saveIsLogin(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	/**
	 * Ignores its argument and always removes "isLogin".
	 */
	public boolean deleteIsLogin(String key){
		return mHelper.remove(mKey);
	}
}
