/*
 * Wraps one private SharedPreferences file named at construction. Every save or remove opens an
 * editor and commits synchronously. It returns commit's result, or false if anything throws.
 */
package com.selnefen.lvbb.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
    private SharedPreferences preference;
    private String mTag = "SharedPreferenceHelper";

    public SharedPreferenceHelper(Context context, String PreferenceName) {
        this.preference = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
    }

    /**
     * commit writes to storage before returning, so this blocks the calling thread.
     */
    public boolean saveData(String name, String val) {

        boolean bfalg = false;
        try {
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(name, val);
            bfalg = editor.commit();

        } catch (Exception e) {

        }
        return bfalg;
    }

    public boolean saveData(String name, int val) {

        boolean bfalg = false;
        try {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt(name, val);
            bfalg = editor.commit();

        } catch (Exception e) {

        }
        return bfalg;
    }

    public boolean remove(String name) {
        boolean bfalg = false;
        try {
            SharedPreferences.Editor editor = preference.edit();
            editor.remove(name);

            bfalg = editor.commit();

        } catch (Exception e) {

        }
        return bfalg;
    }

    /**
     * val is unboxed for putLong, so a null val throws and the method returns false.
     */
    public boolean saveData(String name, Long val) {

        boolean bfalg = false;
        try {
            SharedPreferences.Editor editor = preference.edit();
            editor.putLong(name, val);
            bfalg = editor.commit();

        } catch (Exception e) {

        }
        return bfalg;
    }

    /**
     * Returns def when the key is absent. If the stored value is not a String, SharedPreferences
     * throws ClassCastException.
     */
    public String getString(String name, String def) {
        return preference.getString(name, def);
    }

    /**
     * All pairs go into one commit, so either all are written or none are. Mismatched or null
     * arrays return false without writing, and a repeated name keeps its last value.
     */
    public boolean saveData(String[] name, String[] val) {
        boolean bfalg = false;
        try {
            if (name == null || val == null || name.length != val.length) {
                return bfalg;
            }
            SharedPreferences.Editor editor = preference.edit();
            for (int i = 0; i < name.length; i++) {
                editor.putString(name[i], val[i]);
            }
            bfalg = editor.commit();

        } catch (Exception e) {

        }
        return bfalg;
    }


}
