// Stand-in for AMap 3D map SDK's MapView (the served SDK draws through native libraries that do not load on the JVM): a plain view holding an AMap; the map itself is not drawn.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();
    private boolean laidOut = false;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Does nothing, unlike the real MapView, whose onCreate must be called before the map shows;
     * this map works without it.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The map counts as loaded once the view has been laid out for the first time. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.onLoaded();
                }
            });
        }
    }

    /** Dispatches a click on one of the map's markers, as a tap on it would; returns the listener's answer. */
    public boolean performMarkerClick(Marker marker) {
        return map.onMarkerClick(marker);
    }
}
