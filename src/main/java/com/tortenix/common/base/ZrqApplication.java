/*
 * Keeps the running Application in a static field at startup, so any class can reach its context,
 * its resources and the default SharedPreferences. Settings are read and written there by key.
 */
package com.tortenix.common.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

/**
 * The application: settings kept in the default SharedPreferences, reachable from anywhere.
 */
public class ZrqApplication extends Application {
    private static ZrqApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, context() returns null and the other statics fail, so nothing may call
        // them before Application.onCreate.
        app = this;
    }

    public static Context context() {
        return app;
    }

    public static Resources resources() {
        return app.getResources();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The stored text; a value stored as another type is given as its text. */
    public static String get(String key, String def) {
        // Reading through getAll avoids a ClassCastException when the stored type differs: an int
        // 3 comes back as "3".
        Object value = prefs().getAll().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public static boolean get(String key, boolean def) {
        Object value = prefs().getAll().get(key);
        // A key stored as the string "true" is not a Boolean, so def is returned.
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public static void set(String key, String value) {
        // commit writes synchronously, so the value is stored before this method returns.
        prefs().edit().putString(key, value).commit();
    }

    public static void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static void set(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }
}
