/*
 * Describes the threshold settings for one data type as a plain mutable bean: a min and max value,
 * a separate min and max range pair, and a require flag. It is either built empty and filled
 * through setters or built at once through the six-argument constructor. Subclasses add fields for
 * angle and CO2 data.
 */
package com.dorrovia.friggatrack.view.bean;

public class AlertThresholdVO {
    private String dataType;
    /**
     * Primitive floats default to 0, so an instance made with the no-arg constructor reports 0 for
     * all four bounds until they are set.
     */
    private float minValue;
    private float maxValue;
    private float minRange;
    private float maxRange;
    /**
     * require is a primitive boolean, so it is false unless set.
     */
    private boolean require;

    public AlertThresholdVO() {
    }

    /**
     * The arguments follow the field order. All four bounds are float, so swapping minValue and
     * minRange still compiles and goes unnoticed.
     */
    public AlertThresholdVO(String dataType, float minValue, float maxValue, float minRange, float maxRange, boolean require) {
        this.dataType = dataType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.require = require;
    }

    public String getDataType() {
        return dataType;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinRange() {
        return minRange;
    }

    public float getMaxRange() {
        return maxRange;
    }

    public boolean isRequire() {
        return require;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }
}
