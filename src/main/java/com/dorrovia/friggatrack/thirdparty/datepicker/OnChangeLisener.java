/*
 * Callback that receives the newly selected date each time the selection changes.
 */
package com.dorrovia.friggatrack.thirdparty.datepicker;

import java.util.Date;

public interface OnChangeLisener {
    //OnChanged selected date
    void onChanged(Date date);
}
