/*
 * An angle sample: the inherited time and val plus x and y values.
 */
package com.dorrovia.friggatrack.response.chart;

import androidx.annotation.Nullable;

import com.dorrovia.friggatrack.response.TimeValue;

//时间-角度数据
public class TimeValueAngle extends TimeValue {
    //角度X轴值
    @Nullable
    private Float valX;

    //角度Y轴值
    @Nullable
    private Float valY;

    @Nullable
    public Float getValX() {
        // Follows TimeValue.getVal: a null value or the 3276.7 value returns Float.MAX_VALUE, and
        // getValY does the same.
        return valX == null || valX == Short.MAX_VALUE * 0.1f ? Float.MAX_VALUE : valX;
    }

    public void setValX(@Nullable Float valX) {
        this.valX = valX;
    }

    @Nullable
    public Float getValY() {
        return valY == null || valY == Short.MAX_VALUE * 0.1f ? Float.MAX_VALUE : valY;
    }

    public void setValY(@Nullable Float valY) {
        this.valY = valY;
    }

}
