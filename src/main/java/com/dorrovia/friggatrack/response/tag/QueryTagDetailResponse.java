/*
 * Holds the detail of one tracked tag as a serializable response object whose fields Gson fills
 * from JSON, with the key terNo mapped onto deviceId. Most fields have only getters, so they are
 * set by reflection during deserialization. The shipment detail, interval, alerts and notification
 * also have setters, so callers can replace them afterward. Nested static classes model the
 * summary with its temperature extremes, a set of display flags, and file metadata. Some getters
 * reshape data instead of returning the field: alarm data is unwrapped to its map, and summary
 * extremes are exposed as a keyed map.
 */
package com.dorrovia.friggatrack.response.tag;

import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.response.ShipmentDetail;
import com.dorrovia.friggatrack.response.TimeValue;
import com.dorrovia.friggatrack.response.chart.ChartData;
import com.dorrovia.friggatrack.view.bean.AlarmData;
import com.dorrovia.friggatrack.view.bean.AlarmDataItem;
import com.dorrovia.friggatrack.view.bean.Alert;
import com.dorrovia.friggatrack.view.bean.DeviceInfo;
import com.dorrovia.friggatrack.view.bean.Interval;
import com.dorrovia.friggatrack.view.bean.Notification;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryTagDetailResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    private String orderId;
    /**
     * Set to 1024 by its initializer and exposed only through getStatus; there is no setter.
     */
    private final Integer status=1024;
    /**
     * Gson reads and writes this field under the JSON name terNo, not deviceId.
     */
    @SerializedName(value = "terNo")
    private String deviceId;
    private DeviceInfo deviceInfo;
    private ShipmentDetail shipmentDetail;
    private Interval interval;//区间内
    private List<Alert> alerts;//警告区间
    private Summary summary;
    private AlarmData alarmData;
    private Notification notification;//通告

    private PubLicLimit publicLimit;
    private ChartData datas;

    public String getOrderId() {
        return orderId;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the inner map rather than the wrapper, or null when no alarm data was present, so
     * callers must check for null before iterating.
     */
    public Map<String,AlarmDataItem> getAlarmData() {
        if(alarmData!=null)
            return alarmData.getAlarmData();
        return null;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public ShipmentDetail getShipmentDetail() {
        return shipmentDetail;
    }

    public void setShipmentDetail(ShipmentDetail shipmentDetail) {
        this.shipmentDetail = shipmentDetail;
    }

    public Interval getInterval() {
        return interval;
    }

    public void setInterval(Interval interval) {
        this.interval = interval;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    public Summary getSummary() {
        return summary;
    }


    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public PubLicLimit getPublicLimit() {
        return publicLimit;
    }

    public ChartData getDatas() {
        return datas;
    }

    /**
     * Aggregate counts and temperature extremes; bounded and unbounded are boxed so a missing
     * value can be told apart from zero.
     */
    public static class Summary implements Serializable{
        private static final long serialVersionUID = 1L;
        private int dataCount;
        private int totalLimit;
        private Long bounded;
        private Long unbounded;
        private Extreme temp;

        /**
         * Builds a fresh LinkedHashMap on each call with the single key temp, so the map always
         * has one entry, but that entry's value is null if temp was never set.
         */
        public Map<String,Extreme> getExtremeData() {
            Map<String,Extreme> map= new LinkedHashMap<>();
            map.put("temp",temp);
            return map;
        }

        public int getDataCount() {
            return dataCount;
        }

        public int getTotalLimit() {
            return totalLimit;
        }

        public Long getBounded() {
            // A missing value comes back as Constant.INVALID_LONG instead of null, so this getter
            // never yields null; getUnbounded follows the same rule.
            return bounded==null?Constant.INVALID_LONG:bounded;
        }

        public Long getUnbounded() {
            return unbounded==null?Constant.INVALID_LONG:unbounded;
        }

        /**
         * Highest and lowest readings with their times, plus alarm counts, for one measured
         * quantity.
         */
        public static class Extreme implements Serializable{
            private static final long serialVersionUID = 1L;
            private TimeValue highest;
            private TimeValue lowest;

            private AlarmDataItem.AlarmCount alarmCount;

            public TimeValue getHighest() {
                return highest;
            }

            public TimeValue getLowest() {
                return lowest;
            }

            public AlarmDataItem.AlarmCount getAlarmCount() {
                return alarmCount;
            }
        }
    }

    /**
     * Visibility flags for sections of the detail view; any flag absent from the input stays
     * false, so hidden is the default.
     */
    public static class PubLicLimit implements Serializable{
        private boolean showExportPdf;
        private boolean showMsg;
        private boolean showRoute;
        private boolean showSummary;
        private boolean showShipment;
        private boolean showNotification;
        private boolean showThreshold;
        private boolean showInterVal;
        private boolean showChart;

        public boolean isShowExportPdf() {
            return showExportPdf;
        }

        public boolean isShowMsg() {
            return showMsg;
        }

        public boolean isShowRoute() {
            return showRoute;
        }

        public boolean isShowSummary() {
            return showSummary;
        }

        public boolean isShowShipment() {
            return showShipment;
        }

        public boolean isShowNotification() {
            return showNotification;
        }

        public boolean isShowThreshold() {
            return showThreshold;
        }

        public boolean isShowInterVal() {
            return showInterVal;
        }

        public boolean isShowChart() {
            return showChart;
        }
    }

    /**
     * Metadata for an uploaded file; no field of the outer class refers to this type.
     */
    public static class FileInfo implements Serializable{
        private String url;
        private String fileName;
        private String uploader;
        private String desc;
        private Long time;

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }

        public String getUploader() {
            return uploader;
        }

        public String getDesc() {
            return desc;
        }

        public Long getTime() {
            return time;
        }
    }
}
