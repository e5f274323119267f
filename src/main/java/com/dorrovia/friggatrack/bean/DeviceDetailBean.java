/*
 * Serializable, mutable aggregate describing one device. The device id is fixed at construction,
 * and everything else arrives through setters. It groups the sensor readings as BaseValueBean
 * objects, the report, read and start-delay settings each paired with an "is valid" flag, the
 * email and SMS contact arrays with their own flags, and nested shipment and summary beans.
 * Collections and arrays are stored and returned as the same references passed in, so callers
 * share them with this object. toString prints arrays element by element through Arrays.toString.
 */
package com.dorrovia.friggatrack.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class DeviceDetailBean implements Serializable {

    /**
     * This explicit id keeps serialized instances readable across compatible builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is the only final field. Every other field can change after construction.
     */
    private final String deviceId;//设备ID
    /**
     * orderId starts as an empty string, so getOrderId returns non-null unless setOrderId is
     * passed null.
     */
    private String orderId = ""; //订单

    private int status;
    /**
     * sensors is null until setSensors is called. The list may hold BaseValueBean subclasses such
     * as the angle or CO2 beans.
     */
    private List<BaseValueBean> sensors;

    private int voltage;
    private int remainDays;//剩余天数
    private int reportInterval;//上报间隔
    /**
     * Each validity flag defaults to true, and it stays true until its setter is called with
     * false.
     */
    private boolean reportValid = true;//上报间隔是否可用
    private int readInterval;//读取间隔
    private boolean readValid = true;//读取间隔是否可用
    /**
     * startDelay defaults to Integer.MAX_VALUE - 1, which is 2147483646, until setStartDelay
     * replaces it.
     */
    private int startDelay = Integer.MAX_VALUE-1;//启动延时
    private boolean startDelayValid = true;//启动延时是否可用
    private boolean supportEndJourney;
    private boolean supportStartJourney;

    private ShipmentDetailBean shipmentDetail;//运输信息
    private SummaryDetailBean summaryDetailBean;//运输信息
    /**
     * All three contact arrays start as null. Arrays.toString prints "null" for them in toString.
     */
    private String[] notifyMail;
    private String []notifySms;
    private boolean isSmsValid = true;//Sms是否可以修改
    private boolean isEmailValid = true;//Email是否可以修改
    private String[] notifySmsPrefix;


    public DeviceDetailBean(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }



    /**
     * The returned list is the stored reference, so changes to it show up in this bean.
     */
    public List<BaseValueBean> getSensors() {
        return sensors;
    }

    public void setSensors(List<BaseValueBean> sensors) {
        this.sensors = sensors;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getRemainDays() {
        return remainDays;
    }

    public void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public boolean isReportValid() {
        return reportValid;
    }

    public void setReportValid(boolean reportValid) {
        this.reportValid = reportValid;
    }

    public int getReadInterval() {
        return readInterval;
    }

    public void setReadInterval(int readInterval) {
        this.readInterval = readInterval;
    }

    public boolean isReadValid() {
        return readValid;
    }

    public void setReadValid(boolean readValid) {
        this.readValid = readValid;
    }

    public int getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    public boolean isStartDelayValid() {
        return startDelayValid;
    }

    public void setStartDelayValid(boolean startDelayValid) {
        this.startDelayValid = startDelayValid;
    }

    public boolean isSupportEndJourney() {
        return supportEndJourney;
    }

    public void setSupportEndJourney(boolean supportEndJourney) {
        this.supportEndJourney = supportEndJourney;
    }

    public ShipmentDetailBean getShipmentDetail() {
        return shipmentDetail;
    }

    public SummaryDetailBean getSummaryDetailBean() {
        return summaryDetailBean;
    }

    public void setSummaryDetailBean(SummaryDetailBean summaryDetailBean) {
        this.summaryDetailBean = summaryDetailBean;
    }

    public void setShipmentDetail(ShipmentDetailBean shipmentDetail) {
        this.shipmentDetail = shipmentDetail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The internal array is returned as is. Writing into it changes this bean's contents.
     */
    public String[] getNotifyMail() {
        return notifyMail;
    }

    public void setNotifyMail(String[] notifyMail) {
        this.notifyMail = notifyMail;
    }

    public String[] getNotifySms() {
        return notifySms;
    }

    public void setNotifySms(String[] notifySms) {
        this.notifySms = notifySms;
    }

    public String[] getNotifySmsPrefix() {
        return notifySmsPrefix;
    }

    public void setNotifySmsPrefix(String[] notifySmsPrefix) {
        this.notifySmsPrefix = notifySmsPrefix;
    }

    public boolean isSmsValid() {
        return isSmsValid;
    }

    public void setSmsValid(boolean smsValid) {
        isSmsValid = smsValid;
    }

    public boolean isEmailValid() {
        return isEmailValid;
    }

    public void setEmailValid(boolean emailValid) {
        isEmailValid = emailValid;
    }
    public boolean isSupportStartJourney() {
        return supportStartJourney;
    }

    public void setSupportStartJourney(boolean supportStartJourney) {
        this.supportStartJourney = supportStartJourney;
    }

    @Override
    public String toString() {
        return "DeviceDetailBean{" +
                "deviceId='" + deviceId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", status=" + status +
                ", sensors=" + sensors +
                ", voltage=" + voltage +
                ", remainDays=" + remainDays +
                ", reportInterval=" + reportInterval +
                ", reportValid=" + reportValid +
                ", readInterval=" + readInterval +
                ", readValid=" + readValid +
                ", startDelay=" + startDelay +
                ", startDelayValid=" + startDelayValid +
                ", supportEndJourney=" + supportEndJourney +
                ", supportStartJourney=" + supportStartJourney +
                ", shipmentDetail=" + shipmentDetail +
                ", summaryDetailBean=" + summaryDetailBean +
                ", notifyMail=" + Arrays.toString(notifyMail) +
                ", notifySms=" + Arrays.toString(notifySms) +
                ", isSmsValid=" + isSmsValid +
                ", isEmailValid=" + isEmailValid +
                ", notifySmsPrefix=" + Arrays.toString(notifySmsPrefix) +
                '}';
    }
}
