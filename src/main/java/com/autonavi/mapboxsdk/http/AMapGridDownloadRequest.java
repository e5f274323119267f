/*
 * Describes one download for the base request type: its URL, headers and optional body. A URL
 * containing "mvt.amap.com" is treated as an AMap request, which gets signed query parameters,
 * platform headers and IPv6 support. Any other URL is sent as given, with conditional-cache
 * headers built from the stored ETag or Last-Modified value. The mode is fixed once in the
 * constructor.
 */
package com.autonavi.mapboxsdk.http;

import android.content.Context;

import com.amap.api.mapcore.util.dp;
import com.amap.api.mapcore.util.eq;
import com.amap.api.mapcore.util.gc;
import com.amap.api.mapcore.util.ge;
import com.amap.api.mapcore.util.gn;
import com.amap.api.mapcore.util.go;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class AMapGridDownloadRequest extends dp {
    private final Context mContext;
    private String sUrl;
    private String userAgent;
    private boolean isAMapRrequest = false;
    private final String mEtag;
    private final String mModified;
    private byte[] postEntityBytes;

    public AMapGridDownloadRequest(Context context, String url, String uesrAgentString, String etag, String modified) {
        mContext = context;
        sUrl = url;
        userAgent = uesrAgentString;
        // A null URL leaves the request in plain mode, and getURL then returns null.
        if (sUrl != null && sUrl.contains("mvt.amap.com")) {
            isAMapRrequest = true;
        }
        mEtag = etag;
        mModified = modified;
    }

    @Override
    public Map<String, String> getRequestHead() {
        Map<String, String> headers = new Hashtable<String, String>(16);
        //高德地图的请求设置，设置X-INFO和KEY
        if (isAMapRrequest && mContext != null) {
            gn version = eq.e();
            String curversion = null;
            if (version != null) {
                curversion = version.b();
            }
            headers.put(
                    "platinfo",
                    String.format(Locale.US,
                            "platform=Android&sdkversion=%s&product=%s",
                            curversion, "3dmap"));
            headers.put("x-INFO", ge.b(mContext));
            headers.put("key", gc.f(mContext));
            headers.put("logversion", "2.1");
        } else {
            //使用缓存更新的一些头setting
            if (mEtag != null && mEtag.length() > 0) {
                // The ETag wins: If-Modified-Since is sent only when there is no non-empty ETag,
                // and neither is sent for AMap requests.
                headers.put("If-None-Match", mEtag);
            } else if (mModified != null && mModified.length() > 0) {
                headers.put("If-Modified-Since", mModified);
            }
        }
        headers.put("User-Agent", userAgent); //使用用户代理
        headers.put("Connection", "Keep-Alive");
        headers.put("Content-Type", "application/json;charset=UTF-8;application/x-protobuf");
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public String getURL() {
        if (isAMapRrequest) {
            return generateAMapRequest(sUrl);
        } else {
            return sUrl;
        }
    }

    @Override
    public String getIPV6URL() {
        if (isAMapRrequest) {
            // getURL builds the signed URL afresh, so each call gets a new timestamp and
            // signature.
            return eq.a(getURL());
        } else {
            return getURL();
        }
    }

    @Override
    public boolean isSupportIPV6() {
        return isAMapRrequest;
    }

    private String generateAMapRequest(String url) {
        try {
            StringBuffer sb = new StringBuffer();
            Map<String, String> geoparams = new Hashtable<String, String>(16);
            geoparams.put("key", gc.f(mContext)); //API key
            geoparams.put("channel", "amapapi"); //type 默认选用amapapi
            String ts = ge.a();
            String macStr = ge.a(mContext, ts, go.b(geoparams));

            String key = gc.f(mContext);
            sb.append(url).append("key=").append(key).append("&");

            sb.append("channel=amapapi").append("&");

            sb.append("ts=").append(ts).append("&");

            sb.append("scode=").append(macStr);
            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * The body returned by getEntityBytes stays null unless set here.
     */
    public void setPostEntityBytes(byte[] bytes) {
        postEntityBytes = bytes;
    }

    @Override
    public byte[] getEntityBytes() {
        return postEntityBytes;
    }
}
