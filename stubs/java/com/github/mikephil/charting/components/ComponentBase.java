// Stand-in for MPAndroidChart's ComponentBase (not served by any registry here): what every chart part shares.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f; // dp
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * This stub has no setter, unlike the library's setTextColor.
     */
    public int getTextColor() {
        return textColor;
    }
}
