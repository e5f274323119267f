/*
 * Loads a tag device's details and file list from the device model and opens related screens for
 * that device. The three query methods share one detail listener, which on success stores the
 * response in mDetail and updates the view. gotoReports and gotoMessage read mDetail to build
 * their intents, so they do nothing until a detail exists, whether passed to the constructor or
 * loaded by a query. Listener results are posted to the view's handler before they touch views or
 * fields.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.model.IOrderModel;
import com.dorrovia.friggatrack.model.OrderModelImpl;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.presenter.ITagDeviceDetailPresenter;
import com.dorrovia.friggatrack.response.FileListResponse;
import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.dorrovia.friggatrack.view.ITagDeviceDetailView;
import com.dorrovia.friggatrack.view.activity.DeviceReportListActivity;
import com.dorrovia.friggatrack.view.activity.TagEventActivity;

/**
 * Package:com.dorrovia.friggatrack.presenter.impl
 */
public class TagDeviceDetailPresenterImpl implements ITagDeviceDetailPresenter {

    private final ITagDeviceDetailView deviceDetailView;
    /**
     * The latest successful detail. It starts as the constructor argument, which may be null, and
     * is replaced by each successful query.
     */
    private QueryTagDetailResponse mDetail;
    /**
     * Written by the file-list listener and passed to the view; nothing else in this presenter
     * reads it.
     */
    private FileListResponse mFileList;
    private final IDeviceModel deviceModel;
    private final IOrderModel orderModel;

    private INoAuthLogoutPresenter logout;

    public TagDeviceDetailPresenterImpl(final ITagDeviceDetailView deviceDetailView,
                                     QueryTagDetailResponse detail) {
        this.deviceDetailView = deviceDetailView;
        this.mDetail = detail;
        deviceModel = new DeviceModelImpl();
        orderModel = new OrderModelImpl();

        // The view must also be an Android Context. This cast, and the ones in the navigation
        // methods and listeners, rely on it.
        logout = new NoAuthLogoutImpl(deviceDetailView, (Context)deviceDetailView);
    }

    @Override
    public void queryPublicTagDetail(String code) {
        deviceDetailView.showProgressDialog();
        deviceModel.queryPublicTagDetail(code, getDetailListener);
    }

    @Override
    public void queryTagDetail(String deviceId) {
        deviceDetailView.showProgressDialog();
        deviceModel.queryTagDetail(deviceId, getDetailListener);
    }

    @Override
    public void queryTagReportDetail(String deviceId, String reportId) {
        deviceDetailView.showProgressDialog();
        deviceModel.queryTagReportDetail(deviceId, reportId, getDetailListener);
    }

    /**
     * Unlike the detail queries, this shows no progress dialog, and the file-list listener doesn't
     * cancel one.
     */
    @Override
    public void getFileList(String deviceId, String orderId) {
        deviceModel.getFileList(deviceId, orderId, getFileListListener);
    }

    /**
     * The network is checked before the detail, so with no network the toast appears even when no
     * detail is loaded. With no detail or an empty device id the method returns without any
     * message.
     */
    @Override
    public void gotoReports() {
        if (!HttpUtils.isNetworkConnected((Context)deviceDetailView)) {
            ErrorMsg.showToast((Context)deviceDetailView, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }

        if (mDetail == null || mDetail.getDeviceId().isEmpty()) {
            return;
        }

        Context context = (Context)deviceDetailView;
        Intent intent = new Intent(context, DeviceReportListActivity.class);
        intent.putExtra("deviceId", mDetail.getDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void gotoMessage() {
        if (!HttpUtils.isNetworkConnected((Context)deviceDetailView)) {
            ErrorMsg.showToast((Context)deviceDetailView, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }
        if (mDetail == null || mDetail.getDeviceId().isEmpty()) {
            return;
        }

        Context context = (Context)deviceDetailView;
        Intent intent = new Intent(context, TagEventActivity.class);
        // TagEventActivity gets both the device id and the order id from the cached detail, under
        // the extra keys "deviceId" and "order_id".
        intent.putExtra("deviceId", mDetail.getDeviceId());
        intent.putExtra("order_id", mDetail.getOrderId());
        context.startActivity(intent);
    }

    /**
     * Only reports whether the network is up, showing the no-network toast when it isn't. The
     * caller decides what to open when it gets true.
     */
    @Override
    public boolean gotoSetting() {
        if (!HttpUtils.isNetworkConnected((Context)deviceDetailView)) {
            ErrorMsg.showToast((Context)deviceDetailView, ErrorMsg.ERR_SYS_NO_NETWORK);
            return false;
        }
        return true;
    }

    /**
     * Shared by queryPublicTagDetail, queryTagDetail and queryTagReportDetail, so the last
     * successful result of any of them sets mDetail. The progress dialog is cancelled on both
     * outcomes.
     */
    private final IDeviceModel.OnTagDeviceDetailListener getDetailListener = new IDeviceModel.OnTagDeviceDetailListener() {
        @Override
        public void onResult(final boolean success, final int errorCode, final QueryTagDetailResponse data) {
            deviceDetailView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        mDetail = data;
                        deviceDetailView.updateViews(data);
                    } else {
                        Toast.makeText((Context)deviceDetailView, ErrorMsg.get((Context)deviceDetailView, errorCode), Toast.LENGTH_SHORT).show();
                    }
                    deviceDetailView.cancelProgressDialog();
                }
            });
        }
    };

    private final IDeviceModel.OnFileListListener getFileListListener = new IDeviceModel.OnFileListListener() {
        @Override
        public void onLoadComplete(final boolean success, final int errorCode, final FileListResponse data) {
            deviceDetailView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        mFileList = data;
                        deviceDetailView.updateFileList(mFileList);
                    } else {
                        Toast.makeText((Context)deviceDetailView, ErrorMsg.get((Context)deviceDetailView, errorCode), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };
}
