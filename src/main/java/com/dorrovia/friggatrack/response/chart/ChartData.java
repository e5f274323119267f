/*
 * Base chart series: a list of TimeValue points plus the threshold read from the JSON key thresh.
 * Subclasses hide both fields with their own typed versions.
 */
package com.dorrovia.friggatrack.response.chart;

import androidx.annotation.Nullable;

import com.dorrovia.friggatrack.response.TimeValue;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChartData implements Serializable {
    @Nullable
    private List<TimeValue> data;

    @Nullable
    @SerializedName("thresh")
    private Threshold threshold;

    @Nullable
    public List<TimeValue> getData() {
        return data;
    }

    @Nullable
    public Threshold getThreshold() {
        return threshold;
    }

}
