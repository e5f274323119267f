/*
 * Robolectric tests that walk from the tracker detail screen into its chart, route, message and
 * report screens, all served by an in-process stub server. Each test logs in, opens a tracker with
 * openTracker, taps a jump button and takes the started activity with next, follow or unshown. The
 * screens load on background threads, so the tests poll with waitFor instead of asserting at once.
 * Expected values are read from the same Store the server answers from, always inside synchronized
 * (SERVER.store), so the server thread never sees the data half changed.
 */
package com.dorrovia.friggatrack;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.dorrovia.friggatrack.stubserver.Store;
import com.dorrovia.friggatrack.view.activity.DeviceChartActivity;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMessageActivity;
import com.dorrovia.friggatrack.view.activity.DeviceReportListActivity;
import com.dorrovia.friggatrack.view.activity.DeviceRouteActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.TagEventActivity;
import com.dorrovia.friggatrack.widget.SwitchTextView;
import com.dorrovia.friggatrack.widget.TitleLineChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;

import static com.dorrovia.friggatrack.TagDetailJobsTest.TAG;
import static com.dorrovia.friggatrack.TagDetailJobsTest.openTag;
import static com.dorrovia.friggatrack.TrackerDetailJobsTest.openTracker;
import static com.dorrovia.friggatrack.TrackerDetailJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the tracker detail opens: chart, route, messages and reports. */
public class TrackerScreensJobsTest extends AppTestCase {
    /**
     * One day in milliseconds; at one sample every 600000 ms (ten minutes) this gives the 144
     * samples per day the tests count.
     */
    private static final long DAY = 86400000L;

    @Test
    public void chartDrawsTheDaysLinesWithThresholds() {
        // openChart returns only once both sensor charts are in the layout, so the lookups by data
        // type below cannot return null.
        DeviceChartActivity chart = openChart();
        TitleLineChart temp = chart(chart, "temp"), humi = chart(chart, "humi");
        // Samples every 10 minutes: the last day holds 144 of them.
        assertEquals(144, entries(temp.getLineChart()));
        assertEquals(View.VISIBLE, temp.getVisibility());
        assertEquals(View.GONE, humi.getVisibility());
        // Compared as an ordered list, so this checks the order the limit lines were added to the
        // left axis: upper bound first, then lower.
        assertEquals(List.of(8f, 2f), limits(temp.getLineChart()));
    }

    @Test
    public void chartDayButtonsMarkerAndSwitches() {
        synchronized (SERVER.store) {
            // A journey of 40 days, so that each range holds a different number of samples.
            Store.Order o = SERVER.store.order("5001");
            NavigableMap<Long, Float> temp = SERVER.store.devices.get("FT100001").data.get("temp");
            long last = temp.lastKey();
            // k runs from 0 to 5760, so up to 5761 keys spaced ten minutes apart reach back
            // exactly 40 days; putIfAbsent keeps any sample already at a key, and both ends are
            // included, which is why the all-days range expects 40 * 144 + 1.
            for (int k = 0; k <= 40 * 144; k++) temp.putIfAbsent(last - k * 600000L, 5f);
            o.started = last - 40 * DAY;
        }
        DeviceChartActivity chart = openChart();
        // Each pair holds a button and the entry count expected after tapping it: 1008 for seven
        // days, 4320 for thirty, 5761 for the whole journey. Ending on one day leaves the
        // temperature chart at 144 entries, which the marker and humidity checks below rely on.
        int[][] ranges = {{R.id.btnSevenDays, 7 * 144}, {R.id.btnThirtyDays, 30 * 144}, {R.id.btnAllDays, 40 * 144 + 1}, {R.id.btnOneDay, 144}};
        for (int[] range : ranges) {
            // The presenter ignores taps until its network thread, after handing over the answer, clears its busy flag.
            sleep(100);
            chart.findViewById(range[0]).performClick();
            // The counts differ from one range to the next, so the wait cannot be satisfied by the
            // chart left over from the previous tap.
            waitFor("the chart of the range", () -> entries(chart(chart, "temp").getLineChart()) == range[1]);
        }

        LineChart temp = chart(chart, "temp").getLineChart();
        long now = System.currentTimeMillis();
        // A touch one pixel inside the right edge highlights the newest entry, so the chart's
        // marker view (read from a private field) should describe the series' last sample.
        temp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, temp.getWidth() - 1, 10, 0));
        View marker = field(Chart.class, temp, "marker");
        Map.Entry<Long, Float> last;
        synchronized (SERVER.store) {
            // The expected value and time come from the order's own temperature series, the same
            // data the chart was drawn from.
            last = SERVER.store.series(SERVER.store.order("5001"), "temp").lastEntry();
        }
        assertEquals(last.getValue() + " °C", ((TextView) marker.findViewById(R.id.value)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm dd/MM", Locale.US).format(new Date(last.getKey())),
                ((TextView) marker.findViewById(R.id.time)).getText().toString());

        // Showing humidity first and then hiding temperature leaves exactly one chart visible. The
        // humidity chart should then hold the current one-day range and its own bounds, 80 and 30.
        toggle(chart, "humi");
        toggle(chart, "temp");
        assertEquals(View.VISIBLE, chart(chart, "humi").getVisibility());
        assertEquals(View.GONE, chart(chart, "temp").getVisibility());
        assertEquals(144, entries(chart(chart, "humi").getLineChart()));
        assertEquals(List.of(80f, 30f), limits(chart(chart, "humi").getLineChart()));
    }

    @Test
    public void routeHandsTheDaysTrackToTheMap() {
        DeviceDetailActivity detail = openTracker(login(), "FT100001").get();
        detail.findViewById(R.id.btnJumpToRoute).performClick();
        DeviceRouteActivity route = next(detail, DeviceRouteActivity.class);
        MapView mapView = route.findViewById(R.id.mapView);
        AMap map = mapView.getMap();
        // Drawn from another thread (DeviceRouteImpl), the track's three runs last.
        waitFor("the route on the map", () -> map.getPolylines().size() == 3);
        NavigableMap<Long, Store.Point> points;
        synchronized (SERVER.store) {
            // The route opens on the last day, so only points from the past 24 hours (inclusive)
            // are expected on the map.
            points = SERVER.store.points(SERVER.store.order("5001")).tailMap(System.currentTimeMillis() - DAY, true);
        }
        // One marker per point: circles for the track, the last reported place as the device's marker.
        assertEquals(points.size(), map.getMapScreenMarkers().size());
        List<Integer> colors = new ArrayList<>();
        for (Polyline p : map.getPolylines()) colors.add(p.getOptions().getColor());
        // Green, then red through the excursion below 2 °C five hours ago, then green again.
        assertEquals(List.of(0xAA00FF00, 0xAAFF0000, 0xAA00FF00), colors);
        // Every point of the day must lie inside the camera bounds, so none of the track is off
        // screen.
        LatLngBounds bounds = map.getCameraUpdate().getBounds();
        for (Store.Point p : points.values()) {
            assertTrue(p.lat >= bounds.southwest.latitude && p.lat <= bounds.northeast.latitude
                    && p.lng >= bounds.southwest.longitude && p.lng <= bounds.northeast.longitude);
        }

        // The device's marker is added after the track's markers, so it is the last in the list.
        Marker last = map.getMapScreenMarkers().get(map.getMapScreenMarkers().size() - 1);
        assertTrue(mapView.performMarkerClick(last));
        // texts gathers the strings shown in the dialog the marker click opened; it must name the
        // tracker and describe its latest point.
        List<String> box = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(box.toString(), box.contains("FT100001") && box.contains(points.lastEntry().getValue().desc));

        route.findViewById(R.id.btnSevenDays).performClick();
        int all;
        synchronized (SERVER.store) {
            all = SERVER.store.points(SERVER.store.order("5001")).size();
        }
        // After the seven-day tap, every point of the order is expected on the map, which holds
        // because the seeded journey fits within a week.
        waitFor("the whole journey's track", () -> map.getMapScreenMarkers().size() == all);
    }

    @Test
    public void messagesListAlarmHistoryAndDrawTheTrack() {
        DeviceDetailActivity detail = openTracker(login(), "FT100001").get();
        detail.findViewById(R.id.btnJumpToMessage).performClick();
        // follow keeps the controller so the test can later pause and resume the activity to force
        // a reload.
        ActivityController<DeviceMessageActivity> ctl = follow(detail, DeviceMessageActivity.class);
        DeviceMessageActivity messages = ctl.get();
        ListView list = messages.findViewById(R.id.listAlarmHistory);
        AMap map = ((MapView) messages.findViewById(R.id.mapView)).getMap();
        int points;
        synchronized (SERVER.store) {
            points = SERVER.store.points(SERVER.store.order("5001")).size();
        }
        // The map is drawn from a timer thread, marker by marker.
        waitFor("the alarm history and track", () -> list.getAdapter().getCount() > 0 && map.getMapScreenMarkers().size() == points);
        // Above 8 °C a day ago and below 2 °C five hours ago, each alarm and its restore.
        assertEquals(4, list.getAdapter().getCount());
        assertFalse(map.getPolylines().isEmpty());
        synchronized (SERVER.store) {
            Store.Order o = SERVER.store.order("5001");
            // No alarm any more once the thresholds are wide: the list gives way to the no-data text.
            o.alerts = JsonParser.parseString("[{type:'temp',receiveAlert:1,min:-30,max:30},{type:'humi',receiveAlert:1,min:0,max:100}]").getAsJsonArray();
        }
        // Changing the store alone does not refresh the screen: the old list stays until the
        // activity reloads.
        assertTrue(shown(messages, R.id.listAlarmHistory) && !shown(messages, R.id.no_data));
        // Pausing and resuming makes the activity fetch the history again, which now has no
        // alarms.
        ctl.pause().resume();
        waitFor("the empty history", () -> shown(messages, R.id.no_data));
        assertFalse(shown(messages, R.id.listAlarmHistory));
    }

    @Test
    public void tracksThatComeBeforeTheMapLoadsAreDrawnOnceOnTheMainThread() throws InterruptedException {
        DeviceDetailActivity detail = openTracker(login(), "FT100001").get();
        int all;
        synchronized (SERVER.store) {
            all = SERVER.store.points(SERVER.store.order("5001")).size();
        }
        detail.findViewById(R.id.btnJumpToRoute).performClick();
        // unshown starts the activity without showing it, so the map never finishes loading and
        // fetched tracks stay pending in the private task field.
        ActivityController<DeviceRouteActivity> route = unshown(detail, DeviceRouteActivity.class);
        // The resume's day, then the week: two tracks wait for the map.
        waitFor("the day's track", () -> field(DeviceRouteActivity.class, route.get(), "task") != null);
        Object day = field(DeviceRouteActivity.class, route.get(), "task");
        route.get().findViewById(R.id.btnSevenDays).performClick();
        // The comparison is by identity, so it succeeds only once the week's track has replaced
        // the day's pending one.
        waitFor("the week's track", () -> field(DeviceRouteActivity.class, route.get(), "task") != day);
        // The expected count is the whole journey, that is the week's track, not the day's.
        showAndDrawOnce(route, ((MapView) route.get().findViewById(R.id.mapView)).getMap(), all);

        detail.findViewById(R.id.btnJumpToMessage).performClick();
        ActivityController<DeviceMessageActivity> messages = unshown(detail, DeviceMessageActivity.class);
        waitFor("the first track", () -> field(DeviceMessageActivity.class, messages.get(), "task") != null);
        Object first = field(DeviceMessageActivity.class, messages.get(), "task");
        messages.pause().resume();
        waitFor("the second track", () -> field(DeviceMessageActivity.class, messages.get(), "task") != first);
        showAndDrawOnce(messages, ((MapView) messages.get().findViewById(R.id.mapView)).getMap(), all);

        TagDeviceDetailActivity tag = openTag(TAG);
        tag.findViewById(R.id.btnJumpToRoute).performClick();
        ActivityController<TagEventActivity> events = unshown(tag, TagEventActivity.class);
        waitFor("the tag's events", () -> ((ListView) events.get().findViewById(R.id.listEvents)).getAdapter().getCount() > 0);
        // The tag's event track is expected to yield two markers once the map is shown.
        showAndDrawOnce(events, ((MapView) events.get().findViewById(R.id.mapView)).getMap(), 2);
    }

    @Test
    public void reportsListOpensTheReportDetail() {
        DeviceReportListActivity reports = openReports("FT100002");
        RecyclerView list = reports.findViewById(R.id.recycler_view);
        // FT100002 starts with a single report in the stub data.
        waitFor("the reports", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Wuhan Union Hospital"));
        rowOf(list, "Wuhan Union Hospital").performClick();
        DeviceDetailActivity report = next(reports, DeviceDetailActivity.class);
        waitFor("the report", () -> texts(report.getWindow().getDecorView()).contains("SZ-2024-0331"));
        assertTrue(texts(report.getWindow().getDecorView()).contains("Tracker ID: FT100002"));
        assertTrue(shown(report, R.id.btnPDF) && shown(report, R.id.layoutSummary));
        // A detail opened from a report shows the PDF and summary and hides the live-device
        // controls: reports, setup and battery.
        assertFalse(shown(report, R.id.btnJumpToReports) || shown(report, R.id.imgBtnSetup) || shown(report, R.id.layoutBattery));
    }

    @Test
    public void reportsArePagedAndFastTapsRefused() {
        synchronized (SERVER.store) {
            for (int i = 1; i <= 25; i++) {
                // 25 extra orders begin 22, 24, … 70 days back, two days apart, each with
                // unbounded set one day after bounded. Together with the existing report this
                // makes 26 rows.
                Store.Order o = SERVER.store.newOrder("FT100002", 101, System.currentTimeMillis() - (i + 10) * 2 * DAY);
                o.unbounded = o.bounded + DAY;
                o.shipment.addProperty("recipient", "Receiver " + i);
            }
        }
        DeviceReportListActivity reports = openReports("FT100002");
        RecyclerView list = reports.findViewById(R.id.recycler_view);
        // The first page holds 20 rows; scrolling to the 20th row loads the remaining 6.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 26);

        list.scrollToPosition(0);
        waitFor("the top", () -> rowOf(list, "Wuhan Union Hospital") != null);
        // A fresh app process: no tap yet.
        resetFastClick();
        // The second tap comes straight after the first, so it must be refused with the too-often
        // toast.
        rowOf(list, "Wuhan Union Hospital").performClick();
        rowOf(list, "Wuhan Union Hospital").performClick();
        assertEquals(reports.getString(R.string.err_click_too_often), ShadowToast.getTextOfLatestToast());
        // next takes the one activity the first tap started; no further start may follow it.
        next(reports, DeviceDetailActivity.class);
        assertNull(shadowOf(reports).getNextStartedActivity());
    }

    private static DeviceChartActivity openChart() {
        DeviceDetailActivity detail = openTracker(login(), "FT100001").get();
        detail.findViewById(R.id.btnJumpToChart).performClick();
        DeviceChartActivity chart = next(detail, DeviceChartActivity.class);
        waitFor("the charts", () -> ((ViewGroup) chart.findViewById(R.id.linearLayoutChart)).getChildCount() == 2);
        return chart;
    }

    private static DeviceReportListActivity openReports(String terNo) {
        DeviceDetailActivity detail = openTracker(login(), terNo).get();
        detail.findViewById(R.id.btnJumpToReports).performClick();
        return next(detail, DeviceReportListActivity.class);
    }

    private static TitleLineChart chart(DeviceChartActivity activity, String type) {
        ViewGroup charts = activity.findViewById(R.id.linearLayoutChart);
        for (int i = 0; i < charts.getChildCount(); i++) {
            // Returns the first child whose data type matches, or null when there is none; every
            // child is assumed to be a TitleLineChart.
            if (type.equals(((TitleLineChart) charts.getChildAt(i)).getDataType())) return (TitleLineChart) charts.getChildAt(i);
        }
        return null;
    }

    /** Taps the sensor's switch. */
    private static void toggle(DeviceChartActivity activity, String type) {
        ViewGroup switches = activity.findViewById(R.id.gridLayoutSwitch);
        for (int i = 0; i < switches.getChildCount(); i++) {
            SwitchTextView s = (SwitchTextView) switches.getChildAt(i);
            // Every switch with the matching type is clicked, not only the first.
            if (type.equals(s.getDataType())) s.findViewById(R.id.btnSwitch).performClick();
        }
    }

    /** The points the chart was handed (the stand-in chart keeps them in a private field, as MPAndroidChart does). */
    private static int entries(LineChart chart) {
        LineData data = field(LineChart.class, chart, "data");
        // Before any data arrives the field is null, so the count is 0 and waitFor can keep
        // polling without an exception.
        return data == null ? 0 : data.getEntryCount();
    }

    private static List<Float> limits(LineChart chart) {
        List<Float> out = new ArrayList<>();
        for (LimitLine l : chart.getAxisLeft().getLimitLines()) out.add(l.getLimit());
        return out;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so the test fails instead of carrying on
            // before the presenter is ready.
            throw new AssertionError(e);
        }
    }
}
