/*
 * Drives the tag screens against the stub server's Store. Each test reaches a tag's detail either
 * through the device list or through the anonymous track path, then reads the rendered views and
 * compares them with values copied out of SERVER.store under its lock. Tests that change Store
 * data do it before opening the screen, so the detail that opens is loaded from the changed data.
 * Result-returning screens such as the upload dialog are driven through Screen and forResult,
 * which capture the launching intent so the screen's result can be handed back to its caller.
 * TagSettingJobsTest imports the static helpers at the end.
 */
package com.dorrovia.friggatrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dorrovia.friggatrack.stubserver.Store;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.DeviceReportListActivity;
import com.dorrovia.friggatrack.view.activity.FileUploadDialogActivity;
import com.dorrovia.friggatrack.view.activity.LoginActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.TagEventActivity;
import com.dorrovia.friggatrack.widget.Indicator;
import com.dorrovia.friggatrack.widget.TitleLineChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tag's detail, its events and its files. */
public class TagDetailJobsTest extends AppTestCase {
    /**
     * The running tag used by most tests here and in TagSettingJobsTest; its active order is 6001,
     * which samples("6001") and the upload check both assume.
     */
    static final String TAG = "E0040150A1B2C3";
    /**
     * Pattern for full sample times. format() renders expected strings with it in the test JVM's
     * default time zone and locale.
     */
    private static final String TIME = "HH:mm:ss dd/MM/yyyy";

    @Test
    public void tagDetailShowsSummaryChartAndTablePages() throws Exception {
        // Copied out of the Store before the screen opens. The TreeMap is keyed by time, so
        // lastKey is the newest sample and entry order runs oldest to newest.
        TreeMap<Long, Float> samples = samples("6001");
        TagDeviceDetailActivity detail = openTag(TAG);
        float max = samples.values().stream().max(Float::compare).get();
        // Exact == is a sound match here because max was taken from these same values; findFirst
        // over the ordered entry set gives the earliest time the peak occurs.
        long maxAt = samples.entrySet().stream().filter(e -> e.getValue() == max).findFirst().get().getKey();
        List<String> summary = texts(detail.findViewById(R.id.layoutSummary));
        // Count over the Store's total limit, e.g. 96 samples must appear as "96/" followed by
        // TAG_TOTAL_LIMIT.
        assertTrue(summary.contains(samples.size() + "/" + Store.TAG_TOTAL_LIMIT));
        // Float.toString builds the number, so a peak of 8.4f must show as "8.4°C (" followed by
        // the formatted time and ")".
        assertTrue(summary.contains(max + "°C (" + format(maxAt, TIME) + ")"));
        assertTrue(texts(detail.findViewById(R.id.linearLayoutEmail)).containsAll(Arrays.asList("qa@friggatrack.example", "+86 13800138000")));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        // Pager page 0 is the chart; the table checked below is on page 1.
        TitleLineChart chart = (TitleLineChart) pager.getChildAt(0);
        // The entry count is read from the chart's data field through field(), by name. It must be
        // one entry per sample.
        assertEquals(samples.size(), ((LineData) field(LineChart.class, chart.getLineChart(), "data")).getEntryCount());
        List<Float> limits = new ArrayList<>();
        for (LimitLine line : chart.getLineChart().getAxisLeft().getLimitLines()) limits.add(line.getLimit());
        // containsAll leaves the chart free to draw more limit lines than the 2 and 8 thresholds.
        assertTrue(limits.containsAll(Arrays.asList(2f, 8f)));
        pager.setCurrentItem(1);
        // idle() runs before the indicator's currentIndex is read, so the page change has been
        // handled first.
        idle();
        assertEquals(1, (int) field(Indicator.class, detail.findViewById(R.id.indicator), "currentIndex"));
        ListView table = (ListView) detail.findViewById(R.id.listData);
        // One table row per sample. Row 0 must show lastKey's time, so the table runs newest
        // first.
        assertEquals(samples.size(), table.getAdapter().getCount());
        assertEquals(format(samples.lastKey(), TIME), text(table.getAdapter().getView(0, null, table), R.id.edtMsgData));
    }

    @Test
    public void tableMarksReadingsOutsideTheThresholds() {
        // The series map is shared with the server, so it is changed under the lock. Adding at
        // lastKey minus 15 * Store.MIN would replace a sample if that key already exists; the
        // count then stays the same.
        synchronized (SERVER.store) {
            TreeMap<Long, Float> s = SERVER.store.devices.get(TAG).data.get("temp");
            s.put(s.lastKey() - 15 * Store.MIN, 1.5f);
        }
        ListView table = (ListView) openTag(TAG).findViewById(R.id.listData);
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            // Each row is built with getView(i, null, table), so every row is inflated fresh
            // instead of depending on what the ListView has laid out.
            TextView value = (TextView) table.getAdapter().getView(i, null, table).findViewById(R.id.edtAlarmName);
            String text = value.getText().toString();
            // A row must be red exactly when its text ends in an arrow. The text is the failure
            // message, so a wrong row names itself.
            assertEquals(text, text.matches(".*[↑↓]"), value.getCurrentTextColor() == Color.RED);
            if (text.matches(".*[↑↓]")) marked.add(text);
        }
        // Marked rows appear in table order. The injected 1.5 reading comes first with a down
        // arrow; the Store's own high reading follows and must read between 8.1 and 9.9 with an up
        // arrow.
        assertEquals("1.5°C ↓", marked.get(0));
        assertTrue(marked.get(1).matches("(8\\.[1-9]|9\\.\\d)°C ↑"));
    }

    @Test
    public void anonymousViewShowsOnlyWhatPublicLimitAllows() {
        // Opened with the account's publicLimit as the Store seeds it.
        TagDeviceDetailActivity detail = trackAnonymously(TAG);
        assertShown(detail, true, R.id.layoutShipment, R.id.viewPager, R.id.btnJumpToRoute, R.id.layoutFileList);
        assertShown(detail, false, R.id.layoutAlertNotification, R.id.btnJumpToReports, R.id.imgBtnCamera, R.id.imgBtnSetup, R.id.layoutEndJourney);
        synchronized (SERVER.store) {
            // Three publicLimit flags are switched off under the lock. A new anonymous screen is
            // then opened, so the detail loads again with the changed flags.
            for (String k : new String[]{"showChart", "showShipment", "showRoute"}) SERVER.store.accounts.get(0).publicLimit.addProperty(k, false);
        }
        assertShown(trackAnonymously(TAG), false, R.id.viewPager, R.id.indicator, R.id.layoutShipment, R.id.layoutFileList, R.id.btnJumpToRoute);
    }

    @Test
    public void reportShowsTheEndedOrder() {
        TagDeviceDetailActivity detail = openTag(TAG);
        // The reports button opens the tag's report list.
        detail.findViewById(R.id.btnJumpToReports).performClick();
        DeviceReportListActivity reports = next(detail, DeviceReportListActivity.class);
        View[] row = new View[1];
        // The report row is found by its address text. The hit is stored in a one-element array
        // because the lambda can only capture effectively final locals.
        waitFor("report row", () -> (row[0] = rowOf(reports.findViewById(R.id.recycler_view), "Hafenstrasse 12, Hamburg")) != null);
        row[0].performClick();
        TagDeviceDetailActivity report = next(reports, TagDeviceDetailActivity.class);
        // The report opens as another TagDeviceDetailActivity; it counts as loaded once its
        // summary has children.
        waitFor("report detail", () -> ((ViewGroup) report.findViewById(R.id.layoutSummary)).getChildCount() > 0);
        Store.Order ended;
        synchronized (SERVER.store) {
            // Order 5990 is the tag's ended order. The summary shows its bounded and unbounded
            // times as a range.
            ended = SERVER.store.order("5990");
        }
        int count = samples("5990").size();
        // The start time followed by " ~" and the end time are matched as separate texts, next to
        // the count of that order's own samples.
        assertTrue(texts(report.findViewById(R.id.layoutSummary)).containsAll(Arrays.asList(count + "/" + Store.TAG_TOTAL_LIMIT,
                format(ended.bounded, TIME) + " ~", format(ended.unbounded, TIME))));
        assertEquals(detail.getString(R.string.detail_report_device_id, TAG), text(report.getWindow().getDecorView(), R.id.tvReportDeviceId));
        // A report hides the battery, the running-report section and the reports button.
        assertShown(report, false, R.id.layoutBattery, R.id.layoutReportRunning, R.id.btnJumpToReports);
        assertEquals(count, ((ListView) report.findViewById(R.id.listData)).getAdapter().getCount());
        // The shipment section shows the ended order's shipment id, not the id of the active
        // order.
        assertTrue(texts(report.findViewById(R.id.layoutShipment)).contains("DW1712800000000"));
    }

    @Test
    public void routeButtonListsTheTagEventsAndMapsItsPoints() {
        long readAt;
        synchronized (SERVER.store) {
            // The time of the tag's latest type 3 event is captured before another event is added,
            // so the read row's time can be checked against it.
            readAt = SERVER.store.lastEvent(TAG, 3).time;
            Store.Event failed = new Store.Event();
            failed.terNo = TAG;
            failed.type = 3;
            // With email and description empty, the row must read "Public", show no location and
            // the off icon, and be disabled.
            failed.email = failed.desc = "";
            // One Store.MIN before now, so it is newer than the Store's read event and lands in
            // row 0.
            failed.time = System.currentTimeMillis() - Store.MIN;
            SERVER.store.events.add(failed);
        }
        TagDeviceDetailActivity detail = openTag(TAG);
        detail.findViewById(R.id.btnJumpToRoute).performClick();
        TagEventActivity events = next(detail, TagEventActivity.class);
        ListView list = (ListView) events.findViewById(R.id.listEvents);
        AMap map = ((MapView) events.findViewById(R.id.mapView)).getMap();
        // Three rows: the added event, the Store's read and the start.
        waitFor("events", () -> list.getAdapter().getCount() == 3);
        // The order's located events, the start and the read, drawn once the map has loaded: a marker each, one line in order.
        String route = Arrays.asList(new LatLng(31.2213, 121.5440), new LatLng(50.0508, 8.5707)).toString();
        // Both counts are awaited in one condition, so neither list is compared before the other
        // has been drawn.
        waitFor("the route", () -> map.getMapScreenMarkers().size() == 2 && map.getPolylines().size() == 1);
        // Both lists are compared as toString text, which checks order as well as positions.
        assertEquals(route, map.getPolylines().get(0).getOptions().getPoints().toString());
        List<LatLng> marked = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) marked.add(m.getPosition());
        assertEquals(route, marked.toString());
        View failed = list.getAdapter().getView(0, null, list), read = list.getAdapter().getView(1, null, list);
        // row() yields the name, the contact, the location, the icon resource and whether the row
        // can be tapped.
        assertEquals(Arrays.asList("Read data", "Public", "", R.mipmap.off, false), row(failed));
        assertEquals(Arrays.asList("Read data", EMAIL, "Frankfurt Airport Cargo City", R.mipmap.on, true), row(read));
        // Event rows use a shorter pattern than TIME, without the year.
        assertEquals(format(readAt, "HH:mm:ss dd/MM"), text(read, R.id.edtDateTime));
        assertEquals("Start tag", text(list.getAdapter().getView(2, null, list), R.id.edtAlarmName));
        // Only an enabled row is expected to open the location dialog; the latest dialog must show
        // the read event's place.
        read.findViewById(R.id.layoutContainer).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Frankfurt Airport Cargo City"));
    }

    @Test
    public void filesListPreviewAndUploadAPhoto() throws Exception {
        TagDeviceDetailActivity detail = openTag(TAG);
        // The Store's first file is listed before its thumbnail is tapped.
        waitFor("file list", () -> texts(detail.findViewById(R.id.layoutFileList)).contains("Seal at loading"));
        ListView files = (ListView) detail.findViewById(R.id.listFiles);
        files.getAdapter().getView(0, null, files).findViewById(R.id.imgThumbnail).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        // The wait ends on either outcome of loading the preview, so a failed load does not time
        // out. The next line then requires that the error layout stayed hidden.
        waitFor("preview", () -> ((ImageView) preview.findViewById(R.id.imageView)).getDrawable() != null
                || preview.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, preview.findViewById(R.id.layoutError).getVisibility());

        detail.findViewById(R.id.imgBtnCamera).performClick();
        // forResult captures the camera button's request, so finishTo can later hand the dialog's
        // result back to detail.
        Screen<FileUploadDialogActivity> upload = forResult(detail, FileUploadDialogActivity.class);
        upload.activity.findViewById(R.id.btnSelectImage).performClick();
        // The picker is only recorded, not run. Its action must be ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult pick = shadowOf(upload.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Decoded bytes that the preview can show as an image. They are written to the cache
        // directory and returned as a file Uri in the picker's result.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        File picked = new File(upload.activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png);
        }
        // Delivers the picker's result to the upload dialog as a reply to the recorded request.
        shadowOf(upload.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(((ImageView) upload.activity.findViewById(R.id.imgPreview)).getDrawable());
        type(upload.activity, R.id.edtDesc, "Pallet on arrival");
        upload.activity.findViewById(R.id.btnUpload).performClick();
        // The dialog finishes once the upload has gone through.
        waitFor("upload", upload.activity::isFinishing);
        synchronized (SERVER.store) {
            // The newest upload is the last file in the list. It must carry the typed description,
            // the tag, its active order 6001, the logged-in user and the exact bytes picked.
            Store.FileItem last = SERVER.store.files.get(SERVER.store.files.size() - 1);
            assertEquals(Arrays.asList("Pallet on arrival", TAG, "6001", EMAIL), Arrays.asList(last.desc, last.terNo, last.orderId, last.uploader));
            assertTrue(Arrays.equals(png, last.data));
        }
        // Once the dialog's result is handed back, the detail lists the new file. Together with
        // the Store's one earlier file that makes two.
        upload.finishTo(detail);
        waitFor("uploaded file listed", () -> texts(detail.findViewById(R.id.layoutFileList)).contains("Pallet on arrival"));
        assertEquals(2, files.getAdapter().getCount());
    }

    @Test
    public void uploadNeedsAPictureAndCancelKeepsTheList() {
        // A second tag that has no files, so its empty-list layout shows.
        TagDeviceDetailActivity detail = openTag("E0040150A1B2C4");
        waitFor("empty file list", () -> detail.findViewById(R.id.layoutNoResult).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.imgBtnCamera).performClick();
        Screen<FileUploadDialogActivity> upload = forResult(detail, FileUploadDialogActivity.class);
        // Uploading with no image picked is refused with a toast, and the dialog stays open.
        upload.activity.findViewById(R.id.btnUpload).performClick();
        assertEquals(detail.getString(R.string.file_upload_no_image), ShadowToast.getTextOfLatestToast());
        assertFalse(upload.activity.isFinishing());
        upload.activity.findViewById(R.id.btnCancel).performClick();
        // Cancel finishes the dialog, and its result is still handed to detail. The Store keeps
        // only its one seeded file.
        upload.finishTo(detail);
        synchronized (SERVER.store) {
            assertEquals(1, SERVER.store.files.size());
        }
        assertShown(detail, true, R.id.layoutNoResult);
        assertEquals(0, ((ListView) detail.findViewById(R.id.listFiles)).getAdapter().getCount());
    }

    /**
     * Reads one event row into a list comparable with Arrays.asList. The icon is identified
     * through its drawable's shadow by the resource it was created from.
     */
    private static List<Object> row(View event) {
        return Arrays.asList(text(event, R.id.edtAlarmName), text(event, R.id.edtMsgData), text(event, R.id.edtThreshold),
                shadowOf(((ImageView) event.findViewById(R.id.imgResult)).getDrawable()).getCreatedFromResId(),
                event.findViewById(R.id.layoutContainer).isEnabled());
    }

    /**
     * Copied under the lock, so later changes to the Store by the server or by a test do not alter
     * the expected values.
     */
    private static TreeMap<Long, Float> samples(String orderId) {
        synchronized (SERVER.store) {
            return new TreeMap<>(SERVER.store.series(SERVER.store.order(orderId), "temp"));
        }
    }

    private static void assertShown(Activity a, boolean shown, int... ids) {
        // The resource entry name is the failure message, naming the view with the wrong
        // visibility. Only the view's own flag is checked, not its parents'.
        for (int id : ids) assertEquals(a.getResources().getResourceEntryName(id), shown, a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    // ---- shared with the other tag tests ----

    /** A screen started for a result, with the request that started it. */
    static class Screen<T extends Activity> {
        /**
         * The started screen, and the intent that started it. finishTo needs that intent to
         * address the reply.
         */
        final T activity;
        final Intent request;

        Screen(T activity, Intent request) {
            this.activity = activity;
            this.request = request;
        }

        /** The screen has finished as the user left it: its result goes back to the caller. */
        void finishTo(Activity caller) {
            // Fails unless the screen has finished. The result code and intent it set are
            // delivered to the caller as the reply to the same request, and idle() then lets the
            // caller handle them.
            assertTrue(activity.isFinishing());
            shadowOf(caller).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            idle();
        }
    }

    static <T extends Activity> Screen<T> forResult(Activity from, Class<T> type) {
        Intent[] request = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            // Each check takes the next recorded for-result start. A start for another class is
            // dropped, and once a match is found it is kept in the array.
            ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
            if (r != null && type.getName().equals(r.intent.getComponent().getClassName())) request[0] = r.intent;
            return request[0] != null;
        });
        // Starts the activity with the captured intent, so it receives the same extras the app
        // sent.
        return new Screen<>(start(type, request[0]), request[0]);
    }

    /** Logs in, taps the tag's row in the device list and waits until its detail has loaded. */
    static TagDeviceDetailActivity openTag(String terNo) {
        DeviceMainActivity main = login();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        View[] row = new View[1];
        waitFor("device list row " + terNo, () -> {
            // If the list has rows but not this one, it scrolls half its height, so the
            // RecyclerView binds further rows before the next check.
            row[0] = rowOf(list, terNo);
            if (row[0] == null && list.getChildCount() > 0) list.scrollBy(0, list.getHeight() / 2);
            return row[0] != null;
        });
        row[0].performClick();
        TagDeviceDetailActivity detail = next(main, TagDeviceDetailActivity.class);
        // The summary gets children once the detail's data has loaded.
        waitFor("tag detail", () -> ((ViewGroup) detail.findViewById(R.id.layoutSummary)).getChildCount() > 0);
        return detail;
    }

    /** The anonymous path: the tag's ID typed into "track shipment" on the login screen. */
    static TagDeviceDetailActivity trackAnonymously(String terNo) {
        // Login is started with no intent; track() enters the ID.
        LoginActivity login = start(LoginActivity.class, null);
        track(login, terNo);
        TagDeviceDetailActivity detail = next(login, TagDeviceDetailActivity.class);
        waitFor("public tag detail", () -> ((ViewGroup) detail.findViewById(R.id.layoutSummary)).getChildCount() > 0);
        return detail;
    }

    static String format(long time, String pattern) {
        // A new SimpleDateFormat on each call, using the default time zone and locale.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
