/*
 * Carries the result of a device check: device type, activation, account binding and start or end
 * permission flags. Phone time accuracy is assumed true until set otherwise. The hand-written
 * getters for the two nullable timestamps give Long.MAX_VALUE - 1 in place of a missing value.
 */
package com.dorrovia.friggatrack.response;

import java.io.Serializable;

import lombok.Data;

//自定义封装实体类

@Data
public class DeviceCheckResponse implements Serializable {

    private int deviceType = 1;
    private boolean isActive;
    private String terNo;
    private Long lastReportedTime;

    private boolean existBelowAccount;
    private Long bounded;
    private boolean allowStart;
    private boolean allowEnd;
    private boolean phoneTimeIsAccurate = true; // 默认设置为true
    private boolean  frequentlyRead=false;//是否能一直读取数据


    public boolean isFrequentlyRead() {
        return frequentlyRead;
    }

    public void setFrequentlyRead(boolean frequentlyRead) {
        this.frequentlyRead = frequentlyRead;
    }

    public boolean isAllowStart() {
        return allowStart;
    }

    public boolean isAllowEnd() {
        return allowEnd;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getTerNo() {
        return terNo;
    }

    /**
     * Returns a primitive long, so a null field gives Long.MAX_VALUE - 1 instead of failing on
     * unboxing.
     */
    public long getLastReportedTime() {
        return lastReportedTime == null ? Long.MAX_VALUE -1 : lastReportedTime;
    }

    public boolean isExistBelowAccount() {
        return existBelowAccount;
    }

    /**
     * Still typed Long but never null, because a missing value also becomes Long.MAX_VALUE - 1.
     */
    public Long getBounded() {
        return bounded == null ? Long.MAX_VALUE -1 : bounded;
    }

    public boolean isPhoneTimeIsAccurate() {
        return phoneTimeIsAccurate;
    }
}
