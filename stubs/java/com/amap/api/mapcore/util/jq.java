// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import android.content.Context;

import com.autonavi.amap.api.mapcore.IGLMapState;
import com.autonavi.amap.mapcore.interfaces.IMapConfig;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

import org.json.JSONObject;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface jq {
    void onInit(Context context, IAMapDelegate mapDelegate, boolean isTextureView);
    void onDestroy();
    void onDrawFrame(IGLMapState mapState, IMapConfig mapConfig);
    void onSurfaceCreated(GL10 gl, EGLConfig config);
    void onSurfaceChanged(GL10 gl, int width, int height);
    String getCloudConfigPara();
    void processCloudConfigResult(JSONObject cloudConfig);
    void setAttribute(String key, Object value);
    Object getAttribute(String key);
}
