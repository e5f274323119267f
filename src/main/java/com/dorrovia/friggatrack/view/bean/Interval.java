/*
 * Holds read, report and start-delay intervals that are fixed at construction.
 */
package com.dorrovia.friggatrack.view.bean;

import java.io.Serializable;

public class Interval implements Serializable {
    private static final long serialVersionUID = 1L;

    public Interval(Integer read, Integer report, Integer startDelay) {
        this.read = read;
        this.report = report;
        this.startDelay = startDelay;
    }

    /**
     * A null value becomes Integer.MAX_VALUE - 1. For example, new Interval(null, 60, 0) reports
     * 2147483646 from getRead.
     */
    public Integer getRead() {
        return read == null ? Integer.MAX_VALUE-1 : read;
    }

    public Integer getReport() {
        return report == null ? Integer.MAX_VALUE-1 : report;
    }

    public Integer getStartDelay() {
        return startDelay == null ? Integer.MAX_VALUE-1 : startDelay;
    }
    private Integer read;
    private Integer report;
    private Integer startDelay;
}
