/*
 * Computes the MD5 of the data with the key string appended, as 32 lowercase hex characters, and
 * returns an empty string if hashing fails.
 */
package com.dorrovia.friggatrack.utils;

import java.security.MessageDigest;

public class MD5Util {
    public static final String QIANDUAN = "YOUR_FRONTEND_SALT";
    public static final String HOUDUAN = "YOUR_BACKEND_SALT";

    public static String md5(String dataStr, String keyStr) {
        try {
            dataStr += keyStr;
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(dataStr.getBytes("UTF8"));
            byte s[] = m.digest();
            String result = "";
            for (int i = 0; i < s.length; i++) {
                // OR-ing the byte into 0xFFFFFF00 always gives eight hex digits, so substring(6)
                // keeps the last two with any leading zero. For example, 0x0a becomes "ffffff0a"
                // and then "0a".
                result += Integer.toHexString((0x000000FF & s[i]) | 0xFFFFFF00).substring(6);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
