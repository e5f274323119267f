// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.base.amap.mapcore;

import com.autonavi.amap.mapcore.Rectangle;
import com.autonavi.amap.mapcore.interfaces.IMapConfig;

public class MapConfig implements IMapConfig {
    private boolean abroadEnable;
    private final float[] mvpMatrix = new float[16];

    public Rectangle getGeoRectangle() { return null; }
    public boolean isAbroadEnable() { return abroadEnable; }
    public void setAbroadEnable(boolean abroadEnable) { this.abroadEnable = abroadEnable; }
    public void setAbroadState(int abroadState) { }
    public float[] getMvpMatrix() { return mvpMatrix; }
    public double getSX() { return 0; }
    public double getSY() { return 0; }
    public float getSZ() { return 0; }
    public float getSR() { return 0; }
}
