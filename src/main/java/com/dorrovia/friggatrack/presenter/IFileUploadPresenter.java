package com.dorrovia.friggatrack.presenter;

import java.io.File;

public interface IFileUploadPresenter {
    /**
     * The type string tells the server what kind of file is attached to the order.
     */
    void uploadFile(String deviceId, String orderId, String type, File file);
}
