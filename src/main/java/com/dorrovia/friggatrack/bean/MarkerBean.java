/*
 * A map marker that adds a device id, a voltage and a sensor list to a LbsBean, and can also be
 * used with Java serialization.
 */
package com.dorrovia.friggatrack.bean;

import java.io.Serializable;
import java.util.List;

public class MarkerBean extends LbsBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String deviceId;
    private final int voltage;
    private final List<BaseValueBean> sensors;

    public MarkerBean(long timestamp, double lat, double lng, String desc, boolean hasAlert, String deviceId,
                      int voltage, List<BaseValueBean> sensors) {
        // Always passes false for the fence flag. This super constructor does not set the parent's
        // battery, so getBattery returns -1 on a MarkerBean while getVoltage returns this class's
        // own field.
        super(timestamp, lat, lng, desc, hasAlert, false);
        this.deviceId = deviceId;
        this.voltage = voltage;
        this.sensors = sensors;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getVoltage() {
        return voltage;
    }

    @Override
    public List<BaseValueBean> getSensors() {
        return sensors;
    }
}
