package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.bean.LbsBean;
import com.dorrovia.friggatrack.bean.MarkerBean;

import java.util.List;

/**
 * Route view; startDrawBean marks where the route drawing begins.
 */
public interface IDeviceRouteView extends IBaseView {
    void updateViews(List<LbsBean> list, MarkerBean startDrawBean);
}
