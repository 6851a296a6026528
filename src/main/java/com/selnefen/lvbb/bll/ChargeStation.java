/*
 * Persists one charge-station string with SharedPreferenceHelper under "chargeStation", which is
 * also passed to the helper's constructor; reads pass an empty string as the default.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class ChargeStation {
	private SharedPreferenceHelper mHelper;
	private String mKey = "chargeStation";

	public ChargeStation(Context ctx) {
		mHelper = new SharedPreferenceHelper(ctx, mKey);
	}

	public String getChargeStation() {
		return mHelper.getString(mKey, "");
	}

	/**
	 * Returns false for null without writing.
	 */
	public boolean saveChargeStation(String data) {
		return data == null ? false : mHelper.saveData(mKey, data);
	}

	public boolean deleteChargeStation(String key) {
		return mHelper.remove(key);
	}
}
