/*
 * Holds a trip's print data: trip, company, device and firmware details, start and end times, and
 * optional temperature, humidity and secondary temperature readings. Each reading is a SensorData
 * with its highest and lowest values, their times and a list of time values. getSensorsData
 * gathers the readings into an ordered map once and caches it in dataMap.
 */
package com.dorrovia.friggatrack.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.Getter;

//自定义封装实体类

@Data
public class BtPrintResponse implements Serializable {
    @Expose
    Map<String, SensorData> dataMap;

    private String tripId;
    private String company;
    private String terNo;
    private String firmwareVersion;
    private Long startTime;
    private Long endTime;

    private SensorData temp;
    private SensorData humi;
    private SensorData subTemp;

    /**
     * Builds the map on the first call only, with keys in the order temp, subTemp, humi, then
     * removes entries whose value is null, so a response with only temp gives a one-entry map.
     * Fields changed after that call do not show up.
     */
    public Map<String, SensorData> getSensorsData() {
        if (dataMap == null) {
            dataMap = new LinkedHashMap<>();
            dataMap.put("temp", temp);
            dataMap.put("subTemp", subTemp);
            dataMap.put("humi", humi);

            Iterator<Map.Entry<String, SensorData>> it = dataMap.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, SensorData> entry=it.next();
                if(entry.getValue() == null)
                    it.remove();
            }
        }
        return dataMap;
    }

    @Getter
    public static class SensorData implements Serializable {
        private Float highest;
        private Long highestTime;
        private Float lowest;
        private Long lowestTime;
        private List<TimeValue> data;
    }

}
