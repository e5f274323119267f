/*
 * Holds a status code and a numeric value that arrives as a string.
 */
package com.dorrovia.friggatrack.bean;

public class NotificationValueBean {

    private int status;
    private String val;

    public int getStatus() {
        return status;
    }

    public float getVal() {
        // Returns Float.MAX_VALUE when val is null or "". Otherwise it parses it, so "12.5" gives
        // 12.5f, and text that is not a number throws NumberFormatException.
        if (val == null||val.equals("")) {
            return Float.MAX_VALUE;
        } else {
            return Float.valueOf(val);
        }
    }
}
