/*
 * Lets a device detail screen refresh itself from a detail query response and show or hide its
 * start-journey and end-journey controls separately.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.response.QueryDetailResponse;

public interface IDeviceDetailView extends IBaseView {
    void updateViews(QueryDetailResponse resp);

    void showStartJourney(boolean show);

    void showEndJourney(boolean show);
}
