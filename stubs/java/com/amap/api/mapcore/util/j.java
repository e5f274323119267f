// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import android.content.Context;

public class j {
    public j(Context context, String key, String url, boolean ipv6) { }

    /** No request is sent: there is no status. */
    public a getData() throws ft { return null; }

    public static class a {
        public boolean d;
    }
}
