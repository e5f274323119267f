/*
 * Threshold bean for CO2 data that adds a mode start value and an int array of mode range to the
 * base threshold.
 */
package com.dorrovia.friggatrack.view.bean;

public class AlertThresholdVOCO2 extends AlertThresholdVO {

    private int modeInitValue;
    /**
     * The array is stored and returned by reference, so later changes to the passed or returned
     * array show up in this object. It is null until set.
     */
    private int[] modeRange;

    public AlertThresholdVOCO2() {
    }

    /**
     * Leaves modeInitValue at 0 and modeRange null.
     */
    public AlertThresholdVOCO2(String dataType, float minValue, float maxValue, float minRange, float maxRange, boolean require) {
        super(dataType, minValue, maxValue, minRange, maxRange, require);
    }

    public int getModeInitValue() {
        return modeInitValue;
    }

    public void setModeInitValue(int modeInitValue) {
        this.modeInitValue = modeInitValue;
    }

    public int[] getModeRange() {
        return modeRange;
    }

    public void setModeRange(int[] modeRange) {
        this.modeRange = modeRange;
    }


}
