// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

public class ih {
    private static final ih INSTANCE = new ih();
    public static ih b() { return INSTANCE; }

    /** No request is sent: the response is empty. */
    public ik f(dp request, boolean isHttps) { return new ik(); }
}
