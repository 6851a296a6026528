/*
 * Saves and reads a single client id string under "cliId" through SharedPreferenceHelper, which is
 * built with that same name.
 */
package com.selnefen.lvbb.bll;

import android.content.Context;

import com.selnefen.lvbb.commons.SharedPreferenceHelper;

public class ClientIds {
    private SharedPreferenceHelper mHelper;
    private String mKey = "cliId";

    public ClientIds(Context ctx) {
        mHelper = new SharedPreferenceHelper(ctx, mKey);
    }

    public String getClientId() {
        return mHelper.getString(mKey, "");
    }

    public boolean saveClientId(String data) {
        return data == null ? false : mHelper.saveData(mKey, data);
    }

    /**
     * Deletes whatever key is given, not necessarily "cliId", and returns the helper's result.
     */
    public boolean deleteClientId(String key) {
        return mHelper.remove(key);
    }
}
