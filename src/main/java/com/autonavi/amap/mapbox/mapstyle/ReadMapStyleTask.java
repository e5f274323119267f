/*
 * Loads a map style on a background runnable and hands its name, text and MD5 to a listener. By
 * default it tries, in order, the uncompressed style cached by MapSytleTask, a configured offline
 * file path, a configured assets path, and then the bundled default asset, treating the last three
 * as compressed. setStylePath, setStyleData and setStyleJSONData switch to a source the caller
 * supplies; the last setter called decides, since each overwrites type. For compressed data the
 * name comes from the uncompression result, cut at its first dot. Otherwise the saved preference
 * name is used, and defaultStyleName fills in when the name is empty.
 */
package com.autonavi.amap.mapbox.mapstyle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.amap.api.mapcore.util.en;
import com.amap.api.mapcore.util.ep;
import com.amap.api.maps.MapsInitializer;
import com.autonavi.base.amap.mapcore.FileUtil;
import com.autonavi.base.amap.mapcore.tools.GLFileUtil;

public class ReadMapStyleTask implements Runnable {
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_PATH = 1;
    private static final int TYPE_BYTE_DATA = 2;
    private static final int TYPE_JSON_DATA = 3;

    private String defaultStyleName = "";
    private Context mContext;
    private OnReadMapStyleTaskComplete listener;
    private String stylePath = null;
    private byte[] styleData = null;
    private int type = TYPE_DEFAULT;// 0 use default path, 1 use set path, 2 use set byte[] data,3 use set json content

    public ReadMapStyleTask(Context context) {
        mContext = context;

    }

    public void setDefatultStyleName(String styleName) {
        defaultStyleName = styleName;
    }

    /**
     * 回调接口
     */
    public interface OnReadMapStyleTaskComplete {
        void OnReadMapStyleTaskComplete(String url, String content, String md5);
    }

    public void setOnCompleteListener(OnReadMapStyleTaskComplete l) {
        listener = l;
    }

    /**
     * 开始准备工作
     */
    public void start() {
        ep.a().a(this);
    }

    public void interrupt() {
        mContext = null;
    }

    public void run() {
        try {
            String mapStyleFilePath = GLFileUtil.getCacheDir(mContext).getAbsolutePath() + "/" + MapStyleUtils.MAP_STYLE_ALL_FILE_NAME;
            // The saved name serves only the cached-file, path and byte cases, and for the
            // compressed ones only when uncompression gives no name.
            String styleName = (String) en.b(mContext, MapStyleUtils.SP_MAP_STYLE_FILE_NAME, MapStyleUtils.SP_MAP_STYLE_NAME, "");
            String styleMd5 = (String) en.b(mContext, MapStyleUtils.SP_MAP_STYLE_FILE_NAME, MapStyleUtils.SP_MAP_STYLE_MD5, "");
            if(type == TYPE_DEFAULT){
                // The cache file written by MapSytleTask takes priority over any configured
                // offline style.
                if (MapStyleUtils.isFileExit(mapStyleFilePath)) {
                    readStyleData(styleName, mapStyleFilePath, false, false, listener);
                } else if (!TextUtils.isEmpty(MapsInitializer.getWorldVectorOfflineMapStyleFilePath())) {
                    readStyleData(styleName, MapsInitializer.getWorldVectorOfflineMapStyleFilePath(), false, true, listener);
                } else if (!TextUtils.isEmpty(MapsInitializer.getWorldVectorOfflineMapStyleAssetsPath())) {
                    readStyleData(styleName, MapsInitializer.getWorldVectorOfflineMapStyleAssetsPath(), true, true, listener);
                } else {
                    readStyleData(styleName, MapStyleUtils.MAPBOX_STYLE_ZH_DEFAULT, true, true, listener);
                }
            } else if(type == TYPE_PATH){
                readStyleData(styleName, stylePath, false, true, listener);
            }else if(type == TYPE_BYTE_DATA){
                readStyleData(styleName, styleData, true, listener);
            }else if(type == TYPE_JSON_DATA){
                // JSON data is neither uncompressed nor named, so its name can come only from
                // defaultStyleName.
                readStyleData(null, styleData, false, listener);
            }
        } catch (Throwable e) {
            // Failures are only logged; a failure before the listener call means the listener is
            // never called.
            Log.d("MapStyleUtils", "ReadMapStyleTask error" + e.toString());
        }
    }

    /**
     * Reads the bytes through the assets loader or the file system, chosen by isAssets, and then
     * shares the decode step with the byte overload.
     */
    private void readStyleData(String styleName, String mapStyleFilePath, boolean isAssets, boolean isCompress, OnReadMapStyleTaskComplete listener) {
        byte[] styleData;
        if (isAssets) {
            styleData = FileUtil.readFileContentsFromAssets(mContext, mapStyleFilePath);
        } else {
            styleData = GLFileUtil.readFileContents(mapStyleFilePath);
        }
        MapStyleUtils.LOGD("ReadMapStyleTask run mapStyleFilePath:" + mapStyleFilePath + " isAssets "+isAssets +" isZip "+isCompress);
        readStyleData(styleName, styleData, isCompress, listener);
    }

    private void readStyleData( String mapSytleName, byte[] styleData, boolean isCompress, OnReadMapStyleTaskComplete listener) {
        byte[] result = styleData;
        String styleName = mapSytleName;
        if (isCompress) {
            Pair<String, byte[]> resultPair = FileUtil.uncompressToByte(styleData);
            // When uncompression returns null, the raw bytes are used as they are and the
            // passed-in name is kept.
            if (null!= resultPair){
                result = resultPair.second;
                // Keeps the text before the first dot; for example, style_zh_v8_2.data gives
                // style_zh_v8_2.
                styleName = MapStyleUtils.getPreSubString(resultPair.first, "\\.");
                MapStyleUtils.LOGD("ReadMapStyleTask read styleName from zip file"+resultPair.first);
            }
        }
        if(TextUtils.isEmpty(styleName) && !TextUtils.isEmpty(defaultStyleName)){
            styleName = defaultStyleName;
        }
        // The MD5 is taken over the final bytes, after any uncompression, so it describes the
        // content handed to the listener.
        String mapSytleMd5 = MapStyleUtils.getContentMD5(result);
        // Decoded with the platform default charset.
        String content = new String(result);

        MapStyleUtils.LOGD("ReadMapStyleTask run mapSytleName:" + styleName + " mapSytleMd5:" + mapSytleMd5);
        if (null != listener) {
            listener.OnReadMapStyleTaskComplete(styleName, content, mapSytleMd5);
        }
    }

    /**
     * 构造本地path
     */
    public void setStylePath(String path) {
        stylePath = path;
        type = TYPE_PATH;
    }

    /**
     * 构造本地byte[]
     */
    public void setStyleData(byte[] data) {
        this.styleData = data;
        type = TYPE_BYTE_DATA;
    }

    /**
     * 构造本地json
     */
    public void setStyleJSONData(byte[] data) {
        this.styleData = data;
        type = TYPE_JSON_DATA;
    }

}
