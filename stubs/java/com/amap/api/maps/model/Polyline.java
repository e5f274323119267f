// Stand-in for AMap 3D map SDK's Polyline (the served SDK draws through native libraries): a polyline kept on the stand-in AMap until removed.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> owner;
    private final PolylineOptions options;
    private boolean visible = true;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
