/*
 * Extends the sensor value bean with per-axis angle alert data: separate X and Y trigger counts
 * with low and high thresholds, plus a combined X/Y count. The first two constructors leave all
 * these extra fields at 0. The third one sets them together with the base fields, and they can
 * also be changed later through setters. isValide is inherited and looks only at the base
 * thresholds and flags, never at the X or Y thresholds. toString prints the angle fields before
 * the base fields.
 */
package com.dorrovia.friggatrack.bean;

public class BaseValueBeanAngle extends BaseValueBean{

    private int alertX;//x 倾角触发次数
    private int alertY;//y 倾角触发次数
    private float thrHighX;//x-upper倾角阈值上限
    private float thrLowX;//x-lower倾角阈值下限
    private float thrHighY;//y-upper
    private float thrLowY;//y-lower
    private int alert; //xy 倾角触发次数



    /**
     * The angle-specific counts and thresholds all stay 0 here.
     */
    public BaseValueBeanAngle(String dataType, float value) {
        super(dataType, value);
    }

    /**
     * This constructor only forwards to the base class, so the angle fields stay 0 as with the
     * two-argument form.
     */
    public BaseValueBeanAngle(String dataType, float value, int alertCountUpper, int alertCountLower, boolean receiveAlert, float thrHigh, float thrLow, boolean thrHighValid, boolean thrLowValid) {
        super(dataType, value, alertCountUpper, alertCountLower, receiveAlert, thrHigh, thrLow, thrHighValid, thrLowValid);
    }

    /**
     * Parameter order is alertX, thrLowX, thrHighX, then the same for Y. Low comes before high,
     * the reverse of the field declarations, so callers must pass low first.
     */
    public BaseValueBeanAngle(String dataType, float value, int alertCountUpper,
                              int alertCountLower, boolean receiveAlert, float thrHigh,
                              float thrLow, boolean thrHighValid, boolean thrLowValid,
                              int alertX, float thrLowX, float thrHighX, int alertY,
                              float thrLowY, float thrHighY, int alert) {
        super(dataType, value, alertCountUpper, alertCountLower, receiveAlert, thrHigh, thrLow, thrHighValid, thrLowValid);
        // These assignments run after super, so the base fields are already set and cannot be
        // changed here because dataType and value are final.
        this.alertX = alertX;
        this.thrLowX = thrLowX;
        this.thrHighX = thrHighX;
        this.alertY = alertY;
        this.thrLowY = thrLowY;
        this.thrHighY = thrHighY;
        this.alert = alert;
    }

    public int getAlertX() {
        return alertX;
    }

    public void setAlertX(int alertX) {
        this.alertX = alertX;
    }

    public float getThrLowX() {
        return thrLowX;
    }

    public void setThrLowX(float thrLowX) {
        this.thrLowX = thrLowX;
    }

    public float getThrHighX() {
        return thrHighX;
    }

    public void setThrHighX(float thrHighX) {
        this.thrHighX = thrHighX;
    }

    public int getAlertY() {
        return alertY;
    }

    public void setAlertY(int alertY) {
        this.alertY = alertY;
    }

    public float getThrLowY() {
        return thrLowY;
    }

    public void setThrLowY(float thrLowY) {
        this.thrLowY = thrLowY;
    }

    public float getThrHighY() {
        return thrHighY;
    }

    public void setThrHighY(float thrHighY) {
        this.thrHighY = thrHighY;
    }

    public int getAlert() {
        return alert;
    }

    /**
     * The combined count is stored independently. Nothing here derives it from alertX or alertY.
     */
    public void setAlert(int alert) {
        this.alert = alert;
    }

    /**
     * Because dataType and value are protected in the base class, this override can print them
     * directly.
     */
    @Override
    public String toString() {
        return "BaseValueBeanAngle{" +
                "alertX=" + alertX +
                ", thrLowX=" + thrLowX +
                ", thrHighX=" + thrHighX +
                ", alertY=" + alertY +
                ", thrLowY=" + thrLowY +
                ", thrHighY=" + thrHighY +
                ", alert=" + alert +
                ", dataType='" + dataType + '\'' +
                ", value=" + value +
                ", alertCountUpper=" + alertCountUpper +
                ", alertCountLower=" + alertCountLower +
                ", receiveAlert=" + receiveAlert +
                ", thrHigh=" + thrHigh +
                ", thrLow=" + thrLow +
                ", thrHighValid=" + thrHighValid +
                ", thrLowValid=" + thrLowValid +
                '}';
    }
}
