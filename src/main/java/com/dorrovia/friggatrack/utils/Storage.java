/*
 * Wraps one private SharedPreferences file in a process-wide singleton with typed getters and
 * setters for the app's settings. The instance methods read and write any key, while the static
 * accessors tie each setting to its own key and default value. Writes use apply, so they return
 * before the value reaches disk, but later reads in the same process already see the new value.
 */
package com.dorrovia.friggatrack.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrovia.friggatrack.constants.KEY;

import java.util.Locale;

/**
 * App settings kept in SharedPreferences under the KEY.SP_* names. createInstance must run first
 * (MyApplication.onCreate); the static getters and setters go through that instance.
 */
public final class Storage {
    private static final String PREFS_NAME = "friggatrack";
    /**
     * Null until createInstance runs; every static accessor dereferences it, so calling one
     * earlier throws NullPointerException.
     */
    private static Storage instance;

    private final SharedPreferences sp;

    private Storage(Context context) {
        // The application context is held, so the singleton does not keep the passed activity
        // alive.
        sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void createInstance(Context context) {
        // Later calls keep the first instance, so the context passed to a later call is ignored.
        if (instance == null) {
            instance = new Storage(context);
        }
    }

    public static Storage getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * Two-letter code chosen on the language screen; until one is chosen, the system language.
     */
    public static String getLanguage() {
        // The default is read on every call, so until a language is saved the result follows
        // changes to the system locale.
        return instance.getString(KEY.SP_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLanguage(String language) {
        instance.putString(KEY.SP_LANGUAGE, language);
    }

    /**
     * 0 = Celsius, 1 = Fahrenheit.
     */
    public static int getTempUnit() {
        return instance.getInt(KEY.SP_TEMP_UNIT, 0);
    }

    public static void setTempUnit(int unit) {
        instance.putInt(KEY.SP_TEMP_UNIT, unit);
    }

    public static String getVendorNet() {
        return instance.getString(KEY.SP_VENDOR_NET, "frigga");
    }

    public static void setVendorNet(String vendorNet) {
        instance.putString(KEY.SP_VENDOR_NET, vendorNet);
    }

    public static long getVersionCheckTime() {
        // 0 means no check time has been stored yet.
        return instance.sp.getLong(KEY.SP_VERSION_CHECK_TIME, 0);
    }

    public static void setVersionCheckTime(long time) {
        instance.sp.edit().putLong(KEY.SP_VERSION_CHECK_TIME, time).apply();
    }

    public static boolean isVersionNeedForceUpdate() {
        return instance.sp.getBoolean(KEY.SP_VERSION_CHECK_FORCE_UPDATE, false);
    }

    public static void setVersionNeedForceUpdate(boolean forceUpdate) {
        instance.sp.edit().putBoolean(KEY.SP_VERSION_CHECK_FORCE_UPDATE, forceUpdate).apply();
    }
}
