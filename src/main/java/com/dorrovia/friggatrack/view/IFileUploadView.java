package com.dorrovia.friggatrack.view;

/**
 * fileType lets the view tell which upload the result belongs to.
 */
public interface IFileUploadView extends IBaseView {
    void fileUploaded(boolean result, int fileType);
}
