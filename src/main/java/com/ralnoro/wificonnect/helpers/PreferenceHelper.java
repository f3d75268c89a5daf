/*
 * Saves and reads one boolean flag in the app's default shared preferences, which the constructor
 * binds once per instance.
 */
package com.ralnoro.wificonnect.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    private static final String TAG = "PreferenceHelper";

    private Context mContext;

    private SharedPreferences mAppSettings;
    private SharedPreferences.Editor editor;

    int PRIVATE_MODE = 0;

    public static final String APP_FIRST_INIT_PREF = "APP_FIRST_INIT_PREF";


    public PreferenceHelper(Context context) {
        this.mContext = context;
        this.mAppSettings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setAppFirstInitPref(boolean firstTimeUse) {
        editor = mAppSettings.edit();
        editor.putBoolean(APP_FIRST_INIT_PREF, firstTimeUse);
        // apply() writes to disk in the background, but later reads through these preferences see
        // the new value at once.
        editor.apply();
    }

    public boolean getAppFirstInitPref() {
        // Returns false if the flag was never saved, as on a fresh install.
        return mAppSettings.getBoolean(APP_FIRST_INIT_PREF, false);
    }

}
