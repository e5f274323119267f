/*
 * Serializable holder that one page fills and passes to the next so the detail query can be
 * repeated there. It carries a device id, an order id, login and report flags, a report status and
 * the last QueryDetailResponse. Every field starts at null, false or 0, so the receiving page sees
 * those defaults for anything the sender did not set.
 */
package com.dorrovia.friggatrack.pojo;

import com.dorrovia.friggatrack.response.QueryDetailResponse;

import java.io.Serializable;

/**
 * These properties are used to receive data transferred between pages,
 * for subsequent query parameters
 */

public class DetailExtraPOJO implements Serializable {

    /**
     * Fixed at 1 so a stream written and read by builds with the same field layout deserializes
     * without a version mismatch.
     */
    private static final long serialVersionUID = 1L;
    private String deviceId = null;
    private String orderId = null;
    private boolean isLogin = false;
    private boolean isReport = false;
    private int reportStatus = 0;
    /**
     * Serializing this object also serializes this response, so its class must itself be
     * Serializable or writing fails.
     */
    private QueryDetailResponse detailResponse = null;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isReport() {
        return isReport;
    }

    public void setReport(boolean report) {
        isReport = report;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }

    public QueryDetailResponse getDetailResponse() {
        return detailResponse;
    }

    public void setDetailResponse(QueryDetailResponse detailResponse) {
        this.detailResponse = detailResponse;
    }


}
