package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request which is query track data from server.
 */
public interface IDeviceRoutePresenter {
    /**
     * Only the time window is passed; the device comes from the implementation.
     */
    void getRouteData(long endTimeStamp, long timeRange);
}
