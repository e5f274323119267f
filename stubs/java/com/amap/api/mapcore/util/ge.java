// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import android.content.Context;

public class ge {
    public static String a() { return ""; }
    public static String a(Context context, String ts, String params) { return ""; }
    public static String b(Context context) { return ""; }
}
