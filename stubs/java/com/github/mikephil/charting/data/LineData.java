// Stand-in for MPAndroidChart's LineData (not served by any registry here): the data sets of one line chart and their extremes.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData() {
        dataSets = new ArrayList<>();
    }

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public void addDataSet(ILineDataSet set) {
        dataSets.add(set);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) count += set.getEntryCount();
        return count;
    }

    /** {xMin, xMax, yMin, yMax} over all entries. */
    public float[] getBounds() {
        // MPAndroidChart's LineData has no getBounds; it keeps its extremes up to date as sets are
        // added and serves them from getXMin, getYMax and the like. Here they are recomputed on
        // every call, so with no entries the result stays {MAX_VALUE, -MAX_VALUE, MAX_VALUE,
        // -MAX_VALUE}.
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        return b;
    }
}
