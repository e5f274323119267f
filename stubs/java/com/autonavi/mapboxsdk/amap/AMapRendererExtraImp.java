// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.mapboxsdk.amap;

public interface AMapRendererExtraImp {
    void requestRender();
    void requestRendererCountryHole();
    void recordMapBoxAction(boolean isCount);
    float[] getProjectionMatrix();
    boolean requestAbroadAuth();
    void onAbroadStyleComplete(byte[] jsonStyle);
    String getSDKName();
}
