package com.dorrovia.friggatrack.utils;

import com.amap.api.maps.AMap;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Draws a map's overlays only once the map reports it has loaded: at once when it has, else from a timer that
 * checks every 50 ms, after a first 50 ms, and draws once, on the timer's thread. It is the MapWrapper's
 * map-loaded callback; stop() drops a pending draw.
 */
public class MapLoadedDrawer implements AMap.OnMapLoadedListener {
    private boolean isMapLoaded;
    private Timer timer;
    private TimerTask task;

    @Override
    public void onMapLoaded() {
        isMapLoaded = true;
    }

    public void draw(final Runnable render) {
        if (isMapLoaded) {
            render.run();
            return;
        }
        // A cancelled Timer cannot schedule again, so each wait gets a new one.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (isMapLoaded) {
                    render.run();
                    stop();
                }
            }
        };
        timer.schedule(task, 50, 50);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            if (task != null)
                task.cancel();
        }
        timer = null;
        task = null;
    }
}
