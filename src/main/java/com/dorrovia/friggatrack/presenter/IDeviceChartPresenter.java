package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request which is query chart data from server.
 */
public interface IDeviceChartPresenter {
    /**
     * Start and end times bound the chart data requested for this imei.
     */
    void getOrderChartData(String imei, long startTime, long endTime);
}
