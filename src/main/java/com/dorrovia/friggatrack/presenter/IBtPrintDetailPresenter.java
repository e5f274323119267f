package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request which is query detail data from server.
 */
public interface IBtPrintDetailPresenter {
    /**
     * Both times bound the query window, and timeInterval sets the sampling step.
     */
    void getBtPrintDetail(String deviceId, String orderId, long startTime, long endTime, int timeInterval);
}
