/*
 * Holds a tag's default read interval, start delay, alert thresholds and work times. getWorkTime
 * turns the comma-separated workTimes text into an int array.
 */
package com.dorrovia.friggatrack.response;

import android.text.TextUtils;

import com.dorrovia.friggatrack.bean.IntervalParamVO;
import com.dorrovia.friggatrack.bean.ThresholdParamVO;

import java.util.List;

public class GetTagDefaultModelResponse {
    private IntervalParamVO read;
    private IntervalParamVO startDelay;
    private List<ThresholdParamVO> alerts;
    private String workTimes;

    public IntervalParamVO getRead() {
        return read;
    }

    public void setRead(IntervalParamVO read) {
        this.read = read;
    }

    public IntervalParamVO getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(IntervalParamVO startDelay) {
        this.startDelay = startDelay;
    }

    public List<ThresholdParamVO> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<ThresholdParamVO> alerts) {
        this.alerts = alerts;
    }

    /**
     * Null or empty text gives an empty array; "1,2,3" gives {1, 2, 3}. A part that is not an
     * integer, including one with spaces or an empty piece as in "1,,2", makes Integer.valueOf
     * throw NumberFormatException.
     */
    public int[] getWorkTime() {
        if (!TextUtils.isEmpty(workTimes)) {
            String[] split = workTimes.split(",");
            int[] ints = new int[split.length];
            for (int i = 0, len = split.length; i < len; i++) {
                ints[i] = Integer.valueOf(split[i]);
            }
            return ints;
        }
        return new int[0];
    }

}
