/*
 * Wraps SharedPreferenceHelper to keep a single string under "appData", the same name given to the
 * helper at construction.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class AppData {
    private SharedPreferenceHelper mHelper;
    private String mKey = "appData";

    public AppData(Context ctx) {
        mHelper = new SharedPreferenceHelper(ctx, mKey);
    }

    public String getAppData() {
        return mHelper.getString(mKey, "");
    }

    public boolean saveAppData(String data) {
        return data == null ? false : mHelper.saveData(mKey, data);
    }

    /**
     * Removes the key the caller passes, which need not be "appData".
     */
    public boolean deleteAppData(String key) {
        return mHelper.remove(key);
    }
}
