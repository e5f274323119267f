/*
 * Package-private, immutable record of a device's id, order id, status, start time and last report
 * time. Every field is final and is set once by the constructor.
 */
package com.dorrovia.friggatrack.bean;

class DeviceBean {
    private final String deviceId;
    private final String orderId;
    private final int status;
    private final long started;
    private final long lastReportTime;


    /**
     * orderId is the last parameter here, after lastReportTime, although it is declared second
     * among the fields. Positional callers must follow the parameter list.
     */
    public DeviceBean(String deviceId, int status, long started, long lastReportTime, String orderId) {
        this.deviceId = deviceId;
        this.status = status;
        this.started = started;
        this.lastReportTime = lastReportTime;
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getStarted() {
        return started;
    }

    public long getLastReportTime() {
        return lastReportTime;
    }
}
