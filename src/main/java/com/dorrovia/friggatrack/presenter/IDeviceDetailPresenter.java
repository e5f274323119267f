package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request which is query detail data from server.
 */
public interface IDeviceDetailPresenter {
    void getDeviceDetail(String imei, String orderId);

    void gotoRoute(long createTime);

    void gotoMessage();

    /**
     * The report flag and status decide which chart is shown, and createTime anchors its range.
     */
    void gotoChart(boolean hasReport, int reportStatus, long createTime);

    void gotoSetting();

    void startJourney(String orderId, long createTime);

    void endJourney();

    void gotoReports();
}
