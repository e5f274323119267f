// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import android.content.Context;

public class en {
    public static void a(Context context, String file, String key, Object value) { }
    public static Object b(Context context, String file, String key, Object defaultValue) { return defaultValue; }
}
