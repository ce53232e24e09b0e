/*
 * Wraps the app's default SharedPreferences in synchronized getters and setters. One shared
 * instance is created by getInstance on first use, from the application object.
 */
package com.zalvobex.jolimark_invoice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvobex.jolimark_invoice.base.YMApp;

public class PreferenceStore {
    private SharedPreferences prefs;

    private static PreferenceStore instance;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each construction replaces the shared instance, so getInstance returns the store built
        // most recently.
        instance = this;
    }

    public synchronized static PreferenceStore getInstance() {
        if (instance == null) {
            new PreferenceStore(YMApp.getInstance());

        }
        return instance;
    }


    public synchronized int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public synchronized long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public synchronized void remove(String key) {
        // Removal uses apply, which writes in the background and reports nothing. The put methods
        // use commit, which writes before returning and reports success.
        prefs.edit().remove(key).apply();
    }

    public synchronized boolean putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public synchronized String getString(String key) {
        // Returns null when the key is absent.
        return prefs.getString(key, null);
    }

    public synchronized boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public synchronized boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }
}
