/*
 * Shows one device's reports as a list fetched 20 rows at a time from the device model, and opens
 * a report's detail screen on click. refresh replaces the held rows, and loadMore appends the next
 * page to them. The `locked` flag makes refresh, loadMore and onItemClick return at once while
 * another of them is still running. Results are stored on the view's handler and then passed to
 * the view in a second posted step. Every error code is handed to the logout check.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrovia.friggatrack.bean.ReportListItemBean;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.model.IUserModel;
import com.dorrovia.friggatrack.model.UserModelImpl;
import com.dorrovia.friggatrack.pojo.DetailExtraPOJO;
import com.dorrovia.friggatrack.pojo.TagDetailExtraPOJO;
import com.dorrovia.friggatrack.presenter.IBaseListPresenter;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.dorrovia.friggatrack.view.IDeviceReportListView;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceReportListPresenterImpl implements IBaseListPresenter {
    private static final String TAG = "FFF.ReportListPresenter";
    /**
     * Set when a request or click starts and cleared when it finishes. While it is set, a new
     * refresh, loadMore or click is ignored.
     */
    private boolean locked;
    private final String deviceId;
    private INoAuthLogoutPresenter logout;
    private final IDeviceReportListView deviceReportListView;
    /**
     * Rows fetched so far, in page order. Paging and click positions both index into this list.
     */
    private final List<ReportListItemBean> mData = new ArrayList<>();
    private final IDeviceModel deviceModel;
    private final IUserModel userModel;

    public DeviceReportListPresenterImpl(IDeviceReportListView deviceReportListView, String deviceId) {
        this.deviceReportListView = deviceReportListView;
        this.deviceId = deviceId;
        this.deviceModel = new DeviceModelImpl();
        this.userModel = new UserModelImpl();
        // The view must also be a Context, or this cast throws.
        this.logout = new NoAuthLogoutImpl(deviceReportListView, (Context) deviceReportListView);
    }

    @Override
    public void refresh(String keyWord) {
        Log.i(TAG, "refresh()");
        if (locked) {
            return;
        }
        locked = true;
        getReportList(0, new IDeviceModel.OnReportListListener() {
            @Override
            public void onResult(boolean success, int errorCode, final List<ReportListItemBean> dataList) {
                deviceReportListView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mData.clear();
                        mData.addAll(dataList);
                        // Cleared on the UI thread once data is stored, so another request may
                        // start; an empty result still clears the list.
                        locked = false;
                        onShowData(mData, dataList.size());
                    }
                });
                // Runs on the model's callback thread without going through the handler, and runs
                // on success as well as failure.
                logout.checkLogout(errorCode);
            }
        });

    }

    @Override
    public void loadMore(String keyWord) {
        Log.i(TAG, "loadMore()");
        if (locked) {
            return;
        }
        locked = true;
        deviceReportListView.showProgressDialog();
        // Page index is derived from rows held, with 20 per page, rounded up: 45 rows gives page 3,
        // so a short last page is not fetched again.
        getReportList((mData.size() + 19) / 20, new IDeviceModel.OnReportListListener() {
            @Override
            public void onResult(boolean success, int errorCode, final List<ReportListItemBean> dataList) {
                deviceReportListView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mData.addAll(dataList);
                        locked = false;
                        onShowData(mData, dataList.size());
                    }
                });
                // The dialog is closed straight from the callback rather than through the handler.
                deviceReportListView.cancelProgressDialog();
                logout.checkLogout(errorCode);
            }
        });
    }

    /**
     * The page size of 20 here must match the divisor in loadMore, or the page index would skip or
     * repeat rows.
     */
    private void getReportList(int pageIndex, IDeviceModel.OnReportListListener onReportListListener) {
        deviceModel.getReportList(deviceId, pageIndex, 20, onReportListListener);
    }

    @Override
    public void onItemClick(int position) {
        ReportListItemBean report = mData.get(position);
        if (locked) {
            return;
        }
        locked = true;

        Context context = (Context) deviceReportListView;
        // Without a network the lock is released before returning, so the user can tap again.
        if (!HttpUtils.isNetworkConnected(context)) {
            ErrorMsg.showToast(context, ErrorMsg.ERR_SYS_NO_NETWORK);
            locked = false;
            return;
        }

        Intent intent = new Intent(context, DeviceDetailActivity.class);

        if (report.getDeviceType() == 1) {
            DetailExtraPOJO detailExtraPOJO = new DetailExtraPOJO();
            detailExtraPOJO.setDeviceId(deviceId);
            detailExtraPOJO.setOrderId(report.getOrderId());
            detailExtraPOJO.setLogin(userModel.isLogin());
            detailExtraPOJO.setReport(true);
            detailExtraPOJO.setReportStatus(report.getStatus());
            intent.putExtra("detail_extra", detailExtraPOJO);
        } else if (report.getDeviceType() == 2) {
            intent = new Intent(context, TagDeviceDetailActivity.class);
            TagDetailExtraPOJO tagDetailExtra = new TagDetailExtraPOJO();
            tagDetailExtra.setDeviceId(deviceId);
            tagDetailExtra.setOrderId(report.getOrderId());
            tagDetailExtra.setLogin(userModel.isLogin());
            tagDetailExtra.setReport(true);
            tagDetailExtra.setReportStatus(report.getStatus());

            intent.putExtra("detail_extra", tagDetailExtra);
        }
        context.startActivity(intent);
        locked = false;
    }

    /**
     * Posts again to the handler, so the view gets the list one handler turn after the rows were
     * stored.
     */
    private void onShowData(final List<ReportListItemBean> data, final int newSize) {
        deviceReportListView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                deviceReportListView.onShowData(data, newSize);
            }
        });
    }
}
