/*
 * Adds per-axis settings for angle thresholds. After the base init has run, it casts the value
 * object to the angle type and passes the X, Y and Z ranges, upper values and alert flags to three
 * hooks. The Z axis takes the base range, value and alert fields.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;

import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVOAngle;

public abstract class AbstractAlertThresholdAngle extends AbstractAlertThreshold {

    AbstractAlertThresholdAngle(Context context, AlertThresholdVO thresholdVO) {
        super(context, thresholdVO);
    }

    abstract void setRange(float maxRangeX, float maxRangeY, float maxRangeZ);

    abstract void setMaxValue(float maxValueX, float maxValueY, float maxValueZ);

    abstract void setAlertChecked(boolean alertX, boolean alertY, boolean alertZ);

    @Override
    protected void init(Context context, AlertThresholdVO thresholdVO) {
        super.init(context, thresholdVO);
        // Throws ClassCastException unless the value object is an AlertThresholdVOAngle.
        AlertThresholdVOAngle thresholdVOAngle = (AlertThresholdVOAngle) thresholdVO;
        setRange(thresholdVOAngle.getMaxRangeX(), thresholdVOAngle.getMaxRangeY(), thresholdVOAngle.getMaxRange());
        setMaxValue(thresholdVOAngle.getMaxValueX(), thresholdVOAngle.getMaxValueY(), thresholdVOAngle.getMaxValue());
        setAlertChecked(thresholdVOAngle.isAlertX(), thresholdVOAngle.isAlertY(), thresholdVOAngle.isAlert());
    }
}
