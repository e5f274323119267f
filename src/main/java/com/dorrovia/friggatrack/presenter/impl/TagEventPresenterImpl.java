/*
 * Fetches the event list for one tag device and order and passes it to the view, with a progress
 * dialog shown while it loads. The model's result is posted to the view's handler. There it either
 * updates the view or shows a toast for the error code, and cancels the dialog in both cases.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.widget.Toast;

import com.dorrovia.friggatrack.bean.TagEventBean;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.ITagEventPresenter;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.ITagEventView;

/**
 * Package:com.dorrovia.friggatrack.presenter.impl
 */
public class TagEventPresenterImpl implements ITagEventPresenter {

    private final IDeviceModel deviceModel;
    private final ITagEventView eventView;

    /**
     * The view must also be an Android Context, because the error toast casts it to one.
     */
    public TagEventPresenterImpl(ITagEventView v) {
        this.eventView = v;
        this.deviceModel = new DeviceModelImpl();
    }

    @Override
    public void getEvents(String deviceId, String orderId) {
        eventView.showProgressDialog();
        deviceModel.getTagEvents(deviceId, orderId, new IDeviceModel.OnTagEventsListener() {
            @Override
            public void onResult(final boolean success, final int errorCode, final TagEventBean data) {
                eventView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            eventView.updateViews(data);
                        } else {
                            Toast.makeText((Context)eventView, ErrorMsg.get((Context)eventView, errorCode), Toast.LENGTH_SHORT).show();
                        }
                        eventView.cancelProgressDialog();
                    }
                });
            }
        });
    }
}
