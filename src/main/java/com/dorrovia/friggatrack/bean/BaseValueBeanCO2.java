/*
 * Sensor value bean for CO2 readings that adds one int, mode, to the base fields. mode is 0 unless
 * the ten-argument constructor or setMode sets it. All threshold and validity logic is inherited
 * unchanged.
 */
package com.dorrovia.friggatrack.bean;

public class BaseValueBeanCO2 extends BaseValueBean{


    /**
     * The meaning of each mode number is not defined here. The class only stores the int.
     */
    private int mode;
    public BaseValueBeanCO2(String dataType, float value) {
        super(dataType, value);
    }

    public BaseValueBeanCO2(String dataType, float value, int alertCountUpper, int alertCountLower, boolean receiveAlert, float thrHigh, float thrLow, boolean thrHighValid, boolean thrLowValid) {
        super(dataType, value, alertCountUpper, alertCountLower, receiveAlert, thrHigh, thrLow, thrHighValid, thrLowValid);
    }

    /**
     * This form forwards the nine base arguments to super and then stores mode.
     */
    public BaseValueBeanCO2(String dataType, float value, int alertCountUpper, int alertCountLower, boolean receiveAlert, float thrHigh, float thrLow, boolean thrHighValid, boolean thrLowValid, int mode) {
        super(dataType, value, alertCountUpper, alertCountLower, receiveAlert, thrHigh, thrLow, thrHighValid, thrLowValid);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        // mode is printed first, followed by the inherited fields in the same order as the base
        // toString.
        return "BaseValueBeanCO2{" +
                "mode=" + mode +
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
