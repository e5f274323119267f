// Stand-in for MPAndroidChart's YAxis (not served by any registry here): a vertical axis, 10% headroom over the data.
package com.github.mikephil.charting.components;

/**
 * MPAndroidChart's YAxis has separate top and bottom space, 10 percent each by default; this stub
 * has only the one spacePercent.
 */
public class YAxis extends AxisBase {
    public YAxis() {
        spacePercent = 0.1f;
    }
}
