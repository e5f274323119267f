package com.dorrovia.friggatrack.presenter;

import java.io.File;

public interface IFileUploadPresenter {
    /**
     * The desc string is sent to the server as the description of the file attached to the order.
     */
    void uploadFile(String deviceId, String orderId, String desc, File file);
}
