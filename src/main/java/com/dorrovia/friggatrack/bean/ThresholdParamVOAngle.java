/*
 * Extends the base threshold with separate X and Y settings for angle data. Each axis has its own
 * max value and its own min and max range, and alertX, alertY and alert hold separate boolean
 * flags. Unlike the base receiveAlert, these flags are plain booleans with no int mapping. The
 * inherited fields, including the JSON type mapping, remain available alongside them.
 */
package com.dorrovia.friggatrack.bean;

public class ThresholdParamVOAngle extends ThresholdParamVO {
    /**
     * Kept as a raw int; nothing here checks or converts its value.
     */
    private int oneAxis;
    private float maxValueX;

    private float minRangeX;
    private float maxRangeX;

    private float maxValueY;
    private float minRangeY;
    private float maxRangeY;

    /**
     * Each flag is set and read on its own; setting alertX or alertY does not change alert.
     */
    private boolean alertX;
    private boolean alertY;
    private boolean alert;

    public int getOneAxis() {
        return oneAxis;
    }

    public void setOneAxis(int oneAxis) {
        this.oneAxis = oneAxis;
    }

    public float getMaxValueX() {
        return maxValueX;
    }

    public void setMaxValueX(float maxValueX) {
        this.maxValueX = maxValueX;
    }

    public float getMinRangeX() {
        return minRangeX;
    }

    public void setMinRangeX(float minRangeX) {
        this.minRangeX = minRangeX;
    }

    public float getMaxRangeX() {
        return maxRangeX;
    }

    public void setMaxRangeX(float maxRangeX) {
        this.maxRangeX = maxRangeX;
    }

    public float getMaxValueY() {
        return maxValueY;
    }

    public void setMaxValueY(float maxValueY) {
        this.maxValueY = maxValueY;
    }

    public float getMinRangeY() {
        return minRangeY;
    }

    public void setMinRangeY(float minRangeY) {
        this.minRangeY = minRangeY;
    }

    public float getMaxRangeY() {
        return maxRangeY;
    }

    public void setMaxRangeY(float maxRangeY) {
        this.maxRangeY = maxRangeY;
    }

    public boolean isAlertX() {
        return alertX;
    }

    public void setAlertX(boolean alertX) {
        this.alertX = alertX;
    }

    public boolean isAlertY() {
        return alertY;
    }

    public void setAlertY(boolean alertY) {
        this.alertY = alertY;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

}
