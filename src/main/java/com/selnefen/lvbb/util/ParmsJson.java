/*
 * Reads server JSON. stringToGson maps text to any given type through one shared Gson instance
 * with HTML escaping turned off. getAction reads the top-level "action" string. Both pass the text
 * through isNeedAnnlysis first and return null, rather than throwing, on text that is blank, too
 * short or malformed.
 */
package com.selnefen.lvbb.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对json相应的格式进行分离
 * 
 */
public class ParmsJson {
	// 使用 Gson 方法
	protected static Gson gson = new GsonBuilder().disableHtmlEscaping()
			.create();

	/**
	 * 判断字符串能否符合要求
	 * @param string
	 * @return
     */
	private static Boolean isNeedAnnlysis(String string) {

		// Whitespace counts toward the length, e.g. "{}" (2 chars) is rejected but "{\"a\":1}" (7
		// chars) passes.
		if (string != null && !string.trim().equals(""))
		{
			if (string.length() < 5){
				return false;
			}else {
				return true;
			}
		}
		else{
			return false;
		}
	}
	/**
	 * gson来格式化服务器返回的json文件
	 * @param jsonStr
	 * @param ty
	 * @param <T>
	 * @return
     */
	public static <T> T stringToGson(String jsonStr, Type ty) {
		// Stays null when the text is rejected or Gson throws.
		T temp = null;
		try {
			if (isNeedAnnlysis(jsonStr)) 
				temp = gson.fromJson(jsonStr, ty);
		} catch (Exception e) {
			System.out.println("json is wrong"+e);
		}
		return temp;
	}

	/**
	 * 取目标对象值

	 * @return String类型
	 */
	public static String getValueStr(JSONObject jsonObject, String value) {
		String result = null;
		try {
			// getString throws when the key is absent, and that gives null here; a non-string
			// value is returned as its string form.
			result = jsonObject.getString(value);
		} catch (JSONException e) {
			
		}
		return result;
	}
	/**
	 * 获取 action 的方法
	 * @param json
	 * @return
     */
	public static String getAction(String json){
		String str = null;
		if (isNeedAnnlysis(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				str = getValueStr(jsonObject, "action");
			} catch (JSONException e) {

			}
		}
		return str;

	}
}
