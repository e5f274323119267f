/*
 * Adds separate x and y bounds for angle charts to the inherited single range, plus the oneAxis
 * switch.
 */
package com.dorrovia.friggatrack.response.chart;

import androidx.annotation.Nullable;

//阈值-角度数据
public class ThresholdAngle extends Threshold {
    /**
     * Defaults to 1, so isOneAxis is true until setOneAxis or the parsed JSON supplies another
     * value; 0, 2 or any other number gives false.
     */
    private int oneAxis = 1;

    //x轴最大值
    @Nullable
    private Float maxX;

    //x轴最小值
    @Nullable
    private Float minX;

    //y轴最大值
    @Nullable
    private Float maxY;

    //y轴最小值
    @Nullable
    private Float minY;

    /**
     * 标识x,y轴数据复用阈值数据 对应 max和min
     */
    public boolean isOneAxis() {
        return oneAxis == 1;
    }

    public void setOneAxis(int oneAxis) {
        this.oneAxis = oneAxis;
    }

    @Nullable
    public Float getMaxX() {
        // Like the inherited bounds, each axis getter turns a missing value into Float.MAX_VALUE;
        // minX, maxY and minY follow the same rule.
        return maxX == null ? Float.MAX_VALUE : maxX;
    }

    public void setMaxX(@Nullable Float maxX) {
        this.maxX = maxX;
    }

    @Nullable
    public Float getMinX() {
        return minX == null ? Float.MAX_VALUE : minX;
    }

    public void setMinX(@Nullable Float minX) {
        this.minX = minX;
    }

    @Nullable
    public Float getMaxY() {
        return maxY == null ? Float.MAX_VALUE : maxY;
    }

    public void setMaxY(@Nullable Float maxY) {
        this.maxY = maxY;
    }

    @Nullable
    public Float getMinY() {
        return minY == null ? Float.MAX_VALUE : minY;
    }

    public void setMinY(@Nullable Float minY) {
        this.minY = minY;
    }
}
