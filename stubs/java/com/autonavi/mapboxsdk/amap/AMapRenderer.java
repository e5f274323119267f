// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.mapboxsdk.amap;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Keeps the state set on it; draws nothing. */
public class AMapRenderer {
    private boolean enable = true;
    private boolean firstDownloadStyleFinish;
    private String curMapStyleKey;

    public AMapRenderer(Context context, AMapRendererExtraImp extraImp) { }
    public static void setAccelerateNetworkInChinese(boolean inChina) { }
    public int getAbroadState() { return 1; }
    public String getCurMapStyleKey() { return curMapStyleKey; }
    public void setCurMapStyleKey(String key) { curMapStyleKey = key; }
    public boolean isEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
    public boolean isFirstDownloadStyleFinish() { return firstDownloadStyleFinish; }
    public void setFirstDownloadStyleFinish(boolean finish) { firstDownloadStyleFinish = finish; }
    public void setStyleJson(String styleJson) { }
    public void setAccelerateNetworkToken(String token) { }
    public void setNeedDrawHole(boolean needDrawHole) { }

    public void updateStatusWith(double tlLatitude, double tlLongitude, double trLatitude, double trLongitude,
                                 double blLatitude, double blLongitude, double brLatitude, double brLongitude,
                                 double centerLatitude, double centerLongitude, float screenRatio, float meterPerPixel) { }
    public void onSurfaceCreated(GL10 gl, EGLConfig config) { }
    public void onSurfaceChanged(GL10 gl, int width, int height) { }
    public void onDrawFrame(int x, int y, float zoom, float[] matrix, int abroadState, boolean showLabel) { }
    public void onDestroy() { }
}
