// Plain stand-in for AMap SDK internals (a renderer; not rebuilt): compile-level, trivial behaviour.
package com.autonavi.mapboxsdk.http;

public class LocalRequestTask {
    public interface OnLocalRequestResponse { void onResponse(byte[] bytes); }
    public LocalRequestTask(OnLocalRequestResponse listener) { }

    /** Local resources are not served: no response. */
    public void execute(String url) { }
}
