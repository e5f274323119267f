// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import com.autonavi.amap.mapcore.IPoint;

public class cy {
    /** Triangulation of a polygon: none here. */
    public static IPoint[] a(IPoint[] points) { return new IPoint[0]; }
}
