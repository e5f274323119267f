/*
 * Downloads the current map style on a background runnable and applies it to an AMapMapBoxHelper
 * held through a weak reference. Callers set the style key and the MD5 of the style in use, then
 * call start, which passes this runnable to ep. run fetches through MapStyleRequest and decodes
 * the Base64 compressed content. If the server MD5 differs from the local one and the content
 * parses, it saves the MD5 and the text to preferences and the cache file. It then pushes the
 * style, hole, zoom range and boundary into the helper. parseContent reads the whole JSON, while
 * parseContentHoleAndZoomLevel scans the characters for just hole and zoomlevel and falls back to
 * parseContent on an exception.
 */
package com.autonavi.amap.mapbox.mapstyle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.amap.api.mapcore.util.en;
import com.amap.api.mapcore.util.ep;
import com.amap.api.mapcore.util.hd;
import com.amap.api.maps.MapsInitializer;
import com.autonavi.amap.mapbox.AMapMapBoxHelper;
import com.autonavi.base.amap.mapcore.FileUtil;
import com.autonavi.base.amap.mapcore.tools.GLFileUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapSytleTask implements Runnable {

    private Context mContext;
    /**
     * Weak, so a pending download does not keep the helper alive; run returns early once the
     * reference has been cleared.
     */
    WeakReference<AMapMapBoxHelper> mMapBoxHelperReference = null;
    private String style;
    private String styleContentMd5;

    private MapStyleRequest request;

    public MapSytleTask(Context context, AMapMapBoxHelper helper) {
        mContext = context;
        mMapBoxHelperReference = new WeakReference<>(helper);
        // The field is always null in a new object, so each task gets its own request here.
        if (null == request) {
            request = new MapStyleRequest(mContext, "");
        }
    }

    public void setMapStyleKey(String key) {
        if(null != request){
            request.setMapStyleKey(key);
        }
        this.style = key;
    }

    /**
     * The value is sent to the server as localmd5 and also compared with the md5 of the reply in
     * run.
     */
    public void setMapStyleVuleMD5(String value) {
        if(null != request){
            request.setMapStyleValueMd5(value);
        }
        this.styleContentMd5 = value;
    }

    @Override
    public void run() {
        try {
            // Nothing is fetched while network access is disabled globally.
            if (!MapsInitializer.getNetWorkEnable()) {
                return;
            }
            if (null == mMapBoxHelperReference) {
                return;
            }
            if (null == mMapBoxHelperReference.get()) {
                return;
            }
            MapStyleUtils.LOGD("MapSytleTask run style:" + style + "md5:" + styleContentMd5);
            if (null != request) {
                MapStyleRequest.MapStyleResult result = request.getData();
                if (null != result) {
                    MapStyleUtils.LOGD("MapSytleTask run setMapStyleUrl result.info:" + result.info +
                            " result.infocode:" + result.infocode + " result.md5:" + result.md5);
                    String unCompressContent = "";
                    if (!TextUtils.isEmpty(result.content)) {
                        // content arrives as Base64 text of compressed data, so it is decoded to
                        // bytes and then uncompressed to the style JSON.
                        unCompressContent = FileUtil.uncompressToString(Base64.decode(result.content.getBytes(), Base64.DEFAULT));
                        MapStyleUtils.LOGD("MapSytleTask run setMapStyleUrl unCompressContent:" + unCompressContent);
                    }
                    // The style name is saved as soon as a result arrives, even when the content
                    // turns out unchanged or empty, so ReadMapStyleTask later reports this key.
                    en.a(mContext, MapStyleUtils.SP_MAP_STYLE_FILE_NAME, MapStyleUtils.SP_MAP_STYLE_NAME, style);

                    String mapStyleFilePath = GLFileUtil.getCacheDir(mContext).getAbsolutePath() + "/" + MapStyleUtils.MAP_STYLE_ALL_FILE_NAME;
                    MapStyle mapStyle = new MapStyle();
                    // The helper hears that the first download has finished whenever a result
                    // exists, whether or not the style changes.
                    mMapBoxHelperReference.get().setFirstDownloadStyleFinish();
                    // The style is applied only when the server MD5 differs, ignoring case, from
                    // the one in use and content is present, so an unchanged style costs no parse
                    // or write.
                    if (!result.md5.equalsIgnoreCase(styleContentMd5) && !TextUtils.isEmpty(unCompressContent)) {
                        if (parseContent(unCompressContent, mapStyle)) {
                            // The MD5 and the cache file are written only after the parse
                            // succeeds.
                            en.a(mContext, MapStyleUtils.SP_MAP_STYLE_FILE_NAME, MapStyleUtils.SP_MAP_STYLE_MD5, result.md5);
                            // The JSON is stored uncompressed in the cache file that
                            // ReadMapStyleTask tries first on its default path.
                            GLFileUtil.writeDatasToFile(mapStyleFilePath, unCompressContent.getBytes());
                            MapStyleUtils.LOGD("MapSytleTask run setMapStyleUrl ");
                            mMapBoxHelperReference.get().setStyleJson(mapStyle.style, style);
                            mMapBoxHelperReference.get().setMapHole(mapStyle.hole);
                            mMapBoxHelperReference.get().setAMapShowedLevel(mapStyle.minLevel, mapStyle.maxLevel);
                            mMapBoxHelperReference.get().setRunLowFrame(false);
                            mMapBoxHelperReference.get().setMapBoundary(mapStyle.boundary);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a decode or JSON error, is reported and ends the run; helper
            // calls made before the failure stay in effect.
            hd.c(e, "MapSytleTask", "download mapStyle");
            e.printStackTrace();
        }
    }

    /**
     * 开始准备工作
     */
    public void start() {
        ep.a().a(this);
    }

    public void interrupt() {

    }

    /**
     * 回调接口
     */
    public interface OnMapStyleTaskComplete {
        void onComplete(byte[] data);
    }


    /**
     * Parsed style fields. hole and boundary hold raw JSON text, and both levels stay 0 unless
     * zoomlevel holds exactly two numbers.
     */
    public static class MapStyle {
        public String boundary;
        public String style;
        public String hole;
        public int maxLevel;
        public int minLevel;
        public String version;
    }

    /**
     * Sets only the keys present, so a reused MapStyle keeps values from earlier parses. It
     * returns false for empty input, a null target or invalid JSON.
     */
    public static boolean parseContent(String content, MapStyle mapStyle) {
        if (TextUtils.isEmpty(content) || mapStyle == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("version")) {
                mapStyle.version = jsonObject.optString("version");
            }
            if (jsonObject.has("style")) {
                mapStyle.style = jsonObject.optString("style");
            }
            if (jsonObject.has("hole")) {
                mapStyle.hole = jsonObject.optString("hole");
            }

            if (jsonObject.has("boundary")) {
                mapStyle.boundary = jsonObject.optString("boundary");
            }
            if (jsonObject.has("zoomlevel")) {
                JSONArray jsonArray = jsonObject.optJSONArray("zoomlevel");
                // zoomlevel must hold exactly two entries; for example, ["3","18"] gives minLevel
                // 3 and maxLevel 18, and any other length resets both to 0. Each entry is read as
                // a string and parsed, so a value that is not a number makes the method return
                // false.
                if (jsonArray.length() == 2) {
                    mapStyle.minLevel = Integer.parseInt(jsonArray.getString(0));
                    mapStyle.maxLevel = Integer.parseInt(jsonArray.getString(1));
                } else {
                    mapStyle.maxLevel = 0;
                    mapStyle.minLevel = 0;
                }

            }

        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Per-key scanner states: DEFAULT before the key name is seen, START right after it, READING
     * inside its top-level array, and END once that array closes.
     */
    private static int STATE_DEFAULT = -1;
    private static int STATE_START = 1;
    private static int STATE_READING = 2;
    private static int STATE_END = 3;

    /**
     * 同时解析hole和zoomlevel，避免使用json去解析整个数组。
     */
    public static boolean parseContentHoleAndZoomLevel(String content, MapStyle mapStyle) {
        if (TextUtils.isEmpty(content) || mapStyle == null) {
            return false;
        }
        try {
            int holeState = STATE_DEFAULT;
            int zoomState = STATE_DEFAULT;
            int length = content.length();
            int holeStartIndex = -1;
            int holeEndIndex = -1;
            StringBuilder jsonKeyBuilder = null;
            StringBuilder zoomLevelBuilder = null;
            int arrayDepth = 0;
            int jsonKeyCount = 0;
            boolean readKey = false;
            for (int i = 0; i < length; i++) {
                char current = content.charAt(i);
                // Braces are ignored, so objects nested inside an array do not affect the bracket
                // depth.
                if (current == '{' || current == '}') {
                    //do nothing
                } else if (current == '[') {
                    // A '[' after a matched key opens that key's value, with hole checked first.
                    // Depth counts every bracket, including brackets in unrelated arrays.
                    if (holeState == STATE_START) {
                        holeState = STATE_READING;
                        holeStartIndex = i;
                    } else if (zoomState == STATE_START) {
                        zoomState = STATE_READING;
                    }
                    arrayDepth++;
                } else if (current == ']') {
                    arrayDepth--;
                    // Only the bracket that brings the depth back to 0 ends a value, so nested
                    // arrays inside hole are captured whole.
                    if (arrayDepth == 0) {
                        if (holeState == STATE_READING) {
                            holeState = STATE_END;
                            holeEndIndex = i;
                        } else if (zoomState == STATE_READING) {
                            zoomState = STATE_END;
                        }
                    }
                } else if (current == '\"') {
                    // Once both keys are matched, quotes no longer start key reading and only
                    // check whether the scan can stop.
                    if (jsonKeyCount >= 2) {
                        if (holeState == STATE_END && zoomState == STATE_END) {
                            break;
                        }
                    } else {
                        // Every quote pair, values included, is collected as a candidate key; only
                        // text exactly equal to hole or zoomlevel changes state.
                        if (!readKey) {
                            readKey = true;
                            jsonKeyBuilder = new StringBuilder();
                        } else {
                            if (jsonKeyBuilder != null) {
                                if (jsonKeyBuilder.toString().equals("hole")) {
                                    holeState = STATE_START;
                                    jsonKeyCount++;
                                } else if (jsonKeyBuilder.toString().equals("zoomlevel")) {
                                    zoomState = STATE_START;
                                    zoomLevelBuilder = new StringBuilder();
                                    jsonKeyCount++;
                                }
                            }
                            readKey = false;
                        }
                    }
                } else {
                    // Inside the zoomlevel array, every character except quotes and brackets is
                    // kept. For example, [3,18] and ["3","18"] both yield "3,18", while [3, 18]
                    // keeps the space, so parseInt fails and the fallback parse runs.
                    if (zoomState == STATE_READING) {
                        zoomLevelBuilder.append(current);
                    } else if (readKey) {
                        if (jsonKeyBuilder == null) {
                            jsonKeyBuilder = new StringBuilder();
                        }
                        jsonKeyBuilder.append(current);
                    }
                }
                if (holeState == STATE_END && zoomState == STATE_END) {
                    break;
                }
            }//end for

            // hole is cut straight from the input, outer brackets included; for example, [[1,2]]
            // is stored as [[1,2]].
            if (holeState == STATE_END) {
                mapStyle.hole = content.substring(holeStartIndex, holeEndIndex + 1);
            }
            if (zoomState == STATE_END) {
                String zoomLevel = zoomLevelBuilder.toString();
                if (zoomLevel != null) {
                    String[] levelArray = zoomLevel.split(",");
                    // Two entries set the range, and any other count resets both levels to 0.
                    if (levelArray.length == 2) {
                        mapStyle.minLevel = Integer.parseInt(levelArray[0]);
                        mapStyle.maxLevel = Integer.parseInt(levelArray[1]);
                    } else {
                        mapStyle.maxLevel = 0;
                        mapStyle.minLevel = 0;
                    }
                }
            }
        } catch (Throwable e) {
            //如果出错使用老方法去做解析
            return parseContent(content, mapStyle);
        }

        // Returns true even when neither key was found; mapStyle is then left unchanged.
        return true;
    }

}
