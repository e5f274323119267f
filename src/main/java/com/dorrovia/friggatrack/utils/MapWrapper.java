/*
 * Wraps an AMap MapView to draw a tracked route from a list of LbsBean points. drawPolyline turns
 * the list into colored segments, drawPoints and the drawLastPoint methods add markers, and
 * setBounds fits the camera to all points. Callers load points with setLbsList before drawing.
 * Every marker stores a Bundle holding a MarkerBean under KEY_MARKER, which the shared click
 * listener reads to open a MarkerInfoBox. Drawn polylines and route markers are kept in lists so
 * the next draw can remove them, while one extra marker is tracked in mMarker.
 */
package com.dorrovia.friggatrack.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dorrovia.friggatrack.bean.LbsBean;
import com.dorrovia.friggatrack.bean.MarkerBean;
import com.dorrovia.friggatrack.widget.MarkerInfoBox;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapWrapper {
    private MapView mMapView;
    /**
     * Route points in drawing order; drawPolyline, setBounds and the point-drawing methods all
     * read this list.
     */
    private final List<LbsBean> lbsList = new ArrayList<>();
    /**
     * Polylines added by drawPolyline; they are removed from the map and the list is cleared at
     * the start of the next drawPolyline call.
     */
    private final List<Polyline> mPolylineList = new ArrayList<>();
    /**
     * Markers from makePoint2Options and drawLastPointAsPackage. drawPoints removes all of them,
     * so calling it after drawLastPointAsPackage also removes the end marker.
     */
    private final List<Marker> mMarkerList = new ArrayList<>();

    private AMap aMap;
    private final static String TAG = "FGA.MapWrapper";

    /**
     * Sets up the map once. Network acceleration follows whether the device is located in China,
     * and the map language follows the app locale; both branches use the same world vector style.
     * Zoom buttons are hidden and the scale bar is shown.
     */
    public MapWrapper(MapView mapView) {
        this.mMapView = mapView;
        aMap = mapView.getMap();
        if (Utils.isLocationInChina(mMapView.getContext())) {
            aMap.accelerateNetworkInChinese(true);
        } else {
            aMap.accelerateNetworkInChinese(false);
        }

        if (LanguageUtils.getLocale() == Locale.SIMPLIFIED_CHINESE) {
            aMap.setWorldVectorMapStyle("style_en");
            aMap.setMapLanguage("zh_cn");
        } else {
            aMap.setWorldVectorMapStyle("style_en");
            aMap.setMapLanguage("en");
        }

        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScaleControlsEnabled(true);
    }

    public void setOnMapLoadedCallback(AMap.OnMapLoadedListener callback) {
        if (aMap != null) {
            aMap.setOnMapLoadedListener(callback);
        }
    }

    /**
     * Copies the entries into the internal list, so later changes to initList do not affect
     * drawing; nothing is redrawn until a draw method runs.
     */
    public void setLbsList(List<LbsBean> initList) {
        lbsList.clear();
        lbsList.addAll(initList);
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it affect the next draw.
     */
    public List<LbsBean> getLbsList() {
        return lbsList;
    }

    /**
     * Splits the route into runs of equal alarm state. When the state changes, the new point
     * closes the previous run and also starts the next one, so adjacent segments join. Example
     * with alarm flags false, false, true, true on points A, B, C, D: at C the run [A, B, C] is
     * pushed green, and [C, D] is pushed red after the loop. Because alarming starts as false, a
     * first point that is alarming just starts a fresh run.
     */
    public void drawPolyline() {
        List<LatLng> polylineList = new ArrayList<>();
        List<LatLng> dottedLineList = new ArrayList<>();
        List<PolylineOptions> polylineOptionsList = new ArrayList<>();
        removeAllPolyline();
        boolean alarming = false;
        boolean valideFence = false;
        for (LbsBean lbs : lbsList) {
            boolean isAlarming = lbs.isAlarming();
            valideFence = lbs.isValideFence();

            if (isAlarming != alarming) {
                if (polylineList.size() > 0) {
                    polylineList.add(lbs.getLatLng());
                    pushPolyline(polylineOptionsList, polylineList, alarming, false);
                }
                polylineList = new ArrayList<>();
                polylineList.add(lbs.getLatLng());
                alarming = isAlarming;
            } else {
                polylineList.add(lbs.getLatLng());
            }

            // Points with a valid fence are paired in order. Each completed pair becomes a
            // separate two-point dotted segment colored by the second point's alarm state. A last
            // point left without a partner draws no dotted segment.
            if (valideFence) {
                if (dottedLineList.size() < 2) {
                    dottedLineList.add(lbs.getLatLng());
                }

                if (dottedLineList.size() == 2) {
                    pushPolyline(polylineOptionsList, dottedLineList, isAlarming, true);
                    dottedLineList = new ArrayList<>();
                }
            }
        }

        // Flushes the final run, which is pushed only if it holds at least two points.
        pushPolyline(polylineOptionsList, polylineList, alarming, valideFence);
        if (polylineOptionsList.size() > 0) {
            if (aMap != null) {
                for (PolylineOptions options : polylineOptionsList) {
                    Polyline polyline = aMap.addPolyline(options);
                    mPolylineList.add(polyline);
                }
            }
        }
    }

    /**
     * Adds options only for lists of two or more points, so a single point draws nothing. Segments
     * are 10 wide at z-index 1, semi-transparent red when alarming and semi-transparent green
     * otherwise.
     */
    private void pushPolyline(List<PolylineOptions> polylineOptionsList, List<LatLng> list, boolean alarming,
                              boolean valideFenced) {
        if (list.size() >= 2) {
            polylineOptionsList.add(new PolylineOptions()
                    .zIndex(1)
                    .addAll(list)
                    .width(10)
                    .color(alarming ? 0xAAFF0000 : 0xAA00FF00)
                    .setDottedLine(valideFenced)
            );
        }
    }

    /**
     * Does nothing for an empty list. Otherwise it moves the camera without animation so every
     * point fits inside the view, with pixel padding around the bounds.
     */
    public void setBounds() {
        if (lbsList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LbsBean lbs : lbsList) {
                builder.include(lbs.getLatLng());
            }
            if (mMapView != null && aMap != null) {
                LatLngBounds bounds = builder.build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 50, 50, 150, 150));
            }
        }
    }

    /**
     * Reads from the app assets under the images/ folder. When the file cannot be opened it prints
     * the stack trace and returns null.
     */
    private Bitmap getBitmapFromAsset(String pathAfterAssets) {
        AssetManager assetManager = mMapView.getContext().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open("images/" + pathAfterAssets);
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns null when the asset could not be decoded; otherwise it returns a scaled copy made
     * without filtering.
     */
    private Bitmap resizeMapIcons(String pathAfterAssets, int width, int height) {
        Bitmap bitmap = getBitmapFromAsset(pathAfterAssets);
        if (bitmap != null) {
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
        return null;
    }

    /**
     * Adds a 50-pixel circle marker, red when alarming and green otherwise, centered on each point
     * except the last, which drawLastPointAsPackage or drawLastPointAsMarker draws instead. For a
     * list of one point the loop count is 0, so nothing is added. The two descriptors are built
     * once and shared by all markers.
     */
    private void makePoint2Options() {
        int size = 50;
        BitmapDescriptor redDescriptor = getBitmapDescriptorFromAssets("red_circle.png", size, size);
        BitmapDescriptor greenDescriptor = getBitmapDescriptorFromAssets("green_circle.png", size, size);

        for (int i = 0, count = lbsList.size() - 1; i < count; i++) {
            MarkerOptions markerOption = new MarkerOptions()
                    .anchor(0.5f, 0.5f);
            LbsBean bean = lbsList.get(i);

            BitmapDescriptor descriptor = bean.isAlarming() ? redDescriptor : greenDescriptor;
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_MARKER, new MarkerBean(bean.getTimestamp(),
                    bean.getLatLng().latitude, bean.getLatLng().longitude,
                    bean.getDesc(),
                    bean.isAlarming(),
                    null,
                    bean.getBattery(),
                    bean.getSensors()
            ));

            markerOption.icon(descriptor)
                    .position(bean.getLatLng());
            Marker marker = aMap.addMarker(markerOption);
            marker.setObject(bundle);
            mMarkerList.add(marker);
        }
    }

    /**
     * Draws an 80-pixel end icon centered on the last point and keeps it in mMarkerList. It does
     * not register the click listener itself.
     */
    public void drawLastPointAsPackage() {
        if (lbsList.size() > 0) {
            MarkerOptions markerOption = new MarkerOptions()
                    .anchor(0.5f, 0.5f);
            BitmapDescriptor bitmapDescriptor = getBitmapDescriptorFromAssets("route_end.png", 80, 80);

            Bundle bundle = new Bundle();
            LbsBean bean = lbsList.get(lbsList.size() - 1);
            bundle.putSerializable(KEY_MARKER, new MarkerBean(bean.getTimestamp(),
                    bean.getLatLng().latitude, bean.getLatLng().longitude,
                    bean.getDesc(),
                    bean.isAlarming(),
                    null,
                    bean.getBattery(),
                    bean.getSensors()
            ));

            markerOption.icon(bitmapDescriptor)
                    .position(bean.getLatLng());
            Marker marker = aMap.addMarker(markerOption);
            marker.setObject(bundle);
            mMarkerList.add(marker);
        }
    }

    /**
     * Draws the last point as an 80-pixel red or green pin. It stores the pin in mMarker rather
     * than mMarkerList and registers the shared click listener.
     */
    public void drawLastPointAsMarker() {
        if (lbsList.size() > 0) {
            Bundle bundle = new Bundle();
            LbsBean bean = lbsList.get(lbsList.size() - 1);
            bundle.putSerializable(KEY_MARKER, new MarkerBean(bean.getTimestamp(),
                    bean.getLatLng().latitude, bean.getLatLng().longitude,
                    bean.getDesc(),
                    bean.isAlarming(),
                    null,
                    bean.getBattery(),
                    bean.getSensors()
            ));

            BitmapDescriptor bitmapDescriptor = getBitmapDescriptorFromAssets(bean.isAlarming() ? "red_marker.png" : "green_marker.png", 80, 80);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(bean.getLatLng())
                    .icon(bitmapDescriptor);
            mMarker = aMap.addMarker(markerOptions);
            mMarker.setObject(bundle);

            aMap.setOnMarkerClickListener(onMarkerClickListener);
        }
    }

    /**
     * Old markers are removed before new ones are added, and the click listener is set afterwards.
     */
    public void drawPoints() {
        removeAllPoints();
        makePoint2Options();

        aMap.setOnMarkerClickListener(onMarkerClickListener);
    }

    private void removeAllPoints() {
        for (Marker marker : mMarkerList) {
            marker.remove();
        }
        mMarkerList.clear();
    }

    private void removeAllPolyline() {
        for (Polyline polyline : mPolylineList) {
            polyline.remove();
        }
        mPolylineList.clear();
    }

    /**
     * Single marker kept apart from mMarkerList, so drawPoints never removes it; drawMarker
     * replaces it.
     */
    private Marker mMarker;

    /**
     * Always leaves the field null, so the next drawMarker starts from an empty slot.
     */
    private void removeMarker() {
        if (mMarker != null) {
            mMarker.remove();
        }
        mMarker = null;
    }

    private BitmapDescriptor getBitmapDescriptorFromAssets(String pathAfterAssets, int width, int height) {
        return BitmapDescriptorFactory.fromBitmap(resizeMapIcons(pathAfterAssets, width, height));
    }

    /**
     * Ignores null. Otherwise it replaces the previous single marker with a pin for this bean and
     * stores the bean itself in the marker's Bundle.
     */
    public void drawMarker(MarkerBean bean) {
        if (bean == null) {
            return;
        }

        removeMarker();

        BitmapDescriptor bitmapDescriptor = getBitmapDescriptorFromAssets(bean.isAlarming() ? "red_marker.png" : "green_marker.png", 80, 80);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(bean.getLatLng())
                .icon(bitmapDescriptor);
        mMarker = aMap.addMarker(markerOptions);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MARKER, bean);
        mMarker.setObject(bundle);

        aMap.setOnMarkerClickListener(onMarkerClickListener);
    }

    /**
     * Must be the last call. aMap and mMapView become null, and onResume, onPause and the draw
     * methods use them without null checks.
     */
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        aMap.clear();
        mMapView = null;
        aMap = null;
    }

    public void onResume() {
        mMapView.onResume();
    }

    public void onPause() {
        mMapView.onPause();
    }

    /**
     * Bundle key under which every marker stores its MarkerBean.
     */
    private final static String KEY_MARKER = "marker";

    /**
     * Returning true marks the click as handled. A marker without a Bundle or MarkerBean returns
     * false, which leaves the click to the map's default handling.
     */
    private final AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker obj) {
            Log.i(TAG, "marker is clicked");
            Bundle bundle = (Bundle) obj.getObject();
            if(bundle != null){
                MarkerBean marker = (MarkerBean) bundle.get(KEY_MARKER);
                if(marker != null){
                    new MarkerInfoBox(mMapView.getContext(), marker).show();
                    return true;
                }
            }
            return false;
        }
    };
}
