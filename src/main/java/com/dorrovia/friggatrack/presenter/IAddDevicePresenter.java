package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request of adding a device.
 */
public interface IAddDevicePresenter {
    /**
     * The device id is expected to be exactly 8 characters.
     */
    void add(final String deviceId, final String additionalCode);
}
