// Stand-in for MPAndroidChart's Highlight (not served by any registry here): the entry a touch selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;

    /**
     * The library's Highlight also carries a y value and a data set index.
     */
    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
