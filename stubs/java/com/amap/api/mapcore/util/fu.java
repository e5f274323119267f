// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import android.content.Context;

import java.util.Map;

public abstract class fu<T, V> {
    protected Context mContext;
    protected String url;

    public fu(Context context, T t) { mContext = context; }

    /** No request is sent: there is no data. */
    public V getData() throws ft { return null; }
    protected abstract V paseJSON(String json) throws ft;
    protected abstract V loadData(byte[] data) throws ft;
    public abstract Map<String, String> getParams();
    protected abstract String getRequestString();
    public abstract boolean isSupportIPV6();
    public abstract String getIPV6URL();
    public abstract String getURL();
}
