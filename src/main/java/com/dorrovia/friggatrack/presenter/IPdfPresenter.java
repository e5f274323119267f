/*
 * Requests PDF download links for a device or a tag, either by order id or by a start-to-end time
 * range.
 */
package com.dorrovia.friggatrack.presenter;

public interface IPdfPresenter {
    void getPdfDownloadLinkByTime(String deviceId, long startTime, long endTime);

    void getPdfDownloadLink(String orderId);

    void getTagPdfDownloadLinkByTime(String terNo, long startTime, long endTime);

    void getTagPdfDownloadLink(String orderId);
}
