// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.amap.api.mapcore.util;

public class ep {
    private static final ep INSTANCE = new ep();
    public static ep a() { return INSTANCE; }

    /** Runs the task on a new thread. */
    public void a(Runnable runnable) { new Thread(runnable).start(); }
}
