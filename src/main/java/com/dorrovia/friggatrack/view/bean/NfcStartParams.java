/*
 * Parameters for an NFC start: an interval in seconds and a start delay, both from the
 * constructor, plus fixed count, min, max and mode values.
 */
package com.dorrovia.friggatrack.view.bean;

import java.io.Serializable;

public class NfcStartParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public NfcStartParams(Integer intervalSeconds, Integer startDelay) {
        this.intervalSeconds = intervalSeconds;
        this.startDelay = startDelay;
    }

    public Integer getIntervalSeconds() {
        // Null arguments become Integer.MAX_VALUE - 1, as in Interval.
        return intervalSeconds == null ? Integer.MAX_VALUE-1 : intervalSeconds;
    }

    public Integer getStartDelay() {
        return startDelay == null ? Integer.MAX_VALUE-1 : startDelay;
    }
    private Integer count = 4864;

    private Integer min = 0;
    private Integer max = 40;
    /**
     * mode takes min's value when the object is built, so it starts at 0. None of these four
     * fields has a setter.
     */
    private Integer mode = min;
    private Integer intervalSeconds;
    private Integer startDelay;

    public Integer getCount() {
        return count;
    }

    public Integer getMin() {
        return min;
    }

    public Integer getMax() {
        return max;
    }

    public Integer getMode() {
        return mode;
    }
}
