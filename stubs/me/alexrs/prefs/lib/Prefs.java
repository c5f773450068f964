/*
 * Stand-in for me.alexrs Prefs (not served by any registry here): hands on to the app's default
 * SharedPreferences.
 */
package me.alexrs.prefs.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    private final SharedPreferences mPreferences;

    private Prefs(Context context) {
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    // Saved with commit(), not apply(): some callers end the process right after saving.
    public void save(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void save(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public void save(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }
}
