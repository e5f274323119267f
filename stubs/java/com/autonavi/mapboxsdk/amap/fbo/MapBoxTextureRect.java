// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.mapboxsdk.amap.fbo;

public class MapBoxTextureRect {
    public void initShader() { }
    public void setTextureID(int textureId) { }
    public void drawSelf(float[] mvp) { }
    public void destroy() { }
}
