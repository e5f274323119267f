// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.base.amap.api.mapcore;

import android.os.Handler;

import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.api.mapcore.IGLMapState;
import com.autonavi.base.ae.gmap.GLMapEngine;
import com.autonavi.base.amap.mapcore.MapConfig;

public interface IAMapDelegate {
    Handler getMainHandler();
    Polyline addPolyline(PolylineOptions options);
    float[] getProjectionMatrix();
    UiSettings getUiSettings();
    GLMapEngine getGLMapEngine();
    IGLMapState getMapProjection();
    MapConfig getMapConfig();
    int getMapWidth();
    int getMapHeight();
    boolean isUseAnchor();
    void requestRender();
    String getWorldVectorMapStyle();
    void setRunLowFrame(boolean low);
    void setMapEnable(boolean enable);
}
