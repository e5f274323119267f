/*
 * Uploads one file, with a description, for a device and order through the device model. The
 * result is delivered to the view on its handler. A failure also shows a toast for the error code.
 * The progress dialog is closed in both cases.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.widget.Toast;

import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.IFileUploadPresenter;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.IFileUploadView;

import java.io.File;

public class FileUploadPresenterImpl implements IFileUploadPresenter {
    private final IFileUploadView fileUploadView;
    private final IDeviceModel deviceModel;

    public FileUploadPresenterImpl(final IFileUploadView fileUploadView) {
        this.fileUploadView = fileUploadView;
        this.deviceModel = new DeviceModelImpl();
    }

    @Override
    public void uploadFile(String deviceId, String orderId, String desc, File file) {
        deviceModel.uploadFile(deviceId, orderId, desc, file, fileUploadedListener);
    }

    /**
     * A single listener serves every upload. It reads fileUploadView only when a result arrives,
     * after the constructor has set it.
     */
    private final IDeviceModel.OnFileUploadedListener fileUploadedListener = new IDeviceModel.OnFileUploadedListener() {
        @Override
        public void onResult(final boolean success, final int code) {
            fileUploadView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        fileUploadView.fileUploaded(true, code);
                    } else {
                        fileUploadView.fileUploaded(false, code);
                        // The view must also be a Context, because it is cast here both to build
                        // the message and to show the toast.
                        Toast.makeText((Context) fileUploadView, ErrorMsg.get((Context) fileUploadView, code), Toast.LENGTH_SHORT).show();
                    }
                    fileUploadView.cancelProgressDialog();
                }
            });
        }
    };
}
