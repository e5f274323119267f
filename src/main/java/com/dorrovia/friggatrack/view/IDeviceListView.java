package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.response.GetDevicesResponse;

import java.util.List;

public interface IDeviceListView extends IBaseView {
    /**
     * data is the whole list loaded so far, newSize the size of the page just loaded, and unReadMsgCnt the unread message count.
     */
    void onDeviceListResult(List<GetDevicesResponse.DeviceItem> data, int newSize, int unReadMsgCnt);

    void onDataChange(List<GetDevicesResponse.DeviceItem> data);
}
