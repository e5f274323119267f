/*
 * An acceleration sample: the inherited time and val, plus one value for each of the x, y and z
 * axes.
 */
package com.dorrovia.friggatrack.response.chart;

import androidx.annotation.Nullable;

import com.dorrovia.friggatrack.response.TimeValue;

//时间-加速度数据
public class TimeValueAcc extends TimeValue {
    //加速度X轴值
    @Nullable
    private Float valX;

    //加速度Y轴值
    @Nullable
    private Float valY;

    //加速度Z轴值
    @Nullable
    private Float valZ;

    @Nullable
    public Float getValX() {
        // Applies the same rule as TimeValue.getVal: null, or exactly Short.MAX_VALUE * 0.1f
        // (about 3276.7), becomes Float.MAX_VALUE, while a value such as -0.98 passes through. The
        // setters store the raw value, so passing null to them reads back as Float.MAX_VALUE.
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

    @Nullable
    public Float getValZ() {
        return valZ == null || valZ == Short.MAX_VALUE * 0.1f ? Float.MAX_VALUE : valZ;
    }

    public void setValZ(@Nullable Float valZ) {
        this.valZ = valZ;
    }
}
