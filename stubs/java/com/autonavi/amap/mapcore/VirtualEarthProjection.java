// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.amap.mapcore;

import android.graphics.Point;

public class VirtualEarthProjection {
    public static DPoint pixelsToLatLong(long pixelX, long pixelY, int levelOfDetail) { return new DPoint(); }
    public static Point latLongToPixels(double latitude, double longitude, int levelOfDetail) { return new Point(); }
}
