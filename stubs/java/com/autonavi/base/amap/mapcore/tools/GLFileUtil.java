// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.base.amap.mapcore.tools;

import android.content.Context;

import java.io.File;

public class GLFileUtil {
    public static File getCacheDir(Context context) { return context.getCacheDir(); }
    public static byte[] readFileContents(String path) { return null; }
    public static void writeDatasToFile(String path, byte[] data) { }
}
