// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.amap.mapcore;

public class IPoint {
    public int x;
    public int y;

    public IPoint() { }

    public IPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static IPoint obtain() { return new IPoint(); }
    public void recycle() { }
}
