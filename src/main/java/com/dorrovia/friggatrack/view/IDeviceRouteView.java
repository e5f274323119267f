package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.bean.LbsBean;
import com.dorrovia.friggatrack.bean.MarkerBean;

import java.util.List;

/**
 * Route view; latestMarker marks the most recent location, or is null when there is none.
 */
public interface IDeviceRouteView extends IBaseView {
    void updateViews(List<LbsBean> list, MarkerBean latestMarker);
}
