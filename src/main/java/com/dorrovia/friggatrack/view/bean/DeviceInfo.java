/*
 * Describes a device's state for display: model, voltage, remaining work time, low-battery and
 * settings flags, and whether journey start, end and start time should be shown. The flags are
 * stored as Integers and read back as booleans that are true only for 1. The start and end setters
 * turn a boolean into 1 or 0.
 */
package com.dorrovia.friggatrack.view.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and initialized to -1, and no code here changes it.
     */
    private final Integer voltage = -1;
    public Integer getVoltage() {
        return voltage;
    }
    private String model;
    public String getModel() {
        return model;
    }
    public boolean isSupportEndJourney() {
        return shouldShowEnd == 1;
    }

    public void setShouldShowEnd(boolean shouldShow) {
        this.shouldShowEnd = shouldShow ? 1 : 0;
    }

    public void setShouldShowStart(boolean shouldShow) {
        this.shouldShowStart = shouldShow ? 1 : 0;
    }
    /**
     * These start at 0, so both journey checks and the start-time check read false until set.
     */
    private Integer shouldShowEnd = 0;
    private Integer shouldShowStart = 0;
    private Integer shouldShowStartTime = 0;
    public boolean isSupportStartJourney() {
        return shouldShowStart == 1;
    }
    private Integer isLowBat = 0;

    public boolean getIsLowBat() {
        return isLowBat == 1;
    }
    public Float getWorkTimeLeft() {
        return workTimeLeft;
    }
    public boolean getSettingEnable() {
        return settingEnable == 1;
    }
    /**
     * Work time defaults to -1 and is returned as stored. settingEnable defaults to 1, so
     * getSettingEnable is true unless changed.
     */
    private Float workTimeLeft = -1F;
    private Integer settingEnable = 1;

    public boolean isShouldShowStartTime()
    {
        return shouldShowStartTime == 1;
    }

    /**
     * Unlike the other two show setters, this one takes the raw Integer. Any value other than 1
     * reads false, and null makes isShouldShowStartTime throw on unboxing.
     */
    public void setShouldShowStartTime(Integer shouldShowStartTime) {
        this.shouldShowStartTime = shouldShowStartTime;
    }
}
