/*
 * Queries private, report and public tag details, lists an order's files, and opens the message,
 * setting and report pages.
 */
package com.dorrovia.friggatrack.presenter;

public interface ITagDeviceDetailPresenter {
    void queryTagDetail(String keyword);

    void queryTagReportDetail(String deviceId, String orderId);

    void queryPublicTagDetail(String keyword);

    void gotoMessage();

    void getFileList(String deviceId, String orderId);

    boolean gotoSetting();

    void gotoReports();
}
