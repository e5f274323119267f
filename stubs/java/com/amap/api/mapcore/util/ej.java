// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.Rectangle;

import java.util.List;

public class ej {
    public static int a(Rectangle rectangle) { return 0; }
    public static int a(Rectangle rectangle, List<LatLng> bound) { return 0; }
}
