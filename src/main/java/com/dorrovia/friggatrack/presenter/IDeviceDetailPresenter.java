package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request which is query detail data from server.
 */
public interface IDeviceDetailPresenter {
    void getDeviceDetail(String deviceId, String orderId);

    void gotoRoute(long unboundedEndTime);

    void gotoMessage();

    /**
     * The onlyReport flag and orderStatus decide which chart is shown, and unboundedEndTime anchors its range.
     */
    void gotoChart(boolean onlyReport, int orderStatus, long unboundedEndTime);

    void gotoSetting();

    void startJourney(String serialNo, long expBTime);

    void endJourney();

    void gotoReports();
}
