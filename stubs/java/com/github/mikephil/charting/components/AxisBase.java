// Stand-in for MPAndroidChart's AxisBase (not served by any registry here): an axis' range, label values and labels, grid and limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AxisBase extends ComponentBase {
    protected float spacePercent;
    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private DashPathEffect gridDashPathEffect;
    /**
     * This stub uses a fixed grey with no setter; the library defaults to Color.GRAY and offers
     * setGridColor.
     */
    private final int gridColor = Color.rgb(160, 160, 160);
    private final List<LimitLine> limitLines = new ArrayList<>();
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean customMin, customMax;
    private float axisMinimum, axisMaximum;
    private float[] entries = new float[0];
    private int decimals;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Sets the range from the data (unless fixed by the caller) and works out the label values. */
    public void calculate(float dataMin, float dataMax) {
        float space = Math.abs(dataMax - dataMin) * spacePercent;
        float min = customMin ? axisMinimum : dataMin - space;
        float max = customMax ? axisMaximum : dataMax + space;
        if (min == max) {
            max += 1f;
            if (!customMin) min -= 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
        double range = max - min, step;
        List<Float> values = new ArrayList<>();
        if (forceLabels) {
            step = range / (labelCount - 1);
            for (int i = 0; i < labelCount; i++) values.add((float) (min + i * step));
        } else {
            double raw = range / labelCount;
            if (granularityEnabled && raw < granularity) raw = granularity;
            double mag = Math.pow(10, Math.floor(Math.log10(raw)));
            // Rounds the step up to 1, 2, 5 or 10 times a power of ten; the library keeps any
            // leading digit up to 5 and jumps to 10 only above that.
            step = mag * (raw <= mag ? 1 : raw <= 2 * mag ? 2 : raw <= 5 * mag ? 5 : 10);
            for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) values.add((float) v);
        }
        entries = new float[values.size()];
        for (int i = 0; i < entries.length; i++) entries[i] = values.get(i);
        decimals = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;
    }

    public float[] getEntries() {
        return entries;
    }

    /**
     * Throws on an index outside the entries here; the library returns an empty string instead.
     */
    public String getFormattedLabel(int index) {
        float value = entries[index];
        if (valueFormatter != null) return valueFormatter.getAxisLabel(value, this);
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }
}
