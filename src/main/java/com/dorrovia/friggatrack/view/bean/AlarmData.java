/*
 * Collects one alarm reading per sensor kind and hands them out together as a keyed map, so
 * callers can walk every kind in one loop instead of reading twelve fields. No setters are
 * declared here, so the fields are only read, through getAlarmData.
 */
package com.dorrovia.friggatrack.view.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class AlarmData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Builds a new LinkedHashMap on each call, so the key order is the put order below, not the
     * field order. A null field still appears as a key with a null value.
     */
    public Map<String, AlarmDataItem> getAlarmData() {
        Map<String, AlarmDataItem> alarmData = new LinkedHashMap<>();
        alarmData.put("temp", temp);
        alarmData.put("subTemp", subTemp);
        alarmData.put("humi", humi);
        alarmData.put("subHumi", subHumi);
        alarmData.put("light", light);
        alarmData.put("subLight", subLight);
        alarmData.put("shock", shock);
        alarmData.put("openBox", openBox);
        alarmData.put("acceleration", acceleration);
        alarmData.put("angle", angle);
        alarmData.put("motion", motion);
        alarmData.put("co2", co2);
        return alarmData;
    }

    private AlarmDataItem temp;
    private AlarmDataItem humi;
    private AlarmDataItem light;
    private AlarmDataItem subTemp;
    private AlarmDataItem subHumi;
    private AlarmDataItem subLight;
    private AlarmDataItem shock;
    private AlarmDataItem openBox;
    private AlarmDataItem acceleration;
    private AlarmDataItem co2;
    private AlarmDataItem motion;
    /**
     * angle uses the subclass so it can carry per-axis values, but the map stores it under the
     * base type AlarmDataItem.
     */
    private AlarmDataItemAngle angle;
}
