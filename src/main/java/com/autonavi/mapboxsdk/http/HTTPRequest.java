package com.autonavi.mapboxsdk.http;

import android.net.Uri;
import android.os.Build;

import com.amap.api.mapcore.util.ep;
import com.amap.api.mapcore.util.hd;
import com.amap.api.mapcore.util.ih;
import com.amap.api.mapcore.util.ik;
import com.amap.api.mapcore.util.t;
import com.autonavi.mapboxsdk.Mapbox;

import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

public class HTTPRequest {
    /**
     * Native ptr
     */
    private long nativePtr = 0;

    private final static boolean DEBUG = false;

    private static boolean accelerateNetworkInChinese;

    private static String MAPBOX_NETWORK = "https://api.mapbox.com";

    /**
     * Failure type codes passed to nativeOnFailure.
     */
    private static final int CONNECTION_ERROR = 0;
    private static final int TEMPORARY_ERROR = 1;
    private static final int PERMANENT_ERROR = 2;

    /**
     * Guards nativePtr: every check before a native call and the write in cancel happen while
     * holding it.
     */
    private ReentrantLock lock = new ReentrantLock();

    private HTTPRequest(long nativePtr, String mResourceUrl, String etag, String modified) {
        this.nativePtr = nativePtr;
        if (mResourceUrl.startsWith("local://")) {
            executeLocalRequest(mResourceUrl);
        } else {
            executeRequest(mResourceUrl, etag, modified);
        }
    }

    public static void setAccelerateNetworkInChinese(boolean isAccelerate) {
        accelerateNetworkInChinese = isAccelerate;
    }

    /**
     * Strong reference to the pending runnable, cleared in onResponse and onFailure.
     */
    private RequestRunnable requestRunnable;

    private static class RequestRunnable implements Runnable {
        private String resourceUrl = null;
        private String mEtag = null;
        private String mModified = null;
        /**
         * Weak, so a pending fetch does not keep its HTTPRequest reachable; if it has been
         * collected, the results are dropped.
         */
        private WeakReference<HTTPRequest> mHttpRequestReference = null;

        public RequestRunnable(String url, String etag, String modified, HTTPRequest httpRequest) {
            resourceUrl = url;
            mEtag = etag;
            mModified = modified;
            mHttpRequestReference = new WeakReference<>(httpRequest);
        }

        @Override
        public void run() {
            try {
                // A URL without a host leaves host null, the equals call throws, and the catch
                // block reports a connection failure.
                String host=Uri.parse(resourceUrl).getHost();
                if (resourceUrl.contains("?")) {
                    resourceUrl += "&";
                } else {
                    resourceUrl += "?";
                }

                if (host.equals("mapbox.com")|| host.endsWith(".mapbox.com")|| host.equals("mapbox.cn")|| host.endsWith(".mapbox.cn")) {
                    resourceUrl += "events=true";
                    if (Mapbox.isSupportSkuToken()) {
                        resourceUrl += "&sku=" + Mapbox.getSkuToken();
                    }
                }

                AMapGridDownloadRequest amapRequest = new AMapGridDownloadRequest(t.a, resourceUrl, getUserAgent(), mEtag, mModified);
                // The connection and socket timeouts are both 10 seconds.
                amapRequest.setConnectionTimeout(10000);
                amapRequest.setSoTimeout(10000);

                ik response = ih.b().f(amapRequest,true);
                Map<String, List<String>> headers = response.b;
                byte[] responseBytes = response.a;

                // Any non-null body is reported as HTTP 200 with the first value of each cache and
                // rate-limit header; a null body becomes a connection failure.
                if (responseBytes != null) {
                    if (mHttpRequestReference != null && mHttpRequestReference.get() != null) {
                        // ETag check
                        String etag = mHttpRequestReference.get().getHeaderByKey(headers,"ETag");
                        String modified = mHttpRequestReference.get().getHeaderByKey(headers,"Last-Modified");
                        String cacheControl = mHttpRequestReference.get().getHeaderByKey(headers,"Cache-Control");
                        // Expires check
                        String expires = mHttpRequestReference.get().getHeaderByKey(headers,"Expires");
                        // Retry check
                        String retryAfter = mHttpRequestReference.get().getHeaderByKey(headers,"Retry-After");
                        String rateLimitReset = mHttpRequestReference.get().getHeaderByKey(headers,"x-rate-limit-reset");
                        mHttpRequestReference.get().onResponse(HttpURLConnection.HTTP_OK, etag, modified, cacheControl, expires, retryAfter, rateLimitReset, responseBytes);
                    }
                } else {
                    if (mHttpRequestReference != null && mHttpRequestReference.get() != null) {
                        mHttpRequestReference.get().onFailure(CONNECTION_ERROR, "request error");
                    }
                }
            } catch (Throwable e) {
                String err = e.getMessage();
                if (err != null) {
                    // The client reports 304 Not Modified as an exception with this message.
                    // It is passed to native code as a 304 response without headers.
                    if (err.contains("网络异常原因：Not Modified 网络异常状态码：304")) {
                        // Returning early means the 304 is neither reported as a failure nor
                        // printed.
                        HTTPRequest request = mHttpRequestReference != null ? mHttpRequestReference.get() : null;
                        if (request != null) {
                            request.onResponse(HttpURLConnection.HTTP_NOT_MODIFIED, null, null, null, null, null, null, null);
                        }
                        return;
                    }
                }

                // Any other Throwable, including runtime errors, is reported as CONNECTION_ERROR
                // with its message, which may be null.
                if (mHttpRequestReference != null && mHttpRequestReference.get() != null) {
                    mHttpRequestReference.get().onFailure(CONNECTION_ERROR, e.getMessage());
                }
                e.printStackTrace();
            }
        }

        private String userAgentString;

        // Builds the user-agent string once and caches it
        private String getUserAgent() {
            // The cache lives in each RequestRunnable, and a new one is made per request, so the
            // string is built again for every request.
            if (userAgentString == null) {
                userAgentString = String.format("%s %s (%s) Android/%s (%s)", "", "Mapbox/6.3.0-SNAPSHOT", "7c90a43d", Build.VERSION.SDK_INT, Build.CPU_ABI);
            }
            return userAgentString;
        }
    }

    /**
     * After this no native callback is made for this request, though the fetch itself keeps
     * running.
     */
    public void cancel() {
        lock.lock();
        nativePtr = 0;
        lock.unlock();
    }

    /**
     * Looks up the key exactly as stored in the map and returns its first value, or null when the
     * key is absent or has no values.
     */
    private String getHeaderByKey(Map<String, List<String>> headers, String key) {
        if (headers != null && headers.containsKey(key)) {
            List<String> values = headers.get(key);
            if (values != null && values.size() != 0) {
                return values.get(0);
            }
        }
        return null;
    }

    private void executeRequest(String resourceUrl, String mEtag, String mModified) {
        lock.lock();
        lock.unlock();
        requestRunnable = new RequestRunnable(resourceUrl, mEtag, mModified, HTTPRequest.this);
        ep.a().a(requestRunnable);
    }

    private void onFailure(int type, String message) {
        lock.lock();
        if (nativePtr != 0) {
            nativeOnFailure(type, message);
        }
        // Releases the runnable whether or not native code was still listening.
        requestRunnable = null;
        lock.unlock();
    }

    private void onResponse(int code, String etag, String modified, String cacheControl, String expires,
                            String retryAfter, String xRateLimitReset, byte[] body) {
        lock.lock();
        // The native call runs while the lock is held, so a concurrent cancel waits until it
        // returns.
        if (nativePtr != 0) {
            nativeOnResponse(code, etag, modified, cacheControl, expires, retryAfter, xRateLimitReset, body);
        }
        requestRunnable = null;
        lock.unlock();
    }

    private native void nativeOnFailure(int type, String message);

    private native void nativeOnResponse(int code, String etag, String modified, String cacheControl, String expires,
                                         String retryAfter, String xRateLimitReset, byte[] body);

    private void executeLocalRequest(String mResourceUrl) {
        new LocalRequestTask(new LocalRequestTask.OnLocalRequestResponse() {
            @Override
            public void onResponse(byte[] bytes) {
                // A null body produces no callback at all. The callback checks nativePtr under
                // the lock.
                if (bytes != null) {
                    HTTPRequest.this.onResponse(HttpURLConnection.HTTP_OK, null,
                            null, null, null,
                            null, null, bytes);
                }
            }
        }).execute(mResourceUrl);
    }

    private void handleFailure(Exception exception) {

        // Native code always receives a non-null message; a fixed text replaces a missing one.
        String errorMessage = exception.getMessage() != null ? exception.getMessage() : "Error processing the request";

        int failureType;

        failureType = getFailureType(exception);

        lock.lock();
        if (nativePtr != 0) {
            nativeOnFailure(failureType, errorMessage);
        }
        lock.unlock();
        hd.c(exception, "HTTPRequest", "handleFailure");
    }

    /**
     * Host, socket, protocol and SSL exceptions map to CONNECTION_ERROR, other interrupted I/O
     * maps to TEMPORARY_ERROR, and everything else maps to PERMANENT_ERROR. A
     * SocketTimeoutException is an InterruptedIOException but not a SocketException, so it gives
     * TEMPORARY_ERROR; a FileNotFoundException gives PERMANENT_ERROR.
     */
    private int getFailureType(Exception e) {

        int failureType = PERMANENT_ERROR;

        if (e instanceof NoRouteToHostException || e instanceof UnknownHostException || e instanceof SocketException || e instanceof ProtocolException || e instanceof SSLException) {
            failureType = CONNECTION_ERROR;
        } else if (e instanceof InterruptedIOException) {
            failureType = TEMPORARY_ERROR;
        }

        return failureType;
    }
}
