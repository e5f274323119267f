/*
 * Adds per-axis settings to a threshold for angle data. Each of X and Y has a max value, a min
 * range and a max range, and there are alert flags for each axis and for the whole. Each axis has
 * no min value field of its own, so the inherited minValue is the only min value. Only the
 * implicit no-arg constructor exists, so every field starts at 0 or false and is filled through
 * setters.
 */
package com.dorrovia.friggatrack.view.bean;

public class AlertThresholdVOAngle extends AlertThresholdVO {
    /**
     * Kept as a raw int with a plain int getter, unlike the boolean views in Alert and
     * AlarmDataItemAngle, so callers compare it themselves.
     */
    private int oneAxis ;

    public int getOneAxis() {
        return oneAxis;
    }

    public void setOneAxis(int oneAxis) {
        this.oneAxis = oneAxis;
    }

    private float maxValueX;
    private float minRangeX;
    private float maxRangeX;

    private float maxValueY;
    private float minRangeY;
    private float maxRangeY;

    /**
     * These are primitive booleans, so they read false until set. alert is set on its own and is
     * not derived from alertX or alertY.
     */
    private boolean alertX;
    private boolean alertY;
    private boolean alert;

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
