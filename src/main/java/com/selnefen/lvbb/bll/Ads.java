/*
 * Keeps one ad string through SharedPreferenceHelper, using "ads" both as the helper's constructor
 * argument and as the entry key.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class Ads {
    private SharedPreferenceHelper mHelper;
    private String mKey = "ads";

    public Ads(Context ctx) {
        mHelper = new SharedPreferenceHelper(ctx, mKey);
    }

    public String getAds() {
        return mHelper.getString(mKey, "");
    }

    public boolean saveAds(String data) {
        // Null is refused with false before the helper is called.
        return data == null ? false : mHelper.saveData(mKey, data);
    }

    public boolean deleteAds(String key) {
        return mHelper.remove(key);
    }
}
