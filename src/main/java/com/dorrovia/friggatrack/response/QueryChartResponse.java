/*
 * Holds chart series for up to twelve sensor kinds, such as temperature, humidity, light, shock,
 * box opening, CO2 and motion, each as a ChartData. getChartData builds an ordered map of the
 * series that are present once and caches it. angle and acceleration are transient, so Java
 * serialization skips them. They can only be set through the ChartDataAngle and ChartDataAcc
 * subtypes.
 */
package com.dorrovia.friggatrack.response;

import com.dorrovia.friggatrack.response.chart.ChartData;
import com.dorrovia.friggatrack.response.chart.ChartDataAcc;
import com.dorrovia.friggatrack.response.chart.ChartDataAngle;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//自定义封装实体类

public class QueryChartResponse implements Serializable {
    @Expose
    Map<String, ChartData> chartDataMap;
    private ChartData temp;
    private ChartData subTemp;
    private ChartData humi;
    private ChartData subHumi;
    private ChartData light;
    private ChartData subLight;
    private ChartData shock;
    private ChartData openBox;
    private transient ChartData angle;
    private transient ChartData acceleration;
    private ChartData co2;
    private ChartData motion;

    /**
     * Entries go in a fixed order from temp to motion, and null ones are removed afterwards. A
     * response with only humi and co2 gives a two-entry map with humi first. The result is cached
     * in chartDataMap, so fields set after the first call do not appear.
     */
    public Map<String, ChartData> getChartData() {
        if (chartDataMap == null) {
            chartDataMap = new LinkedHashMap<>();
            chartDataMap.put("temp", temp);
            chartDataMap.put("subTemp", subTemp);
            chartDataMap.put("humi", humi);
            chartDataMap.put("subHumi", subHumi);
            chartDataMap.put("light", light);
            chartDataMap.put("subLight", subLight);
            chartDataMap.put("shock", shock);
            chartDataMap.put("openBox", openBox);
            chartDataMap.put("angle", angle);
            chartDataMap.put("acceleration", acceleration);
            chartDataMap.put("co2", co2);
            chartDataMap.put("motion",motion);

            Iterator<Map.Entry<String, ChartData>> it = chartDataMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ChartData> entry = it.next();
                if (entry.getValue() == null)
                    it.remove();
            }
        }
        return chartDataMap;
    }

    /**
     * Takes only ChartDataAngle, though the field is typed ChartData, so other ChartData kinds
     * cannot be stored as the angle series.
     */
    public void setAngle(ChartDataAngle angle) {
        this.angle = angle;
    }

    /**
     * Takes only ChartDataAcc for the same reason, keeping the acceleration slot to that subtype.
     */
    public void setAcceleration(ChartDataAcc acceleration) { this.acceleration = acceleration; }
}
