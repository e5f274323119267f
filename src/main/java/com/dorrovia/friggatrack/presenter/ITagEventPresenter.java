/*
 * Requests the event list for a given device and order.
 */
package com.dorrovia.friggatrack.presenter;

public interface ITagEventPresenter {
    void getEvents(String deviceId, String orderId);
}
