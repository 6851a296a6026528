/*
 * Persists a single string under "maintenanceStation" through SharedPreferenceHelper, which also
 * receives that name at construction.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class MaintenanceStation {
	private SharedPreferenceHelper mHelper;
	private String mKey = "maintenanceStation";

	public MaintenanceStation(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}
	
	public String getMaintenanceStation(){
		return mHelper.getString(mKey, "");
	}
	
	/**
	 * Returns false on null before the helper is reached; otherwise it returns what saveData
	 * reports.
	 */
	public boolean saveMaintenanceStation(String data){
		return data==null?false:mHelper.saveData(mKey, data);
	}
	
	public boolean deleteMaintenanceStation(String key){
		return mHelper.remove(key);
	}
}
