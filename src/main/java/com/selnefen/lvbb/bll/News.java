/*
 * Holds a single string under "News" through SharedPreferenceHelper, which is constructed with
 * that same name.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class News {
	private SharedPreferenceHelper mHelper;
	private String mKey = "News";

	public News(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getNews(){
		return mHelper.getString(mKey, "");
	}
	
	/**
	 * Null is rejected with false and nothing is written.
	 */
	public boolean saveNews(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	public boolean deleteNews(String key){
		return mHelper.remove(key);
	}
}
