package com.dorrovia.friggatrack.view;

/**
 * code carries the result code of the upload.
 */
public interface IFileUploadView extends IBaseView {
    void fileUploaded(boolean result, int code);
}
