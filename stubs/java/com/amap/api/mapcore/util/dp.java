// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import java.util.Map;

public abstract class dp {
    public abstract Map<String, String> getRequestHead();
    public abstract Map<String, String> getParams();
    public abstract String getURL();
    public abstract String getIPV6URL();
    public abstract boolean isSupportIPV6();
    public abstract byte[] getEntityBytes();
    public void setConnectionTimeout(int timeout) { }
    public void setSoTimeout(int timeout) { }
}
