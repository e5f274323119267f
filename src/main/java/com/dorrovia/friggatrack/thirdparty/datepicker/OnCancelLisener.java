package com.dorrovia.friggatrack.thirdparty.datepicker;

import java.util.Date;

/**
 * 取消
 * Cancel
 *
 */
public interface OnCancelLisener {
    //Cancelled with the selected date
    void onCancel(Date date);
}
