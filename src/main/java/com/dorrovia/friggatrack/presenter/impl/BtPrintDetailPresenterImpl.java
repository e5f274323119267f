/*
 * Requests the print detail for a device, order and time window through the print model and passes
 * the reply to the view. getBtPrintDetail shows a progress dialog with the loading text before
 * calling the model with the shared getDetailListener. That listener posts to the view's handler.
 * There it closes the dialog and then either keeps and displays the detail or shows the message
 * for the code. The view must also be a Context, because it is cast for strings and toasts.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.model.BtPrintModelImpl;
import com.dorrovia.friggatrack.model.IBtPrintModel;
import com.dorrovia.friggatrack.presenter.IBtPrintDetailPresenter;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.response.BtPrintResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.IBtPrintView;

public class BtPrintDetailPresenterImpl implements IBtPrintDetailPresenter {
    private final IBtPrintView deviceDetailView;
    private final IBtPrintModel btPrintModel;
    private Context context;
    /**
     * Replaced only on a successful reply, so a failed request leaves the earlier detail in place.
     */
    private BtPrintResponse mDetail;
    private final IBtPrintModel.OnBtPrintDetailListener getDetailListener = new IBtPrintModel.OnBtPrintDetailListener() {
        @Override
        public void onResult(final boolean result, final int code, final BtPrintResponse detail) {
            // The model may reply off the UI thread, so the dialog and view updates are posted to
            // the view's handler.
            deviceDetailView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    deviceDetailView.cancelProgressDialog();
                    if (result) {
                        mDetail = detail;
                        deviceDetailView.initBt(detail);
                    } else {
                        Toast.makeText(context, ErrorMsg.get(context, code), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };
    private INoAuthLogoutPresenter logout;

    public BtPrintDetailPresenterImpl(IBtPrintView deviceDetailView, Context context) {
        this.deviceDetailView = deviceDetailView;
        btPrintModel = new BtPrintModelImpl();
        // The context parameter is not used, and a view that is not a Context throws
        // ClassCastException here.
        this.context = (Context) deviceDetailView;
        logout = new NoAuthLogoutImpl(deviceDetailView, this.context);
    }

    @Override
    public void getBtPrintDetail(String deviceId, String orderId, long startTime, long endTime, int timeInterval) {
        deviceDetailView.showProgressDialog();
        deviceDetailView.setProgressMsg(context.getString(R.string.bt_print_loading_info));
        // Every request reuses the same listener, so with overlapping requests each reply closes
        // the dialog, and the last one to arrive decides mDetail and the screen.
        btPrintModel.getBtPrintDetail(deviceId, orderId, startTime, endTime, timeInterval, getDetailListener);
    }
}
