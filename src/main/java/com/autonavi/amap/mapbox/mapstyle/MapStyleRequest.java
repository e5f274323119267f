/*
 * Builds a signed request for a map style and turns the JSON reply into a MapStyleResult. Callers
 * set the style key and the MD5 of the style they already hold before the request runs. getParams
 * sends both values with a version, a timestamp and a signature, so the reply can be checked
 * against the local copy. loadData fills content, status and md5 only when infocode equals OK, so
 * for any other code those fields stay null.
 */
package com.autonavi.amap.mapbox.mapstyle;

import android.content.Context;

import com.amap.api.mapcore.util.eq;
import com.amap.api.mapcore.util.ft;
import com.amap.api.mapcore.util.fu;
import com.amap.api.mapcore.util.gc;
import com.amap.api.mapcore.util.ge;
import com.amap.api.mapcore.util.go;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class MapStyleRequest extends fu<String, MapStyleRequest.MapStyleResult> {

    private String mapStyleKey;
    private String mapStyleValueMd5;
    private static String OK = "10000";

    public MapStyleRequest(Context context, String url) {
        super(context, url);
        // The url argument is ignored and the path is fixed here; getURL adds the host, so every
        // instance targets the same endpoint.
        this.url = "/mapstyle/abroad";
    }

    @Override
    protected MapStyleResult paseJSON(String json) throws ft {
        return null;
    }

    @Override
    protected MapStyleResult loadData(byte[] data) throws ft {
        if (data == null) {
            return null;
        }
        try {
            String parseData = new String(data);
            JSONObject jsonObject = new JSONObject(parseData);
            MapStyleResult result = new MapStyleResult();
            result.info = jsonObject.optString("info");
            result.infocode = jsonObject.optString("infocode");
            // Only an infocode equal to OK fills the payload fields; otherwise the caller gets a
            // result that holds just info and infocode.
            if (OK.equals(result.infocode)) {
                result.content = jsonObject.optString("content");
                result.status = jsonObject.optString("status");
                result.md5 = jsonObject.optString("md5");
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parts = new Hashtable<String, String>(16);
        try {
            parts.put("key", gc.f(mContext));
            // Hashtable rejects null values, so an unset style key or MD5 throws here; the empty
            // catch then returns only the entries put so far.
            parts.put("styleId", mapStyleKey);
            parts.put("localmd5", mapStyleValueMd5);
            parts.put("version", MapStyleUtils.STYLE_VERSION);
            String ts = ge.a();
            // The signature call gets the map as it stands before ts and scode are added.
            String scode = ge.a(mContext, ts, go.b(parts));
            parts.put("ts", ts);
            parts.put("scode", scode);
            MapStyleUtils.LOGD("getParams: apiKey:" + gc.f(mContext) + "mapStyleValueMd5:" + mapStyleValueMd5);
        } catch (Throwable e) {
        }
        return parts;
    }

    @Override
    protected String getRequestString() {
        return null;
    }

    @Override
    public boolean isSupportIPV6() {
        return true;
    }

    @Override
    public String getIPV6URL() {
        return eq.a(getURL());
    }

    @Override
    public String getURL() {
        return "https://abroad-restapi.amap.com/v3" + url;
    }

    public void setMapStyleKey(String mapStyleKey) {
        this.mapStyleKey = mapStyleKey;
    }

    public void setMapStyleValueMd5(String md5) {
        mapStyleValueMd5 = md5;
    }

    public static class MapStyleResult {
        public String info;
        public String infocode;
        public String content;
        public String md5;
        public String status;
    }

}
