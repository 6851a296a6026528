/*
 * Saves and loads one string under "user" through SharedPreferenceHelper, which is created with
 * that same name.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class User {
	private SharedPreferenceHelper mHelper;
	private String mKey = "user";

	public User(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getUser(){
		return mHelper.getString(mKey, "");
	}
	
	/**
	 * A null argument returns false without a write.
	 */
	public boolean saveUser(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	public boolean deleteUser(String key){
		return mHelper.remove(key);
	}
}
