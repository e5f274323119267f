// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import java.util.Map;

public class go {
    public static String b(Map<String, String> params) { return ""; }
}
