package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request which is query chart data from server.
 */
public interface IDeviceChartPresenter {
    /**
     * The chart data requested for this order covers a window duration long that ends at endTime.
     */
    void getOrderChartData(String orderId, long endTime, long duration);
}
