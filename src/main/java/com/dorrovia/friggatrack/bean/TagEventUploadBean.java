/*
 * Records the outcome of one tag event for upload: terNo, event type, success flag, error code and
 * message, plus the basic readings and location beans for that moment. The time is taken when the
 * bean is created.
 */
package com.dorrovia.friggatrack.bean;

public class TagEventUploadBean {

    private String terNo;
    private int eventType;
    private TagBasicDataBean basicDataBean;
    private boolean result;
    private int errorCode;
    private String errorMsg;
    private LocationBean locationBean;
    private long time;

    /**
     * Stores the TagBasicDataBean and LocationBean as the same references the caller passed in.
     * Because TagBasicDataBean has setters, later changes to it show up here too.
     */
    public TagEventUploadBean(String terNo,int eventType, boolean result, int errorCode, String errorMsg, TagBasicDataBean basicDataBean, LocationBean locationBean){
        this.terNo = terNo;
        this.eventType = eventType;
        this.result = result;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.basicDataBean = basicDataBean;
        this.locationBean = locationBean;
        // Defaults to the current wall-clock time in milliseconds. Use setTime to replace it when
        // the event happened earlier.
        time = System.currentTimeMillis();
    }

    public String getTerNo() {
        return terNo;
    }

    public int getEventType() {
        return eventType;
    }

    public boolean isResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public TagBasicDataBean getBasicDataBean() {
        return basicDataBean;
    }

    public LocationBean getLocationBean() {
        return locationBean;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
