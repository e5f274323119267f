/*
 * Serializable snapshot of one sensor reading: its data type, a final value, upper and lower alert
 * counts, high and low thresholds with validity flags, and a receive-alert switch. Display helpers
 * hand the data type and value to Sensor for the name, unit and formatted text. A value of
 * Float.MAX_VALUE is shown as "--". isValide combines a threshold-order check, applied only to
 * four temperature and humidity types, with both validity flags.
 */
package com.dorrovia.friggatrack.bean;

import android.content.Context;

import com.dorrovia.friggatrack.utils.Sensor;

import java.io.Serializable;

public class BaseValueBean implements Serializable {

    /**
     * This explicit id keeps serialized instances readable as long as the class stays compatible.
     */
    private static final long serialVersionUID = 1L;
    protected final String dataType; // 数据类型
    protected final float value;//数据值,没有数据为float最大值
    //触发告警,上限、下限
    protected int alertCountUpper;
    protected int alertCountLower;
    protected float thrHigh;//上限
    protected float thrLow;//下限
    /**
     * Both validity flags default to true, so the two-argument constructor yields a bean whose
     * flags never block isValide.
     */
    protected boolean thrHighValid = true;
    protected boolean thrLowValid = true;
    protected boolean receiveAlert;
    /**
     * With this constructor, the alert counts and thresholds stay 0 and receiveAlert stays false.
     * For "temp", the 0/0 threshold pair still passes isValide.
     */
    public BaseValueBean(String dataType, float value) {
        this.dataType = dataType;
        this.value = value;
    }
    public BaseValueBean(String dataType, float value, int alertCountUpper, int alertCountLower, boolean receiveAlert, float thrHigh, float thrLow, boolean thrHighValid, boolean thrLowValid) {
        this.dataType = dataType;
        this.value = value;
        this.alertCountUpper = alertCountUpper;
        this.alertCountLower = alertCountLower;
        this.receiveAlert = receiveAlert;
        this.thrHigh = thrHigh;
        this.thrLow = thrLow;
        this.thrHighValid = thrHighValid;
        this.thrLowValid = thrLowValid;
    }
    public String getDataType() {
        return dataType;
    }

    /**
     * This getter is private, so outside code cannot read the raw value. It is used only by
     * getValueWithUnit.
     */
    private float getValue() {
        return value;
    }

    public int getAlertCountUpper() {
        return alertCountUpper;
    }

    public int getAlertCountLower() {
        return alertCountLower;
    }

    public boolean isReceiveAlert() {
        return receiveAlert;
    }

    public float getThrHigh() {
        return thrHigh;
    }

    public float getThrLow() {
        return thrLow;
    }

    public String getName(Context context) {
        return Sensor.getDataTypeName(context, dataType);
    }

    public String getUnit() {
        return Sensor.getUnitString(getDataType());
    }


    //获得带单位的数据值
    public String getValueWithUnit(Context context) {
        // For example, value Float.MAX_VALUE returns "--". Any other value returns Sensor's
        // formatted value, one space, then Sensor's unit string for the same data type.
        if (getValue() != Float.MAX_VALUE) {
            return Sensor.getValueString(context, dataType, value) + " " + Sensor.getUnitString(dataType);
        }
            return "--";
    }

    //数据是否合法(主要是取决于上下限和上下限合法、开关)
    public boolean isValide(){
        boolean isValide;
        // A switch on a String throws NullPointerException if dataType is null.
        switch (dataType){
            case "temp":
            case "humi":
            case "subTemp":
            case "subHumi":{
                // Worked cases: low 2 and high 8 give true, low 8 and high 2 give false, low 0 and
                // high 0 give true, and low 5 and high 5 give false.
                if (thrLow < thrHigh || (thrLow==0&&thrHigh==0)){
                    isValide = true;
                }else {
                    isValide = false;
                }
                break;
            }
            // Any other data type skips the order check entirely.
            default:
                isValide = true;
        }
        // The order check alone is not enough. Either validity flag being false makes the result
        // false.
        return isValide && thrHighValid && thrLowValid;
    }

    @Override
    public String toString() {
        return "BaseValueBean{" +
                "dataType='" + dataType + '\'' +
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
