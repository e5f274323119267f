package com.dorrovia.friggatrack.presenter;

import com.dorrovia.friggatrack.bean.DeviceDetailBean;

/**
 * This interface is used to manage the requests in the setting page.
 */
public interface IDeviceSettingPrestener {
    void getParams(String deviceId);

    /**
     * Validates the bean before setParams is called.
     */
    boolean checkParams(DeviceDetailBean bean);

    /**
     * The result is reported to the listener, not returned.
     */
    void setParams(DeviceDetailBean bean, boolean showProgressDialog, OnSetParamsListener listener);

    interface OnSetParamsListener {
        void onResult(boolean success, int code);
    }
}
