/*
 * Delivers report list items and their total count to a view for display.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.bean.ReportListItemBean;

import java.util.List;

public interface IDeviceReportListView extends IBaseView {
    void onShowData(List<ReportListItemBean> data, int total);
}
