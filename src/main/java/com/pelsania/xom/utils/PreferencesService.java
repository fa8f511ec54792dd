/*
 * Typed read and write access to the app's default SharedPreferences, fetched lazily from the
 * injected factory and cached for later calls. Setters commit asynchronously through apply(). The
 * resource-id overloads resolve the key text through the application context and then delegate to
 * the string-key overloads.
 */
package com.pelsania.xom.utils;

import android.content.SharedPreferences;

import com.pelsania.xom.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesService {
    private SharedPreferences _sharedPreferences = null;
    private SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
        _sharedPreferencesFactory = sharedPreferencesFactory;
    }

    public SharedPreferences getSharedPreferences() {
        // Fetched only on first use; every later call reuses the cached instance.
        if (_sharedPreferences == null) {
            _sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
        }
        return _sharedPreferences;
    }

    public void setString(String name, String value) {
        getSharedPreferences().edit().putString(name, value).apply();
    }

    public void setBoolean(int preferenceResourceId, boolean value) {
        String key = MainApplication.getAppContext().getString(preferenceResourceId);
        setBoolean(key, value);
    }

    public void setBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        String value = null;
        // Returns null for an absent key, so callers can tell an unset value apart from a stored
        // one.
        if (getSharedPreferences().contains(key)) {
            value = getSharedPreferences().getString(key, null);
        }
        return value;
    }

    public Boolean getBoolean(int preferenceResourceId) {
        String key = MainApplication.getAppContext().getString(preferenceResourceId);

        return getBoolean(key);
    }

    public Boolean getBoolean(String key) {
        Boolean value = null;
        // The false default is never returned for a missing key, because contains is checked first
        // and null comes back instead.
        if (getSharedPreferences().contains(key)) {
            value = getSharedPreferences().getBoolean(key, false);
        }
        return value;
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Unlike the one-argument overload, a missing key yields defValue rather than null.
        return getSharedPreferences().getBoolean(key, defValue);
    }
}
