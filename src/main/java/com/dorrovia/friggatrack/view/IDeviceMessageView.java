/*
 * Delivers a DeviceMessageBean to a view so that it can display it.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.bean.DeviceMessageBean;

public interface IDeviceMessageView extends IBaseView {
    void updateViews(DeviceMessageBean bean);
}
