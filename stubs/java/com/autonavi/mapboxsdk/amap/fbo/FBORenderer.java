// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.mapboxsdk.amap.fbo;

public class FBORenderer {
    public int fboTex;

    public int InitiateFrameBuffer() { return 0; }
    public void setSize(int width, int height) { }
    public void reSetSize() { }
    public void destroy() { }
}
