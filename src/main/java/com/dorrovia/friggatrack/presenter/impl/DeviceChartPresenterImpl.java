/*
 * Loads chart data for an order over a time window that ends at endTime and spans duration, then
 * shows it or an error toast. A loading flag rejects a call made while a request is running. The
 * model's answer goes to getOrderChartDataResult, which posts the view update or the toast to the
 * view's handler. The view is cast to Context for the toast, so it must also be a Context.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.widget.Toast;

import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.IDeviceChartPresenter;
import com.dorrovia.friggatrack.response.QueryChartResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.IDeviceChartView;

public class DeviceChartPresenterImpl implements IDeviceChartPresenter {

    private final IDeviceChartView chartView;
    private final IDeviceModel deviceModel;

    /**
     * True from the start of getOrderChartData until the model answers; calls made in between
     * return without a request.
     */
    private boolean loading;

    public DeviceChartPresenterImpl(IDeviceChartView view) {
        chartView = view;
        deviceModel = new DeviceModelImpl();
    }

    @Override
    public void getOrderChartData(String orderId, long endTime, long duration) {
        if (loading) {
            return;
        }
        loading = true;

        chartView.showProgressDialog();

        // this marker value means the query has no end, so it runs up to now
        final long endTime0 = (endTime == Constant.INVALID_LONG) ? System.currentTimeMillis() : endTime;

        // The window runs from end minus duration to end. For example, an end of 10,000,000 with a
        // duration of 3,600,000 asks for 6,400,000 to 10,000,000.
        deviceModel.getOrderChartData(orderId, endTime0 - duration, endTime0,
                new IDeviceModel.OnChartDataListener() {
                    @Override
                    public void onResult(boolean success, final int code, final QueryChartResponse data) {

                        // Cancelled on the callback's own thread, unlike the view update and
                        // toast, which are posted.
                        chartView.cancelProgressDialog();

                        getOrderChartDataResult(success, code, data);

                        // Cleared right after posting, so a new request can start before the
                        // posted update has run.
                        loading = false;
                    }
                });
    }

    private void getOrderChartDataResult(boolean success, final int code, final QueryChartResponse data) {
        if (success) {
            chartView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    chartView.updateViews(data);
                }
            });
        } else {
            chartView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // ErrorMsg turns the result code into the toast text; the cast throws
                    // ClassCastException if the view is not a Context.
                    Toast.makeText((Context) chartView, ErrorMsg.get((Context) chartView, code), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
