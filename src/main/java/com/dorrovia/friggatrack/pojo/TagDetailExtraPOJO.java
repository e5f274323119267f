/*
 * Serializable holder passed between pages for a tag detail query, with the same shape as the
 * device-side holder but carrying a QueryTagDetailResponse. It holds a device id, an order id,
 * login and report flags, a report status and the last tag detail reply. Fields default to null,
 * false or 0 until set. The toString override prints every field in one line.
 */
package com.dorrovia.friggatrack.pojo;

import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;

import java.io.Serializable;

public class TagDetailExtraPOJO implements Serializable {
    /**
     * Fixed at 1 so a serialized instance reads back without a version mismatch as long as the
     * fields stay compatible.
     */
    private  static final  long serialVersionUID = 1L;
    private String deviceId = null;
    private String orderId = null;
    private boolean isLogin = false;
    private boolean isReport = false;
    private int reportStatus = 0;
    /**
     * Written out along with the rest when this object is serialized, so its class must be
     * Serializable too.
     */
    private QueryTagDetailResponse detailResponse = null;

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

    public QueryTagDetailResponse getDetailResponse() {
        return detailResponse;
    }

    public void setDetailResponse(QueryTagDetailResponse detailResponse) {
        this.detailResponse = detailResponse;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as "null", and detailResponse appears through
        // its own toString.
        return "TagDetailExtraPOJO{" +
                "deviceId='" + deviceId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", isLogin=" + isLogin +
                ", isReport=" + isReport +
                ", reportStatus=" + reportStatus +
                ", detailResponse=" + detailResponse +
                '}';
    }
}
