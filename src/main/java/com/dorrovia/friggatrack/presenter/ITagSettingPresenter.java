package com.dorrovia.friggatrack.presenter;

public interface ITagSettingPresenter {
    /**
     * Counts the tags already started under this shipmentId.
     */
    void getSameShipmentCnt(String shipmentId);

    void getDefaultProductModel();
}
