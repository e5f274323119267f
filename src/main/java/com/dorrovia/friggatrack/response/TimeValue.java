/*
 * A single reading of a timestamp and a float value, used both for summary extremes and for chart
 * points.
 */
package com.dorrovia.friggatrack.response;

import androidx.annotation.Nullable;

import com.dorrovia.friggatrack.constants.Constant;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeValue implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gson fills this from either the time key or the timestamp key.
     */
    @Nullable
    @SerializedName(value = "time", alternate = "timestamp")
    private Long time;

    @Nullable
    private Float val;

    @Nullable
    public Long getTime() {
        return time == null ? Constant.INVALID_LONG : time;
    }

    @Nullable
    public Float getVal() {
        // A null value, or one equal to the float Short.MAX_VALUE * 0.1f (about 3276.7), returns
        // Float.MAX_VALUE, while a value such as 25.3 is returned unchanged.
        return val == null || val == Short.MAX_VALUE * 0.1f ? Float.MAX_VALUE : val;
    }

    public void setVal(@Nullable Float val) {
        this.val = val;
    }

    public void setTime(@Nullable Long time) {
        this.time = time;
    }
}
