/*
 * Carries a product model's settings: model name, license value, time zone, report and read
 * intervals, a low-battery flag and a list of threshold alerts. Only the alerts list has a setter,
 * so it is the one value callers can replace after the object is built; the rest are read-only
 * here.
 */
package com.dorrovia.friggatrack.response;

import com.dorrovia.friggatrack.bean.IntervalParamVO;
import com.dorrovia.friggatrack.bean.ThresholdParamVO;

import java.util.List;

//自定义封装实体类

public class GetProductModelResponse {
    private String model;
    private int license;
    private String timeZone;
    private IntervalParamVO report;
    private IntervalParamVO read;
    private boolean isLowBat;
    private List<ThresholdParamVO> alerts;

    public String getModel() {
        return model;
    }

    public int getLicense() {
        return license;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public IntervalParamVO getReport() {
        return report;
    }

    public IntervalParamVO getRead() {
        return read;
    }

    public boolean isLowBat() {
        return isLowBat;
    }

    public List<ThresholdParamVO> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<ThresholdParamVO> alerts) {
        this.alerts = alerts;
    }

}
