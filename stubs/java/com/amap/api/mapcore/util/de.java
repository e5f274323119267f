// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

public class de {
    public Object a(int type) { return null; }

    public static class f {
        public int a, b, c, d;

        public boolean c() { return true; }
    }
}
