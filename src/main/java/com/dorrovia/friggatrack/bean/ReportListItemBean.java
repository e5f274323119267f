/*
 * One row of a report list, with an order id, a status code, an end time as a long, a destination,
 * a receiver and a device type. Everything is set once in the constructor and only read
 * afterwards.
 */
package com.dorrovia.friggatrack.bean;

public class ReportListItemBean {

    private final String orderId;
    private final int status;
    private final long ended;
    private final String destination;
    private final String receiver;
    private int deviceType;

    /**
     * deviceType is not final, unlike the other fields, but nothing in this class changes it after
     * construction.
     */
    public ReportListItemBean(String orderId, int status, long ended, String destination, String receiver, int deviceType) {
        this.orderId = orderId;
        this.status = status;
        this.ended = ended;
        this.destination = destination;
        this.receiver = receiver;
        this.deviceType = deviceType;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }

    public long getEnded() {
        return ended;
    }

    public String getDestination() {
        return destination;
    }

    public String getReceiver() {
        return receiver;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
