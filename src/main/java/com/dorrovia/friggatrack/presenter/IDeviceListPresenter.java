/*
 * Device list presenter that can also delete the device at a list position.
 */
package com.dorrovia.friggatrack.presenter;

public interface IDeviceListPresenter extends IBaseListPresenter {
    void deleteDevice(int position);
}
