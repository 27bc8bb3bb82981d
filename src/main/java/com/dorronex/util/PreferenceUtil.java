/*
 * Wraps one private SharedPreferences file for string and int values, opened once when the class
 * loads. The companion's methods all go through getPreferences. Writes use apply, so they reach
 * memory at once and reach disk in the background.
 */
package com.dorronex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorronex.config.BaseApplication;

public final class PreferenceUtil {

    public static final PreferenceCompanion companion = new PreferenceCompanion();
    private static final SharedPreferences preferences;
    /**
     * This field is set before the static block runs. BaseApplication.getContext() must therefore
     * already return a context when this class is first used.
     */
    private static final Context appContext = BaseApplication.getContext();


    public static final SharedPreferences getPreferences() {
        return preferences;
    }
    public static final class PreferenceCompanion {
        private PreferenceCompanion() {
        }

        public final String getString(String key) {
            // Missing keys read as an empty string, and getInt likewise returns 0.
            return getPreferences().getString(key, "");
        }

        public final void putInt(String key, int value) {
            SharedPreferences.Editor edit = getPreferences().edit();
            edit.putInt(key, value);
            edit.apply();
        }

        public final int getInt(String key) {
            return getPreferences().getInt(key, 0);
        }

        public final void remove(String key) {
            SharedPreferences.Editor edit = getPreferences().edit();
            edit.remove(key);
            edit.apply();
        }

        public final void putString(String key, String value) {
            SharedPreferences.Editor edit = getPreferences().edit();
            edit.putString(key, value);
            edit.apply();
        }
    }

    static {
        preferences = appContext.getSharedPreferences("dorronex", Context.MODE_PRIVATE);
    }
}
