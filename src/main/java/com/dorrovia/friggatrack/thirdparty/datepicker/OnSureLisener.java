package com.dorrovia.friggatrack.thirdparty.datepicker;

import java.util.Date;

/**
 * 确定
 * Sure
 */
public interface OnSureLisener {
    //Confirmed with the selected date
    void onSure(Date date);
}
