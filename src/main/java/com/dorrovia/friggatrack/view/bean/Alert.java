/*
 * Holds one alert setting: a type, a receive flag, min and max thresholds with a unit, a mode, and
 * separate X and Y limits and flags for two-axis data. The int and Integer flags are exposed as
 * booleans that are true only when the stored value is 1.
 */
package com.dorrovia.friggatrack.view.bean;

import java.io.Serializable;

public class Alert implements Serializable {
    private static final long serialVersionUID = 1L;

    public String getType() {
        return type;
    }

    /**
     * receiveAlert is a boxed Integer, so comparing it with 1 unboxes it, and a null value throws
     * NullPointerException.
     */
    public boolean receiveAlert() {
        return receiveAlert == 1;
    }

    /**
     * A null threshold becomes Float.MAX_VALUE for both min and max, while the X and Y limits
     * below return null unchanged.
     */
    public Float getMin() {
        return min == null ? Float.MAX_VALUE : min;
    }

    public Float getMax() {
        return max == null ? Float.MAX_VALUE : max;
    }

    private String type;
    private Integer receiveAlert;
    private Float min;
    private Float max;
    private String unit;
    public boolean isOneAxis() {
        return oneAxis == 1;
    }
    /**
     * Starts at 1, while the other int flags start at 0.
     */
    private int oneAxis = 1;
    private int mode ;

    public boolean getAlertX() {
        return alertX == 1;
    }

    public Float getMinX() {
        return minX;
    }

    public Float getMaxX() {
        return maxX;
    }

    public boolean getAlertY() {
        return alertY == 1;
    }

    public Float getMinY() {
        return minY;
    }

    public Float getMaxY() {
        return maxY;
    }

    public boolean getAlert() {
        return alert == 1;
    }

    private int alertX;
    private Float minX;
    private Float maxX;
    private int alertY;
    private Float minY;
    private Float maxY;
    private int alert;

    public int getMode() {
        return mode;
    }
}
