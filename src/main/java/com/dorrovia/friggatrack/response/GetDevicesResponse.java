package com.dorrovia.friggatrack.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//自定义封装实体类

public class GetDevicesResponse {
    private int total = 0;
    private int unReadMsgCnt = 0;
    private List<DeviceItem> data = null;

    public int getTotal() {
        return total;
    }

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public List<DeviceItem> getData() {
        return data;
    }

    public static class DeviceItem {
        private String orderId;
        private Integer status;
        private Integer realStatus;
        /**
         * Gson fills deviceId from the JSON field "terNo".
         */
        @SerializedName("terNo")
        private String deviceId;
        private Long started;
        private Long lastReportedTime;
        private Float lastReportedTemp;
        private String personal;
        private int deviceType = 1;

        public String getOrderId() {
            return orderId;
        }

        public Integer getStatus() {
            // The result comes from realStatus, not status; a missing realStatus gives 1024.
            if (realStatus == null)
                return 1024;
            return realStatus;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public long getStarted() {
            return started == null ? Long.MAX_VALUE -1 : started;
        }

        public long getLastReportedTime() {
            return lastReportedTime == null ? Long.MAX_VALUE -1 : lastReportedTime;
        }

        public Float getLastReportedTemp() {
            // A missing temperature becomes Float.MAX_VALUE, so it sorts after every real reading
            // in ascending order.
            return lastReportedTemp == null ? Float.MAX_VALUE : lastReportedTemp;
        }

        public String getPersonal() {
            return personal;
        }

        public int getDeviceType() {
            return deviceType;
        }
    }
}
