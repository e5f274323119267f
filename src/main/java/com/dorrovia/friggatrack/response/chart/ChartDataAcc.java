/*
 * Chart series of three-axis acceleration points, with setters so that the list and the threshold
 * can be filled from code.
 */
package com.dorrovia.friggatrack.response.chart;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChartDataAcc extends ChartData {
    /**
     * Hides ChartData.data: the inherited getData still reads the parent field, so these points
     * are read through getAccData.
     */
    @Nullable
    private List<TimeValueAcc> data;

    @Nullable
    @SerializedName("thresh")
    private Threshold threshold;

    public void setData(@Nullable List<TimeValueAcc> data) {
        this.data = data;
    }

    @Nullable
    public List<TimeValueAcc> getAccData() {
        return data;
    }

    public void setThreshold(@Nullable Threshold threshold) {
        this.threshold = threshold;
    }

    @Override
    @Nullable
    public Threshold getThreshold() {
        return threshold;
    }
}
