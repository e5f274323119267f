// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.amap.mapbox;

import com.autonavi.mapboxsdk.amap.AMapRenderer;

/** Renderer settings made before the renderer exists, handed to it by init. */
public class RestoreAttribute {
    public String styleJson;
    public String styleKey;
    public String cloudToken;
    public boolean isFirstDownloadStyleFinish;

    public boolean isSetStyleJson() { return styleJson != null; }

    public void init(AMapRenderer renderer) {
        if (styleJson != null) {
            renderer.setStyleJson(styleJson);
            renderer.setCurMapStyleKey(styleKey);
        }
        if (cloudToken != null) {
            renderer.setAccelerateNetworkToken(cloudToken);
        }
        renderer.setFirstDownloadStyleFinish(isFirstDownloadStyleFinish);
    }
}
