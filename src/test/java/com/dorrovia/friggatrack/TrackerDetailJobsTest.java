/*
 * Tests a tracker's detail screen, the anonymous view, starting and ending a journey, and the PDF
 * report, all against the stub Store. openTracker returns an ActivityController, so a test can
 * drive the screen's lifecycle as well as read it. shown() counts a view as visible only when
 * every one of its ancestors is visible too. Tests set Store state under its lock before acting,
 * wait for the UI, then read the order back. startJourney sets the JVM's default zone for the
 * dialogs and restores it in finally.
 */
package com.dorrovia.friggatrack;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.dorrovia.friggatrack.constants.TimezoneArray;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.LoginActivity;
import com.dorrovia.friggatrack.view.activity.PdfActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tracker's detail, starting and ending its journey, and its PDF report. */
public class TrackerDetailJobsTest extends AppTestCase {

    @Test
    public void showsTrackerDetailFromTheList() {
        // get() is the activity; the controller is not needed here.
        DeviceDetailActivity detail = openTracker(login(), "FT100001").get();
        List<String> texts = texts(detail.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("FT100001", "82%", "About 41.5 days of battery left", "SH-2024-0415",
                "Hangzhou Central Pharmacy", "Shanghai ~ Hangzhou", "Asia/Shanghai", "Dorrovia Cold Chain",
                "2.0 °C ~ 8.0 °C", "30 % ~ 80 %", "30 minutes", "10 minutes")));
        // Two data cells and two notification cells.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.gridLayoutData)).getChildCount());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.gridLayoutNotifications)).getChildCount());
        // A running journey shows setup, end and reports, but no start button.
        assertTrue(shown(detail, R.id.imgBtnSetup) && shown(detail, R.id.layoutEndJourney) && shown(detail, R.id.btnJumpToReports));
        assertFalse(shown(detail, R.id.btnStartJourney));
    }

    @Test
    public void anonymousViewerSeesOnlyWhatPublicLimitAllows() {
        DeviceDetailActivity detail = queryAnonymously();
        assertTrue(shown(detail, R.id.layoutShipment) && shown(detail, R.id.btnJumpToChart) && shown(detail, R.id.layoutReportRunning));
        assertFalse(shown(detail, R.id.layoutAlertNotification) || shown(detail, R.id.imgBtnSetup) || shown(detail, R.id.btnJumpToReports)
                || shown(detail, R.id.layoutEndJourney));

        synchronized (SERVER.store) {
            // Every key the account already has in publicLimit is set to false.
            for (String k : SERVER.store.accounts.get(0).publicLimit.keySet()) SERVER.store.accounts.get(0).publicLimit.addProperty(k, false);
        }
        // A new anonymous query loads the detail again. Each id's entry name labels its failure.
        detail = queryAnonymously();
        for (int id : new int[]{R.id.btnJumpToChart, R.id.btPrinter, R.id.layoutReportRunning, R.id.btnJumpToMessage, R.id.btnJumpToRoute,
                R.id.layoutShipment, R.id.layoutAlertNotification, R.id.layoutThreshold, R.id.layoutInterval, R.id.imgBtnSetup}) {
            assertFalse(detail.getResources().getResourceEntryName(id), shown(detail, id));
        }
    }

    /** The start time keeps the fraction of the zone's offset (Kathmandu: UTC+5:45). */
    @Test
    public void startsJourneyAtThePickedTimeInTheChosenZone() {
        // Clears started, so the detail offers the start button.
        idleOrder();
        DeviceMainActivity main = login();
        DeviceDetailActivity detail = openTracker(main, "FT100001").get();
        assertFalse(shown(detail, R.id.layoutEndJourney));
        // 08:30:00 three days back, with nanos zeroed so the stored milliseconds compare exactly.
        LocalDateTime at = LocalDateTime.now().minusDays(3).withHour(8).withMinute(30).withSecond(0).withNano(0);
        startJourney(detail, at, "Asia/Kathmandu");

        waitFor("the journey to start", () -> !shown(detail, R.id.btnStartJourney));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        synchronized (SERVER.store) {
            // 08:30 at UTC+5:45 is 02:45 UTC, so started must be that instant in milliseconds.
            assertEquals(at.toEpochSecond(ZoneOffset.ofHoursMinutes(5, 45)) * 1000, (long) SERVER.store.order("5001").started);
        }
        // Reopened from the same main screen, the detail shows end instead of start.
        DeviceDetailActivity again = openTracker(main, "FT100001").get();
        assertTrue(shown(again, R.id.layoutEndJourney));
        assertFalse(shown(again, R.id.btnStartJourney));
    }

    @Test
    public void startPickerStopsAt30DaysBackAndServerRefusalsShow() {
        idleOrder();
        DeviceDetailActivity detail = openTracker(login(), "FT100001").get();
        detail.findViewById(R.id.btnStartJourney).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.etExpBTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // 31 days back disables OK; 29 days back enables it.
        pickTime(picker, LocalDateTime.now().minusDays(31));
        assertFalse(picker.findViewById(R.id.btnDatePickOk).isEnabled());
        pickTime(picker, LocalDateTime.now().minusDays(29));
        assertTrue(picker.findViewById(R.id.btnDatePickOk).isEnabled());
        // Both dialogs are cancelled, so nothing is sent.
        picker.findViewById(R.id.btnDatePickCancel).performClick();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        synchronized (SERVER.store) {
            // Binding the device now makes a start two days earlier invalid, and the server
            // refuses it.
            SERVER.store.devices.get("FT100001").bind = System.currentTimeMillis();
        }
        startJourney(detail, LocalDateTime.now().minusDays(2), null);
        waitFor("the refusal", () -> detail.getString(R.string.err_start_journey_expbtime_earlier_then_time).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(detail, R.id.btnStartJourney));
        synchronized (SERVER.store) {
            // The refusal leaves the order unstarted.
            assertNull(SERVER.store.order("5001").started);
        }
    }

    @Test
    public void endsJourneyAfterConfirming() {
        // The controller is kept so the screen can later be taken away and back.
        ActivityController<DeviceDetailActivity> ctl = openTracker(login(), "FT100001");
        DeviceDetailActivity detail = ctl.get();
        clickText(detail, detail.getString(R.string.detail_section_end));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation's message is read through its shadow.
        assertEquals(detail.getString(R.string.detail_end_dialog_content), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the end button to go", () -> !shown(detail, R.id.layoutEndJourney));
        synchronized (SERVER.store) {
            // A non-null unbounded marks the order as ended.
            assertTrue(SERVER.store.order("5001").unbounded != null);
        }
        // Back on the screen the ended order can no longer be set, and a new journey can start.
        ctl.pause().stop().restart().start().resume();
        waitFor("the reload", () -> shown(detail, R.id.btnStartJourney));
        assertFalse(shown(detail, R.id.imgBtnSetup) || shown(detail, R.id.layoutEndJourney));
    }

    @Test
    public void endJourneyCancelSendsNothingAndARefusalKeepsTheButton() {
        DeviceDetailActivity detail = openTracker(login(), "FT100001").get();
        clickText(detail, detail.getString(R.string.detail_section_end));
        // Cancel must send nothing, so unbounded stays null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        synchronized (SERVER.store) {
            assertNull(SERVER.store.order("5001").unbounded);
            // Ends the order in the Store directly, so the next confirmation gets the server's
            // refusal.
            SERVER.store.order("5001").unbounded = System.currentTimeMillis();
        }
        clickText(detail, detail.getString(R.string.detail_section_end));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> detail.getString(R.string.err_is_due).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(detail, R.id.layoutEndJourney));
    }

    @Test
    public void downloadsTheServersPdfAfterStoragePermission() throws Exception {
        DeviceDetailActivity detail = openTracker(login(), "FT100001").get();
        detail.findViewById(R.id.btnRunningPDF).performClick();
        // The first click only asks for storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        PdfActivity pdf = grantStorage(detail);
        // The folder the downloaded file must land in.
        File dir = new File(pdf.getExternalFilesDir(""), "FriggaTrack");
        try {
            waitFor("the PDF's pages", () -> ((ViewGroup) pdf.findViewById(R.id.layoutPages)).getChildCount() > 0);
        } catch (Throwable e) {
            // PdfRenderer is native and has no Robolectric shadow: the page rendering in showPdf cannot run on the JVM.
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // Only the failure of that rendering call is tolerated. Any other error, including a
            // timeout with some other cause, is rethrown.
            if (!trace.toString().contains("android.graphics.pdf.PdfRenderer.<init>")
                    || !trace.toString().contains("PdfActivity.showPdf")) throw e;
        }
        String[] files = dir.list();
        // Exactly one file. Its name starts with the tracker, the order and the order's start
        // time.
        assertEquals(1, files.length);
        synchronized (SERVER.store) {
            // The running report covers the journey from its start.
            assertTrue(files[0].startsWith("FT100001_5001_" + SERVER.store.order("5001").started + "_"));
            // The file's bytes must equal the Store's PDF kept under the same name.
            assertArrayEquals(SERVER.store.pdfs.get(files[0]), Files.readAllBytes(new File(dir, files[0]).toPath()));
        }
    }

    @Test
    public void pdfNeedsPermissionAndAnId() {
        DeviceDetailActivity detail = openTracker(login(), "FT100001").get();
        detail.findViewById(R.id.btnRunningPDF).performClick();
        // A denied result shows the permission toast, and no PdfActivity starts.
        detail.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(detail.getString(R.string.pdf_write_storage_permission), ShadowToast.getTextOfLatestToast());
        assertNoneStarted(detail, PdfActivity.class);

        // Started straight, without ids: a report asks for the order id, and a running PDF asks
        // for the device id.
        start(PdfActivity.class, new Intent(detail, PdfActivity.class).putExtra("is_report", true));
        waitFor("the order id message", () -> "Empty orderId".equals(ShadowToast.getTextOfLatestToast()));
        start(PdfActivity.class, new Intent(detail, PdfActivity.class).putExtra("is_report", false));
        waitFor("the device id message", () -> "Empty device id".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers, also used by the other tracker job tests ----

    /** The order of FT100001 as a tracker just bound: the journey not started yet. */
    private static void idleOrder() {
        synchronized (SERVER.store) {
            SERVER.store.order("5001").started = null;
        }
    }

    /** Start button, expected time and zone (null keeps "UTC"), then both confirmations, on a phone at UTC+8. */
    private static void startJourney(DeviceDetailActivity detail, LocalDateTime at, String zone) {
        TimeZone phone = TimeZone.getDefault();
        // The phone's zone is saved and replaced with UTC+8, then restored in finally even when a
        // step fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            detail.findViewById(R.id.btnStartJourney).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ask.findViewById(R.id.etExpBTime).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            pickTime(picker, at);
            // OK closes the picker and puts the picked time into the start dialog.
            picker.findViewById(R.id.btnDatePickOk).performClick();
            if (zone != null) {
                ask.findViewById(R.id.etTimezoneSelector).findViewById(R.id.value).performClick();
                int row = 0;
                while (!zone.equals(TimezoneArray.data[row][1])) row++;
                // Clicking that position in the zone list selects the zone.
                ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, row);
            }
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle() lets the first confirmation show the second dialog before it is read.
            idle();
            // The second dialog's OK is its negative button.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    private static PdfActivity grantStorage(Activity from) {
        // Granted in the shadow application first, so a permission check passes, then a granted
        // result is delivered; the detail then starts PdfActivity.
        shadowOf(from.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        from.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        return next(from, PdfActivity.class);
    }

    private static DeviceDetailActivity queryAnonymously() {
        LoginActivity login = start(LoginActivity.class, null);
        track(login, "FT100001");
        DeviceDetailActivity detail = next(login, DeviceDetailActivity.class);
        // The data grid fills once the anonymous detail has loaded.
        waitFor("the detail", () -> ((ViewGroup) detail.findViewById(R.id.gridLayoutData)).getChildCount() > 0);
        return detail;
    }

    /** Taps the tracker's row in the device list and waits for its detail to load. */
    static ActivityController<DeviceDetailActivity> openTracker(DeviceMainActivity main, String terNo) {
        // The row is looked up again after the wait, because the lambda's result is not kept.
        waitFor("the list", () -> rowOf(main.getWindow().getDecorView(), terNo) != null);
        rowOf(main.getWindow().getDecorView(), terNo).performClick();
        // follow returns a controller for the detail that the click started.
        ActivityController<DeviceDetailActivity> ctl = follow(main, DeviceDetailActivity.class);
        waitFor("the detail", () -> ((ViewGroup) ctl.get().findViewById(R.id.gridLayoutData)).getChildCount() > 0);
        return ctl;
    }

    /** Whether the view and all its parents are visible. */
    static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        while (v != null && v.getVisibility() == View.VISIBLE) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // The second lookup makes a missing id read as not shown, since a null v would otherwise
        // read as shown.
        return activity.findViewById(id) != null && v == null;
    }
}
