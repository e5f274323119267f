// Stand-in for MPAndroidChart's ValueFormatter (not served by any registry here): turns an axis value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    /**
     * In MPAndroidChart this method is not abstract; by default it returns
     * getFormattedValue(value).
     */
    public abstract String getAxisLabel(float value, AxisBase axis);
}
