/*
 * Maps one notification record from JSON with Gson. Most fields are read-only, while the read flag
 * and device type can be changed after parsing.
 */
package com.dorrovia.friggatrack.bean;

import com.google.gson.annotations.SerializedName;

public class NotificationBean {

    private String orderId;
    private String msgId;
    private int type;
    /**
     * The JSON key "terNo" fills deviceId, so this field name differs from the wire name.
     */
    @SerializedName("terNo")
    private String deviceId;
    private long time;
    private NotificationValueBean value;
    private int voltage;
    /**
     * The JSON key "readed" fills this field. A value of 1 means read, as isRead shows.
     */
    @SerializedName("readed")
    private int read;
    private int deviceType;

    public void setRead(int read) {
        this.read = read;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getTime() {
        return time;
    }

    public NotificationValueBean getValue() {
        return value;
    }

    public int getRead() {
        return read;
    }

    public boolean isRead(){
        // Any value other than 1, including a missing key that leaves 0, counts as unread.
        return read==1;
    }
    public int getVoltage(){
        return voltage;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
