/*
 * Settings-screen callbacks, each pushing one section of device configuration to the view:
 * shipment details, alert switches, SMS and mail recipients, a shared-shipment count, work times,
 * report and read intervals, and thresholds. Each section is handed over on its own call, so the
 * view can refresh one part without touching the others.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.response.ShipmentDetail;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;

import java.util.List;

public interface IDeviceSettingView extends IBaseView {
    void updateShipmentDetails(ShipmentDetail shipmentDetail);

    void updateAlertNotification(List<AlertSwitchVO> alertSwitchVOList);

    void updateNotifySms(String[] phones, String[] countryList);

    void updateNotifyMail(String[] mails);

    void updateSameShipmentCnt(int sameShipmentCnt);

    void updateWorkTime(int[] workTimes);

    /**
     * reportRange and readRange hold the interval choices, reportInterval and readInterval the
     * current values, and startDelay the start delay.
     */
    void updateInterval(int reportInterval, int[] reportRange, int readInterval, int[] readRange, int startDelay);

    void updateThreshold(List<AlertThresholdVO> alertThresholdVOList);

    /**
     * Value passed in updateAlertNotification's list. It pairs a data type with its display title
     * and whether alerts are received for it. Fields are set only in the constructor and read
     * through getters, because there are no setters.
     */
    class AlertSwitchVO {
        private String dataType;
        private String title;
        private boolean receiveAlert;

        public AlertSwitchVO(String dataType, String title, boolean receiveAlert) {
            this.dataType = dataType;
            this.title = title;
            this.receiveAlert = receiveAlert;
        }

        public String getDataType() {
            return dataType;
        }

        public String getTitle() {
            return title;
        }

        public boolean isReceiveAlert() {
            return receiveAlert;
        }
    }
}
