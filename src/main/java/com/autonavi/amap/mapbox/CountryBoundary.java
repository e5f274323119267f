/*
 * Draws country boundary lines, described in JSON, as map polylines and shows each line only
 * inside its zoom range. setData hands a Runnable to ep.a().a; that runnable parses the JSON,
 * removes the previously added polylines, and adds one polyline per parsed line through the map
 * delegate. setZoom shows or hides each line by its level pair, setVisible sets all of them, and
 * destory removes them and stops any later work. Entry i of boundarys.boundaryArrayList describes
 * polyline i of polylineBoundarys, and setZoom depends on that pairing.
 */
package com.autonavi.amap.mapbox;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.mapcore.util.ep;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.mapbox.mapstyle.MapStyleUtils;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryBoundary {
    private Boundarys boundarys;
    private ArrayList<Polyline> polylineBoundarys;
    private WeakReference<IAMapDelegate> mapDelegateWeakReference;
    /**
     * False while a parse is in progress and after destroy, and true once a setData run completes.
     */
    private boolean isDataReady = false;
    /**
     * Checked before parsing, after parsing, and after each polyline is added, so a destroy stops
     * the work as soon as possible.
     */
    private boolean isDestroy = false;
    private WeakReference<Context> contextWeakReference;

    CountryBoundary(Context context, IAMapDelegate mapDelegate) {
        contextWeakReference = new WeakReference<>(context);
        mapDelegateWeakReference = new WeakReference<>(mapDelegate);
        polylineBoundarys = new ArrayList<Polyline>();
        boundarys = new Boundarys(); //构建零个元素，防止空指针问题
    }

    public void setData(final String data) {
        synchronized (CountryBoundary.class) {
            isDataReady = false;
        }

        ep.a().a(new Runnable() {
            @Override
            public void run() {
                // A destroy that lands while the Runnable is queued skips the work entirely.
                if (isDestroy) {
                    return;
                }

                dealwithBoundary(data);

                // Keeps a destroy that happens during parsing from leaving the data marked ready.
                if (isDestroy) {
                    return;
                }
                synchronized (StencilCountryHole.class) {
                    isDataReady = true;
                }
            }
        });
    }

    public void destory() {
        synchronized (StencilCountryHole.class) {
            for (Polyline polylineBoundary: polylineBoundarys) {
                polylineBoundary.remove();
            }
            polylineBoundarys.clear();

            isDataReady = false;
            isDestroy = true;
        }
    }

    public void setZoom(float zoom) {
        try {
            //防止空指针
            if (null == boundarys) {
                return;
            }
            if (null == boundarys.boundaryArrayList) {
                return;
            }

            // Counts differ while lines are being rebuilt or after an add fails partway. In that
            // case the call is skipped rather than risk mismatching lines and polylines.
            if (boundarys.boundaryArrayList.size() != polylineBoundarys.size()) {
                return;
            }


            for (int i = 0; i < boundarys.boundaryArrayList.size(); i++) {
                int[] levels = boundarys.boundaryArrayList.get(i).levels;
                if (null != levels && levels.length == 2) {
                    // Both bounds are inclusive. With levels [3, 10], zoom 2.5 hides the line and
                    // zooms 3 through 10 show it. A line whose levels are missing or not exactly
                    // two values keeps its current visibility.
                    if (zoom >= levels[0] && zoom <= levels[1]) {
                        polylineBoundarys.get(i).setVisible(true);
                    } else {
                        polylineBoundarys.get(i).setVisible(false);
                    }
                }
            }
        }catch (Throwable t) {

        }
    }


    public void setVisible(boolean visible) {
        try {
            for (Polyline polyline: polylineBoundarys) {
                polyline.setVisible(visible);
            }
        }catch (Throwable t) {

        }
    }

    private static class PolylineBoundary{
        String color; //string，颜色代码
        /**
         * Used unless the JSON has "and_width".
         */
        int width = 5; //int，描边的宽度，默认为5。
        int type; //int，类型。0代表实线，1代表虚线。默认为实线
        int[] levels; //int[]，可见层级的取值范围，包括最大、最小级
        ArrayList<LatLng> latLngs; //点的经纬度数组
    }

    /**
     * Returns null for both a missing reference and a collected referent.
     */
    private <T> T get(WeakReference<T> weakReference) {
        if (weakReference == null) {
            return null;
        } else {
            return weakReference.get();
        }
    }
    private static class Boundarys {
        ArrayList<PolylineBoundary> boundaryArrayList;
    }

    private void dealwithBoundary(String data) {
        // A parse failure still yields a Boundarys, holding whatever lines were read before the
        // error. If there is no "lines" key, the list stays null, and the old polylines are
        // removed below without replacements.
        boundarys = parseJSONFromData(data);
        try {
            //移除所有的polyline
            synchronized (StencilCountryHole.class) {
                for (Polyline polyline : polylineBoundarys) {
                    polyline.remove();
                }
                polylineBoundarys.clear();
            }

            IAMapDelegate mapDelegate = get(mapDelegateWeakReference);
            if (null == mapDelegate) {
                return;
            }
            if (null == boundarys.boundaryArrayList) {
                return;
            }

            for (int i = 0; i < boundarys.boundaryArrayList.size(); i++) {
                PolylineOptions polylineOptions = new PolylineOptions();
                PolylineBoundary polylineBoundary = boundarys.boundaryArrayList.get(i);
                polylineOptions.addAll(polylineBoundary.latLngs);
                // Adds the '#' prefix when it is missing, so "FF0000" becomes "#FF0000". An empty
                // or null color gives "#" or "#null", parseColor throws, and the catch ends the
                // loop, keeping only the lines added so far.
                String colorTag = !TextUtils.isEmpty(polylineBoundary.color) && polylineBoundary.color.startsWith("#") ? polylineBoundary.color : "#" + polylineBoundary.color;
                polylineOptions.color(Color.parseColor(colorTag));

                polylineOptions.width(polylineBoundary.width);
                // Type 1 draws a square-dashed line. Any other type, including the default 0,
                // draws a solid line.
                polylineOptions.setDottedLine(polylineBoundary.type == 1);
                if (polylineBoundary.type == 1) {
                    polylineOptions.setDottedLineType(PolylineOptions.DOTTEDLINE_TYPE_SQUARE);
                }

                Polyline polyline = mapDelegate.addPolyline(polylineOptions);
                synchronized (StencilCountryHole.class) {
                    // A destroy that arrives while lines are being added removes the line just
                    // created and abandons the rest.
                    if (isDestroy) {
                        polyline.remove();
                        return;
                    }
                    polylineBoundarys.add(polyline);
                }
            }
        } catch (Throwable e) {
            MapStyleUtils.LOGD("dealwithBoundary error:" + e.toString());
        }
    }

    /**
     * Expects
     * {"lines":[{"color","and_width","type","level":[min,max],"data":[lat,lon,lat,lon,...]}]}.
     * Numeric fields are read as strings and then parsed.
     */
    private Boundarys parseJSONFromData(String data) {
        Boundarys boundarys = new Boundarys();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("lines")) {
                JSONArray jsonArray = jsonObject.optJSONArray("lines");
                boundarys.boundaryArrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    PolylineBoundary polylineBoundary = new PolylineBoundary();
                    JSONObject lineJsonObject = jsonArray.getJSONObject(i);
                    if (lineJsonObject.has("color")) {
                        polylineBoundary.color = lineJsonObject.getString("color");
                    }
                    if (lineJsonObject.has("and_width")) {
                        polylineBoundary.width = Integer.parseInt(lineJsonObject.getString("and_width"));
                    }
                    if (lineJsonObject.has("type")) {
                        polylineBoundary.type = Integer.parseInt(lineJsonObject.getString("type"));
                    }

                    if (lineJsonObject.has("level")) {
                        JSONArray levelJSONArray = lineJsonObject.optJSONArray("level");
                        polylineBoundary.levels = new int[levelJSONArray.length()];
                        for (int j = 0; j < levelJSONArray.length(); j++) {
                            int value = Integer.parseInt(levelJSONArray.getString(j));
                            polylineBoundary.levels[j] = value;
                        }
                    }
                    polylineBoundary.latLngs = new ArrayList<LatLng>();
                    if (lineJsonObject.has("data")) {
                        JSONArray pointJSONArray = lineJsonObject.optJSONArray("data");
                        // Points are read in latitude/longitude pairs. An odd trailing value is
                        // dropped, so five values give two points.
                        int length = pointJSONArray.length() / 2;
                        for (int k = 0; k < length * 2; k += 2) {
                            double lat = Double.parseDouble(pointJSONArray.getString(k));
                            double lon = Double.parseDouble(pointJSONArray.getString(k + 1));
                            LatLng latLng = new LatLng(lat, lon);
                            polylineBoundary.latLngs.add(latLng);
                        }
                    }
                    boundarys.boundaryArrayList.add(polylineBoundary);
                }
            }
        } catch (Throwable e) {
            Log.d("mapcore", "CountryBoundary parseJSONFromData e: " + e.toString());
        }
        return boundarys;
    }
}
