/*
 * Reads a comma-separated list of integers and a starting value, both set from outside this class
 * since it has no constructor or setters of its own.
 */
package com.dorrovia.friggatrack.bean;

import android.text.TextUtils;

public class IntervalParamVO {

    private String range;
    private int initValue;

    /**
     * Splits on commas and parses each piece. "1,5,10" gives {1, 5, 10}, and a null or empty
     * string gives an empty array. A piece that is not a plain integer, including " 5" with a
     * space, makes Integer.valueOf throw NumberFormatException.
     */
    public int[] getRange() {
        if(!TextUtils.isEmpty(range)){
            String[] rStrings = range.split(",");
            int[] res = new int[rStrings.length];
            for (int i = 0, rStringsLength = rStrings.length; i < rStringsLength; i++) {
                res[i] = Integer.valueOf(rStrings[i]);
            }
            return res;
        }else{
            return new int[]{};
        }
    }

    public int getInitValue() {
        return initValue;
    }

}
