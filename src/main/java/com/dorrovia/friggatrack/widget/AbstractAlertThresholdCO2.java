/*
 * Extends the base init for CO2 thresholds. After the common setup it casts the value object to
 * the CO2 type, then passes its initial mode and after that its mode range to subclass hooks.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;

import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVOCO2;

public abstract class AbstractAlertThresholdCO2 extends AbstractAlertThreshold {

    AbstractAlertThresholdCO2(Context context, AlertThresholdVO thresholdVO) {
        super(context, thresholdVO);
    }

     abstract void setMode(int mode);

     abstract void setModeRange(int[] modeRange);

    @Override
    protected void init(Context context, AlertThresholdVO thresholdVO) {
        super.init(context, thresholdVO);
        AlertThresholdVOCO2 thresholdVOCO2 = (AlertThresholdVOCO2) thresholdVO;
        setMode(thresholdVOCO2.getModeInitValue());
        setModeRange(thresholdVOCO2.getModeRange());
    }
}
