// Stand-in for AMap 3D map SDK's CameraUpdate (the served SDK draws through native libraries): the bounds and padding a camera move asks for.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    private final LatLngBounds bounds;
    private final int[] padding;

    CameraUpdate(LatLngBounds bounds, int... padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    /** Left, right, top and bottom padding in pixels. */
    public int[] getPadding() {
        return padding;
    }
}
