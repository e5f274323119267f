/*
 * Wraps a possibly null org.json object so that reads never throw. Every typed getter checks the
 * key through isValidKey, converts the value with org.json, and falls back to the caller's default
 * when the key is absent, holds JSON null or has the wrong type. Nested objects come back as
 * further wrappers, wrapping null when missing, so chained lookups keep yielding defaults.
 */
package com.dorrovia.friggatrack.utils;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectWrapper {
    private static final String TAG = "FGA.JSONWrapper";
    /**
     * May be null; every method then behaves as if the object were empty.
     */
    private final JSONObject jsonObject;

    public JSONObjectWrapper(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * False when no object is wrapped, the key is absent, or its value is JSON null. For example,
     * {"a":null} makes getInt("a", 5) return 5.
     */
    private boolean isValidKey(String key) {
        if (jsonObject == null) {
            return false;
        }

        try {
            if (!jsonObject.has(key)) {
                return false;
            }

            Object value = jsonObject.get(key);
            if (JSONObject.NULL.equals(value)) {
                return false;
            }
        } catch (Exception e) {
            Log.i(TAG, "Invalid key: " + key);
        }

        return true;
    }

    public boolean has(String key) {
        if (jsonObject != null) {
            return jsonObject.has(key);
        }
        return false;
    }

    public Iterator<String> keys() {
        if (jsonObject != null) {
            return jsonObject.keys();
        }
        // With no object, this iterator reports no elements, and next() returns null instead of
        // throwing.
        return new Iterator<String>() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public String next() {
                return null;
            }
        };
    }

    public int getInt(String key, int defaultVal) {
        if (isValidKey(key)) {
            try {
                // org.json converts numbers and numeric strings, so 7.9 or "7" yields 7; text such
                // as "abc" throws and gives defaultVal.
                return jsonObject.getInt(key);
            } catch (JSONException e) {
                Log.i(TAG, "Get int fail: " + key);
                return defaultVal;
            }
        }
        return defaultVal;
    }

    public float getFloat(String key, float defaultVal) {
        if (isValidKey(key)) {
            try {
                double value = jsonObject.getDouble(key);
                // A value above Float.MAX_VALUE, e.g. 1e39, returns defaultVal instead of being
                // cast to infinity.
                if (value <= Float.MAX_VALUE) {
                    return (float) value;
                }
            } catch (JSONException e) {
                Log.i(TAG, "Get float fail: " + key);
            }
        }
        return defaultVal;
    }

    public long getLong(String key, long defaultVal) {
        if (isValidKey(key)) {
            try {
                return jsonObject.getLong(key);
            } catch (JSONException e) {
                Log.i(TAG, "Get long fail: " + key);
                return defaultVal;
            }
        }
        return defaultVal;
    }

    public double getDouble(String key, double defaultVal) {
        if (isValidKey(key)) {
            try {
                return jsonObject.getDouble(key);
            } catch (JSONException e) {
                Log.i(TAG, "Get double fail: " + key);
                return defaultVal;
            }
        }
        return defaultVal;
    }

    public String getString(String key, String defaultVal) {
        if (isValidKey(key)) {
            try {
                // org.json turns non-string values into text, e.g. 5 becomes "5".
                return jsonObject.getString(key);
            } catch (JSONException e) {
                Log.i(TAG, "Get string fail: " + key);
                return defaultVal;
            }
        }
        return defaultVal;
    }

    /**
     * Never returns null. A missing or non-object value gives a wrapper around null, so
     * w.getJSONObjectWrapper("a").getInt("b", 0) is 0 when "a" is absent.
     */
    public JSONObjectWrapper getJSONObjectWrapper(String key) {
        if (isValidKey(key)) {
            try {
                return new JSONObjectWrapper(jsonObject.getJSONObject(key));
            } catch (JSONException e) {
                Log.i(TAG, "Get string fail: " + key);
            }
        }
        return new JSONObjectWrapper(null);
    }

    public JSONArray getJSONArray(String key) {
        if (isValidKey(key)) {
            try {
                return jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                Log.i(TAG, "Get JSONArray fail: " + key);
            }
        }
        // The fallback is a new empty array not linked to the wrapped object, so adding to it
        // changes nothing here.
        return new JSONArray();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        if (isValidKey(key)) {
            try {
                // org.json also accepts the strings "true" and "false" in any letter case.
                return jsonObject.getBoolean(key);
            } catch (JSONException e) {
                Log.i(TAG, "Get boolean fail: " + key);
                return defaultVal;
            }
        }
        return defaultVal;
    }
}
