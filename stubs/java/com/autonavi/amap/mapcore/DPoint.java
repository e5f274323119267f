// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.amap.mapcore;

public class DPoint {
    public double x;
    public double y;

    public static DPoint obtain() { return new DPoint(); }
    public void recycle() { }
}
