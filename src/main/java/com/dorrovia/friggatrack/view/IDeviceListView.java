package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.response.GetDevicesResponse;

import java.util.List;

public interface IDeviceListView extends IBaseView {
    /**
     * Besides the page of data and the total, nextPage tells the view which page to ask for next.
     */
    void onDeviceListResult(List<GetDevicesResponse.DeviceItem> data, int nextPage, int total);

    void onDataChange(List<GetDevicesResponse.DeviceItem> data);
}
