// Stand-in for AMap 3D map SDK's AMap (the served SDK draws through native libraries): keeps the overlays, camera and listeners the app sets; nothing is drawn.
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate cameraUpdate;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMarkerClickListener onMarkerClickListener;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    AMap() {
    }

    public void accelerateNetworkInChinese(boolean accelerate) {
    }

    public void setWorldVectorMapStyle(String style) {
    }

    /**
     * Ignored here; the real AMap switches the language of its map labels.
     */
    public void setMapLanguage(String language) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The markers now on the map. */
    public List<Marker> getMapScreenMarkers() {
        // Gives every marker added, as the live list, whatever the camera shows; the real AMap
        // gives only the markers within the visible screen.
        return markers;
    }

    /** The polylines now on the map (stand-in only, for checks). */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** The last camera move (stand-in only, for checks). */
    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    void onLoaded() {
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    boolean onMarkerClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }
}
