// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import android.content.Context;

public class ds {
    public static void a(Context context, String message) { }
}
