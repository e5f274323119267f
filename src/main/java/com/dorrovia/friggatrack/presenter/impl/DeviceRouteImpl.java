/*
 * Loads one shipment order's route for a time window ending at a given moment. The route points
 * and marker are then shown on the view. A progress dialog opens before the request and is closed
 * on the view's handler when the result arrives. On failure a toast shows the message for the
 * error code.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.widget.Toast;

import com.dorrovia.friggatrack.bean.LbsBean;
import com.dorrovia.friggatrack.bean.MarkerBean;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.IDeviceRoutePresenter;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.IDeviceRouteView;

import java.util.List;

public class DeviceRouteImpl implements IDeviceRoutePresenter {
    private final IDeviceRouteView deviceRouteView;
    private final IDeviceModel deviceModel;
    private final String orderId;

    public DeviceRouteImpl(IDeviceRouteView deviceRouteView, String orderId) {
        this.deviceRouteView = deviceRouteView;
        this.orderId = orderId;
        this.deviceModel = new DeviceModelImpl();
    }

    @Override
    public void getRouteData(long endTimeStamp, long timeRange) {
        deviceRouteView.showProgressDialog();
        long endTime = endTimeStamp;
        // Long.MAX_VALUE - 1 stands for "up to now"
        if (endTime == Long.MAX_VALUE - 1) {
            endTime = System.currentTimeMillis();
        }
        long startTime = endTime - timeRange;
        deviceModel.getRouteData(orderId, startTime, endTime, new IDeviceModel.OnRouteDataListener() {
            @Override
            public void onResult(final boolean success, final int errorCode, final List<LbsBean> lbsDataList, final MarkerBean markerBean) {
                // The dialog is closed and views updated through the handler, as is the error toast.
                deviceRouteView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        deviceRouteView.cancelProgressDialog();
                        if (success) {
                            deviceRouteView.updateViews(lbsDataList, markerBean);
                        }
                    }
                });
                // A failure posts a second runnable after the one that closes the dialog, so the
                // toast appears once the dialog is gone.
                if (!success) {
                    // 提示错误信息
                    deviceRouteView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The view must also be a Context for the cast to work.
                            Context context = (Context) deviceRouteView;
                            Toast.makeText(context, ErrorMsg.get(context, errorCode), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }
}
