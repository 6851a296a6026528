/*
 * Holds one string under "ConsultBll" through SharedPreferenceHelper, which is created with that
 * same name.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class ConsultBll {
	private SharedPreferenceHelper mHelper;
	private String mKey = "ConsultBll";

	public ConsultBll(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getConsult(){
		return mHelper.getString(mKey, "");
	}
	
	/**
	 * A null argument returns false and leaves storage untouched.
	 */
	public boolean saveConsult(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	public boolean deleteConsult(String key){
		return mHelper.remove(key);
	}
}
