package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request which is query message data from server.
 */
public interface IDeviceMessagePresenter {
    /**
     * Messages are requested per order, not per device.
     */
    void getMessageData(String orderId);
}
