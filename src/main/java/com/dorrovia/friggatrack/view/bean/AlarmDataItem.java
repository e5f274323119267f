/*
 * Carries one sensor's current reading together with an AlarmCount pair of upper and lower
 * integers.
 */
package com.dorrovia.friggatrack.view.bean;

import java.io.Serializable;

public class AlarmDataItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private AlarmCount alarmCount;

    /**
     * A missing reading unboxes to Float.MAX_VALUE instead of null, so it looks the same as a real
     * MAX_VALUE reading.
     */
    public float getCurrentVal() {
        return currentVal == null ? Float.MAX_VALUE : currentVal;
    }

    private Float currentVal;

    public AlarmCount getAlarmCount() {
        return alarmCount;
    }

    /**
     * Unlike currentVal, upper and lower are returned as stored and may be null.
     */
    public static class AlarmCount implements Serializable {
        private static final long serialVersionUID = 1L;
        public Integer getUpper() {
            return upper;
        }

        public Integer getLower() {
            return lower;
        }

        private Integer upper;
        private Integer lower;
    }
}
