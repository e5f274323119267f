/*
 * Fetches message data for an order and shows it, or a toast with the error message for the result
 * code. The progress dialog is shown before the request and closed inside the posted runnable on
 * both success and failure. The view is cast to Context for the toast, so it must also be a
 * Context.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.widget.Toast;

import com.dorrovia.friggatrack.bean.DeviceMessageBean;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.IDeviceMessagePresenter;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.IDeviceMessageView;

public class DeviceMessagePresenterImpl implements IDeviceMessagePresenter {

    private final IDeviceMessageView deviceMessageView;
    private final IDeviceModel deviceModel;

    public DeviceMessagePresenterImpl(IDeviceMessageView view) {
        deviceMessageView = view;
        deviceModel = new DeviceModelImpl();
    }

    @Override
    public void getMessageData(String orderId) {
        deviceMessageView.showProgressDialog();
        // No flag guards this call, so calls made while one is running each start their own
        // request.
        deviceModel.getMessageData(orderId, new IDeviceModel.OnMessageDataListener() {
            @Override
            public void onResult(final boolean success, final int code, final DeviceMessageBean data) {

                deviceMessageView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            deviceMessageView.updateViews(data);
                        } else {
                            // ErrorMsg maps the code to the text; the cast throws
                            // ClassCastException if the view is not a Context.
                            Toast.makeText((Context) deviceMessageView, ErrorMsg.get((Context) deviceMessageView, code), Toast.LENGTH_SHORT).show();
                        }

                        deviceMessageView.cancelProgressDialog();
                    }
                });
            }
        });
    }

}
