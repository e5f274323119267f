// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import com.autonavi.base.amap.mapcore.MapConfig;

import java.nio.FloatBuffer;

public class eq {
    public static void a(Throwable t) { }
    public static float a(MapConfig config, float cameraDegree, float zoom) { return 0; }
    public static String a(String url) { return url; }
    public static FloatBuffer a(float[] values) { return FloatBuffer.wrap(values); }
    public static gn e() { return null; }
}
