// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

public class ft extends Exception {
    public ft(String message) { super(message); }
    public String a() { return getMessage(); }
}
