/*
 * Chart series of two-axis angle points, whose threshold is a ThresholdAngle carrying separate x
 * and y bounds.
 */
package com.dorrovia.friggatrack.response.chart;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChartDataAngle extends ChartData {
    /**
     * Hides the parent's data field, so this list is read through getAngleData; getData keeps
     * returning the parent's list.
     */
    @Nullable
    private List<TimeValueAngle> data;

    @Nullable
    @SerializedName("thresh")
    private ThresholdAngle threshold;

    public void setData(@Nullable List<TimeValueAngle> data) {
        this.data = data;
    }

    @Nullable
    public List<TimeValueAngle> getAngleData() {
        return data;
    }

    public void setThreshold(@Nullable ThresholdAngle threshold) {
        this.threshold = threshold;
    }

    @Override
    @Nullable
    public ThresholdAngle getThreshold() {
        return threshold;
    }

}
