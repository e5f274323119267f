// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

import java.util.List;
import java.util.Map;

public class ik {
    public byte[] a;
    public Map<String, List<String>> b;
}
