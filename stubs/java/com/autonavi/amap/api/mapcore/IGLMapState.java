// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.amap.api.mapcore;

import com.autonavi.amap.mapcore.IPoint;

public interface IGLMapState {
    void getMapGeoCenter(IPoint point);
    IPoint getMapGeoCenter();
    void setMapGeoCenter(double x, double y);
    float getMapZoomer();
    void setMapZoomer(float zoom);
    float getMapAngle();
    void setMapAngle(float angle);
    float getCameraDegree();
    void setCameraDegree(float degree);
    void screenToP20Point(int x, int y, IPoint point);
    float getMapLenWithWin(int winLen);
    void recalculate();
    void recycle();
}
