/*
 * Extends a sensor reading with separate X and Y values and a single-axis flag.
 */
package com.dorrovia.friggatrack.view.bean;

public class AlarmDataItemAngle extends AlarmDataItem{

    private static final long serialVersionUID = 1L;
    /**
     * Uses the same null-to-Float.MAX_VALUE rule as getCurrentVal, applied to each axis.
     */
    public float getCurrentValX() {
        return currentValX == null ? Float.MAX_VALUE : currentValX;
    }
    public float getCurrentValY() {
        return currentValY == null ? Float.MAX_VALUE : currentValY;
    }

    private Float currentValX;
    private Float currentValY;
    private int oneAxis ;

    /**
     * Only a stored 1 reads as true, so 0 and any other value read as false.
     */
    public boolean getOneAxis() {
        return oneAxis == 1;
    }
}
