// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.mapboxsdk;

public class Mapbox {
    public static boolean isSupportSkuToken() { return false; }
    public static String getSkuToken() { return null; }
}
