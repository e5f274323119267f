/*
 * Backs a device detail screen: it fetches a device's detail, keeps the latest copy, and opens the
 * chart, route, report, message and setting screens for that device. It also ends and starts
 * journeys through the order and device models. Fetch and journey answers are posted to the view's
 * handler before touching the view. Each navigation method checks the network, then needs a held
 * detail with a non-empty device id, then starts an activity with ids from that detail as extras.
 * The view is cast to Context for toasts, intents and the logout presenter, so it must be one.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.model.IOrderModel;
import com.dorrovia.friggatrack.model.OrderModelImpl;
import com.dorrovia.friggatrack.presenter.IDeviceDetailPresenter;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.response.QueryDetailResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.dorrovia.friggatrack.view.IDeviceDetailView;
import com.dorrovia.friggatrack.view.activity.DeviceChartActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMessageActivity;
import com.dorrovia.friggatrack.view.activity.DeviceReportListActivity;
import com.dorrovia.friggatrack.view.activity.DeviceRouteActivity;
import com.dorrovia.friggatrack.view.activity.DeviceSettingActivity;

public class DeviceDetailPresenterImpl implements IDeviceDetailPresenter {

    private final IDeviceDetailView deviceDetailView;
    private final IDeviceModel deviceModel;
    private final IOrderModel orderModel;
    private INoAuthLogoutPresenter logout;

    /**
     * Starts as the detail given to the constructor and is replaced on each successful fetch. The
     * navigation and journey methods read their ids from it and do nothing while it is null.
     */
    private QueryDetailResponse mDetail;

    /**
     * One listener is shared by every getDeviceDetail call. On failure mDetail keeps its old value
     * and a toast shows the code's message, and the progress dialog is closed in both cases.
     */
    private final IDeviceModel.OnDeviceDetailListener getDetailListener = new IDeviceModel.OnDeviceDetailListener() {
        @Override
        public void onResult(final boolean success, final int code, final QueryDetailResponse detail) {
            deviceDetailView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        mDetail = detail;
                        deviceDetailView.updateViews(detail);
                    } else {
                        Toast.makeText((Context) deviceDetailView, ErrorMsg.get((Context) deviceDetailView, code), Toast.LENGTH_SHORT).show();
                    }
                    deviceDetailView.cancelProgressDialog();
                }
            });
        }
    };

    public DeviceDetailPresenterImpl(IDeviceDetailView view, QueryDetailResponse detail) {
        deviceDetailView = view;
        mDetail = detail;
        deviceModel = new DeviceModelImpl();
        orderModel = new OrderModelImpl();
        logout = new NoAuthLogoutImpl(view, (Context) view);
    }

    @Override
    public void getDeviceDetail(String deviceId, String orderId) {
        deviceDetailView.showProgressDialog();
        // No flag guards this call, so repeated calls each start a fetch, and each successful
        // answer replaces mDetail in the order the answers arrive.
        deviceModel.getDeviceDetail(deviceId, orderId, getDetailListener);
    }

    @Override
    public void gotoChart(boolean onlyReport, int orderStatus, long unboundedEndTime) {
        // The network check comes first, so with no connection the toast appears even when no
        // detail is held.
        if(!HttpUtils.isNetworkConnected((Context)deviceDetailView)){
            ErrorMsg.showToast((Context) deviceDetailView, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }

        if (mDetail == null || mDetail.getDeviceId().isEmpty()) {
            return;
        }
        Context context = (Context) deviceDetailView;
        Intent intent = new Intent(context, DeviceChartActivity.class);
        // Ids come from the held detail, not from parameters. The extra keys are plain strings, so
        // renaming one here needs the same rename wherever it is read.
        intent.putExtra("deviceId", mDetail.getDeviceId());
        intent.putExtra("order_id", mDetail.getOrderId());
        intent.putExtra("is_report", onlyReport);
        intent.putExtra("order_status", orderStatus);
        intent.putExtra("unbounded_time", unboundedEndTime);
        context.startActivity(intent);
    }

    @Override
    public void gotoRoute(long unboundedEndTime) {
        if(!HttpUtils.isNetworkConnected((Context)deviceDetailView)){
            ErrorMsg.showToast((Context) deviceDetailView, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }

        if (mDetail == null || mDetail.getDeviceId().isEmpty()) {
            return;
        }
        Context context = (Context) deviceDetailView;
        Intent intent = new Intent(context, DeviceRouteActivity.class);
        intent.putExtra("deviceId", mDetail.getDeviceId());
        intent.putExtra("order_id", mDetail.getOrderId());
        intent.putExtra("unbounded_time", unboundedEndTime);
        context.startActivity(intent);
    }

    @Override
    public void gotoReports() {
        if(!HttpUtils.isNetworkConnected((Context)deviceDetailView)){
            ErrorMsg.showToast((Context) deviceDetailView, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }
        if (mDetail == null || mDetail.getDeviceId().isEmpty()) {
            return;
        }
        Context context = (Context) deviceDetailView;
        // Only the device id is passed to the report list.
        Intent intent = new Intent(context, DeviceReportListActivity.class);
        intent.putExtra("deviceId", mDetail.getDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void gotoMessage() {
        if(!HttpUtils.isNetworkConnected((Context)deviceDetailView)){
            ErrorMsg.showToast((Context) deviceDetailView, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }
        if (mDetail == null || mDetail.getDeviceId().isEmpty()) {
            return;
        }
        Context context = (Context) deviceDetailView;
        // The message screen gets both the device and the order id.
        Intent intent = new Intent(context, DeviceMessageActivity.class);
        intent.putExtra("deviceId", mDetail.getDeviceId());
        intent.putExtra("order_id", mDetail.getOrderId());
        context.startActivity(intent);
    }

    @Override
    public void endJourney() {
        // Needs only a held detail, not a non-empty device id; the detail's order id is sent.
        if (mDetail == null) {
            return;
        }
        deviceDetailView.showProgressDialog();
        orderModel.endJourney(mDetail.getOrderId(), new IOrderModel.OnEndJourneyListener() {
            @Override
            public void onResult(final boolean success, final int code, final boolean needEndjourney) {
                deviceDetailView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed first; a toast for the code is shown on both
                        // success and failure, and the logout check runs only on failure.
                        deviceDetailView.cancelProgressDialog();
                        if (success) {
                            deviceDetailView.showEndJourney(needEndjourney);
                        } else {
                            logout.checkLogout(code);
                        }
                        ErrorMsg.showToast((Context) deviceDetailView, code);
                    }
                });
            }
        });
    }

    @Override
    public void startJourney(String serialNo, long expBTime) {
        // A held detail is required, but the request uses the serialNo and expBTime parameters
        // rather than the detail's ids.
        if (mDetail == null) {
            return;
        }
        deviceDetailView.showProgressDialog();
        deviceModel.startJourney(serialNo, expBTime, new IDeviceModel.OnStartJourneyListener() {
            @Override
            public void onResult(final boolean success, final int code) {
                deviceDetailView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        deviceDetailView.cancelProgressDialog();
                        if (success) {
                            // On success the view is told with false; on failure it is not called.
                            deviceDetailView.showStartJourney(false);
                        } else {
                            logout.checkLogout(code);
                        }
                        ErrorMsg.showToast((Context) deviceDetailView, code);
                    }
                });
            }
        });
    }

    @Override
    public void gotoSetting() {
        if(!HttpUtils.isNetworkConnected((Context)deviceDetailView)){
            ErrorMsg.showToast((Context) deviceDetailView, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }
        if (mDetail == null || mDetail.getDeviceId().isEmpty()) {
            return;
        }
        Context context = (Context) deviceDetailView;
        Intent intent = new Intent(context, DeviceSettingActivity.class);
        // The whole held detail goes as a single extra instead of separate ids.
        intent.putExtra("device_detail", mDetail);
        context.startActivity(intent);
    }

}
