/*
 * Adds an int starting mode value and an int array of mode values to the base threshold.
 */
package com.dorrovia.friggatrack.bean;

public class ThresholdParamVOCO2 extends ThresholdParamVO {
    private int modeInitValue;
    private int[] modeRange;

    public int getModeInitValue() {
        return modeInitValue;
    }

    public void setModeInitValue(int modeInitValue) {
        this.modeInitValue = modeInitValue;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show in this object.
     */
    public int[] getModeRange() {
        return modeRange;
    }

    public void setModeRange(int[] modeRange) {
        this.modeRange = modeRange;
    }
}
