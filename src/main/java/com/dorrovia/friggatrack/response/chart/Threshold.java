/*
 * Upper and lower bounds for a chart series.
 */
package com.dorrovia.friggatrack.response.chart;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class Threshold implements Serializable {
    @Nullable
    private Float max;

    @Nullable
    private Float min;

    @Nullable
    public Float getMax() {
        // A missing bound returns Float.MAX_VALUE for min as well as max, which is the same value
        // TimeValue returns for a missing reading.
        return max == null ? Float.MAX_VALUE : max;
    }

    @Nullable
    public Float getMin() {
        return min == null ? Float.MAX_VALUE : min;
    }

    public void setMax(@Nullable Float max) {
        this.max = max;
    }

    public void setMin(@Nullable Float min) {
        this.min = min;
    }
}
