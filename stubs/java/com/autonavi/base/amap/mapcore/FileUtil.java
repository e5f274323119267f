// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.base.amap.mapcore;

import android.content.Context;
import android.util.Pair;

public class FileUtil {
    public static String uncompressToString(byte[] data) { return null; }
    public static Pair<String, byte[]> uncompressToByte(byte[] data) { return null; }
    public static byte[] readFileContentsFromAssets(Context context, String path) { return null; }
}
