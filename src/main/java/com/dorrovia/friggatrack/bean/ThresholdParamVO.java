/*
 * Holds one alert threshold setting for a data type: whether alerts are received, a min and max
 * value, and a min and max range. Gson maps the JSON field named type onto dataType; the other
 * fields keep their own names.
 */
package com.dorrovia.friggatrack.bean;

import com.google.gson.annotations.SerializedName;

public class ThresholdParamVO {

    private int receiveAlert;

    @SerializedName(value = "type")
    private String dataType;

    private float minValue;
    private float maxValue;
    private float minRange;
    private float maxRange;

    /**
     * True only when receiveAlert is exactly 1; 0, 2 or any other value reads as false.
     */
    public boolean receiveAlert() {
        return receiveAlert == 1;
    }

    public void setDataType(String type) {
        this.dataType = type;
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

    public void setReceiveAlert(int receiveAlert) {
        this.receiveAlert = receiveAlert;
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

    /**
     * Returns the raw int, unlike receiveAlert(), which reduces it to a boolean.
     */
    public int getReceiveAlert() {
        return receiveAlert;
    }
}
