package com.dorrovia.friggatrack.presenter;

public interface ITagSettingPresenter {
    /**
     * Counts the shipments sharing this order.
     */
    void getSameShipmentCnt(String orderId);

    void getDefaultProductModel();
}
