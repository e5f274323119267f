/*
 * Checks a device id and asks the device model to register it, then reports the outcome to the
 * user. The view passed in must also be an Android Context, because it is cast for toasts and for
 * the logout helper. A valid request shows a progress dialog. The model's callback posts a
 * Runnable to the view's handler that closes the dialog and shows the message for the result code.
 * It then hands the code to the logout helper.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.widget.Toast;

import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.IAddDevicePresenter;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.IBaseView;

public class AddDevicePresenterImpl implements IAddDevicePresenter {
    private final IBaseView addDeviceView;
    private final IDeviceModel deviceModel;
    private INoAuthLogoutPresenter logout;

    public AddDevicePresenterImpl(IBaseView addDeviceView) {
        this.addDeviceView = addDeviceView;
        deviceModel = new DeviceModelImpl();
        logout = new NoAuthLogoutImpl(addDeviceView, (Context) addDeviceView);
    }

    @Override
    public void add(final String deviceId, final String additionalCode) {
        // Only ids of exactly 8 characters are sent, and a null deviceId throws here. For example,
        // a 7-character id shows the invalid-id toast and no request is made.
        if (deviceId.length() != 8) {
            Toast.makeText((Context) addDeviceView, ErrorMsg.get((Context) addDeviceView, ErrorMsg.ERR_SRV_INVALID_DEVICE_ID), Toast.LENGTH_SHORT).show();
        } else {
            addDeviceView.showProgressDialog();
            deviceModel.addDevice(deviceId, additionalCode, new IDeviceModel.OnAddDeviceListener() {
                @Override
                public void onResult(boolean result, final int code) {
                    addDeviceView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            addDeviceView.cancelProgressDialog();
                            Context context = (Context) addDeviceView;
                            // The toast appears for success as well as failure, since the text is
                            // looked up from the code alone.
                            Toast.makeText(context, ErrorMsg.get(context, code), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Runs on the model's callback thread, outside the posted Runnable, so it does
                    // not wait for the toast.
                    logout.checkLogout(code);
                }
            });
        }
    }
}
