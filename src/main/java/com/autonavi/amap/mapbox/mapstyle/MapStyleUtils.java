/*
 * Static helpers for the map style code, plus shared constants for style names, preference keys
 * and cache file names. The helpers compute a lowercase hex MD5 of a file or a byte array, check
 * whether a path exists, take the text before a regex separator, and log only when DEBUG is on.
 * The hashing, file and string helpers catch their own exceptions and return null, false or an
 * empty string instead of throwing.
 */
package com.autonavi.amap.mapbox.mapstyle;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MapStyleUtils {
    public static final Boolean DEBUG = false;

    /**
     * Mirrors DEBUG, so it stays false unless DEBUG is changed.
     */
    public static final Boolean USING_ASSET = DEBUG;

    public static String PREFIX_FILE = "file:";
    public static String PREFIX_ASSETS = "assets:";
    public static final String MAPBOX_STYLE_ASSETS_PREFIX = "asset://";
    public static final String MAPBOX_STYLE_FILE_PREFIX = "file://";
    public static final String MAPBOX_STYLE_MD5_UNKOWN = "MD5_UNKOWN";
    public static final String GZIP_ENCODE_UTF_8 = "UTF-8";
    public static final String GZIP_ENCODE_ISO_8859_1 = "ISO-8859-1";

    public static final String MAPBOX_STYEL_KEY_DEFULT = "style_zh_v8_2";
    public static final String MAPBOX_STYLE_ZH_DEFAULT = "map_custom/mapbox/style/style_zh_v8_2.data";
    public static final String SP_MAP_STYLE_FILE_NAME = "mapsty";
    public static final String SP_MAP_STYLE_NAME = "mapstyna";
    public static final String SP_MAP_STYLE_MD5 = "mapstymd5";
    public static final String SP_MAP_TOKEN_FILE_NAME = "amap_mapstyToken";
    public static final String MAP_STYLE_FILE_NAME = "mapSytleFile00x.json";
    public static final String MAP_STYLE_ALL_FILE_NAME = "mapSytleALLFile00x.json";
    /**
     * Sent as the version parameter by MapStyleRequest.getParams.
     */
    public static String STYLE_VERSION = "60308";

    /**
     * 校验文件MD5
     */
    public static String getFileMD5(String path) {
        File file = new File(path);
        // Directories and missing paths return null rather than a hash.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        String md5 = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks and feeds only the len bytes actually read into the
            // digest, so a short last read adds no stale bytes.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Throwable e) {

                }
            }
        }
        // digest is set here, because every failure earlier in the method has already returned
        // null.
        byte[] bytes = digest.digest();
        for (byte aByte : bytes) {
            // 先取byte与0xff（255）做&运算得int，再转为string
            String intString = Integer.toHexString(aByte & 0xff);
            // Pads single-digit values; for example, byte 0x0a gives "a", which becomes "0a". Each
            // byte therefore adds exactly two characters, and the 16-byte MD5 becomes 32
            // characters.
            if (intString.length() == 1) {
                intString = "0" + intString;
            }
            md5 += intString;
        }
        return md5;
    }


    public static String getContentMD5(byte[] content) {
        String md5 = "";
        // Null content gives the empty string, while a digest failure gives null, so callers can
        // see two different no-hash values.
        if (null == content) return md5;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(content);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        if (null == digest) return md5;
        byte[] bytes = digest.digest();
        for (byte aByte : bytes) {
            // 先取byte与0xff（255）做&运算得int，再转为string
            String intString = Integer.toHexString(aByte & 0xff);
            if (intString.length() == 1) {
                intString = "0" + intString;
            }
            md5 += intString;
        }
        return md5;
    }

    public static boolean isFileExit(String path) {
        boolean result = false;
        try {
            File file = new File(path);
            // Missing paths give false, and any exception also leaves the result false.
            result = file.exists();
        } catch (Throwable e) {

        }
        return result;
    }

    public static String getPreSubString(String content, String key) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String result = "";
        try {
            // key is a regular expression, so callers pass "\\." to split on a literal dot; for
            // example, "style_zh.data" gives "style_zh". Content that lacks the key comes back
            // whole.
            String[] keyStrings = content.split(key, -1);
            if (keyStrings.length > 0) {
                result = keyStrings[0];
            }
        } catch (Throwable e) {

        }
        return result;
    }

    public static void LOGD(String msg) {
        // Messages are dropped unless DEBUG is true, so release builds log nothing here.
        if (MapStyleUtils.DEBUG) {
            Log.d("MapStyleUtils", msg);
        }
    }
}
