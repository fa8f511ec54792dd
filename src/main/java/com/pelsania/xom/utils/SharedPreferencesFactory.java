/*
 * Hands out SharedPreferences tied to the application context: either a named file opened with the
 * given mode, or the default preferences from PreferenceManager. The factory holds no state, so
 * each call goes directly to the platform.
 */
package com.pelsania.xom.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelsania.xom.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedPreferencesFactory {

    @Inject
    public SharedPreferencesFactory() {
    }

    public SharedPreferences getSharedPreferences(String preferenceFilename, int mode) {
        return MainApplication.getAppContext().getSharedPreferences(preferenceFilename, mode);
    }

    public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
    }
}
