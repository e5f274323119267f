/*
 * Pushes a chart query response to a view so that it can refresh its widgets from it.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.response.QueryChartResponse;

public interface IDeviceChartView extends IBaseView {
    void updateViews(QueryChartResponse resp);
}
