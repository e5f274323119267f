// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.base.ae.gmap;

import com.autonavi.amap.api.mapcore.IGLMapState;

public class GLMapEngine {
    public IGLMapState getNewMapState(int engineId) { return null; }
    public IGLMapState getMapState(int engineId) { return null; }
    public void setAllContentEnable(int engineId, boolean enable) { }
}
