// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

public class gd {
    public static boolean a(String value, boolean defaultValue) { return defaultValue; }
}
