/*
 * Drives the device console, the tag start form and a tag's detail page through simulated NFC
 * taps, then checks the outcome in two places: the simulated tag state held by GeneralNFC and the
 * stub server's Store. Each scenario follows the same sequence. It seeds tags, opens a screen,
 * presses an action button, calls locate, taps a tag, and waits for the NFC notice dialog to show
 * a given title. more() rescans inside the same dialog. cancel() closes the dialog before another
 * button is pressed. Every read of SERVER.store holds the store's monitor.
 */
package com.dorrovia.friggatrack;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.stubserver.Store;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.TagSettingActivity;
import com.dorrovia.friggatrack.widget.NfcNoticeDialog;
import com.fmsh.nfcinstruct.GeneralNFC;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.dorrovia.friggatrack.NfcReadJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Adding, reading, starting and ending tags over NFC. */
public class NfcTagJobsTest extends AppTestCase {
    /**
     * Two tags that the console test adds to the account; they differ only in their last two
     * characters.
     */
    private static final String D5 = "E0040150A1B2D5", D6 = "E0040150A1B2D6";

    @Before
    public void nfcAndLocation() {
        setUpNfc();
    }

    @Test
    public void consoleAddsReadsAndEndsTags() {
        // putTag only makes D5 and D6 known to the simulated reader, while tag() seeds C4 and C3
        // with a running flag.
        GeneralNFC.getInstance().putTag(D5);
        GeneralNFC.getInstance().putTag(D6);
        tag(C4, true);
        tag(C3, true);
        DeviceMainActivity main = console();
        main.findViewById(R.id.btnTagAddDevice).performClick();
        locate(main);
        tap(main, D5);
        // btnCount counts tags added in this dialog session: 1 after D5, then 2 after D6 once
        // btnMore has kept the same session open.
        NfcNoticeDialog dialog = awaitNfcTitle(main.getString(R.string.msg_success));
        assertEquals("1", ((Button) dialog.findViewById(R.id.btnCount)).getText().toString());
        // btnMore is not visible until the scan result is shown, so the click waits for it.
        settle("more", () -> dialog.findViewById(R.id.btnMore).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.btnMore).performClick();
        tap(main, D6);
        assertEquals("2", ((Button) awaitNfcTitle(main.getString(R.string.msg_success)).findViewById(R.id.btnCount)).getText().toString());
        synchronized (SERVER.store) {
            assertTrue(SERVER.store.accounts.get(0).devices.containsAll(Arrays.asList(D5, D6)));
        }

        // Each console button opens its own scan dialog, so the current one is closed first.
        cancel();
        main.findViewById(R.id.btnTagReadData).performClick();
        tap(main, C4);
        awaitNfcTitle(main.getString(R.string.msg_success));
        // Reading C4 stores its sample and an event with code 3 that carries the logged-in
        // account's email.
        assertEquals(21.5f, lastSample(C4).getValue(), 0.01f);
        assertEquals(EMAIL, newEvent(C4, 3).email);

        cancel();
        main.findViewById(R.id.btnTagEnd).performClick();
        tap(main, C3);
        awaitNfcTitle(main.getString(R.string.msg_success));
        assertFalse(GeneralNFC.getInstance().getTagState(C3).running);
        assertEnded(C3, "6001");
    }

    @Test
    public void consoleRefusesAnAddedTagAndEndsOnlyActiveTagsOfTheAccount() {
        // C4 is already in the account but has no active order, so adding it is refused and ending
        // it is refused too.
        tag(C4, false);
        GeneralNFC.getInstance().putTag(UNKNOWN);
        endOrder(C4);
        DeviceMainActivity main = console();
        main.findViewById(R.id.btnTagAddDevice).performClick();
        locate(main);
        tap(main, C4);
        awaitNfcTitle(main.getString(R.string.err_device_added));

        cancel();
        main.findViewById(R.id.btnTagEnd).performClick();
        tap(main, UNKNOWN);
        awaitNfcTitle(main.getString(R.string.err_tag_not_found));
        more();
        tap(main, C4);
        awaitNfcTitle(main.getString(R.string.err_end_is_not_allowed));
        // The refused end must leave no event with code 4 for C4.
        assertNull(lastEvent(C4, 4));
    }

    @Test
    public void batchStartStartsATagWithTheFormsIntervalAndDelay() {
        endOrder(C4);
        GeneralNFC.TagState c4 = tag(C4, false);
        TagSettingActivity setting = tagSetting("1");
        // Picker index 1 ends up as 300 on the tag and 5 in the server's "read" interval; index 2
        // of the delay picker is 2 in both places.
        pick(setting, R.id.intervalReading, 1);
        pick(setting, R.id.intervalStartDelay, 2);
        setting.findViewById(R.id.btnStart).performClick();
        locate(setting);
        tap(setting, C4);

        settle("tag started", () -> dialogShowing(setting.getString(R.string.tag_start_finished)) != null);
        assertTrue(c4.running);
        assertEquals(300, c4.interval);
        assertEquals(2, c4.delay);
        synchronized (SERVER.store) {
            Store.Order o = SERVER.store.activeOrder(C4);
            // The tag keeps its start time in seconds while the server keeps milliseconds, hence
            // the factor 1000.
            assertEquals(c4.startTime * 1000, (long) o.bounded);
            assertEquals(5, o.interval.get("read").getAsInt());
            assertEquals(2, o.interval.get("startDelay").getAsInt());
        }
        Store.Event start = newEvent(C4, 1);
        assertEquals(c4.startTime * 1000, start.time);
        // No fix on the phone at first: the position came through the app's own LocationManager fallback.
        assertEquals(121.5, start.lng, 1e-6);
    }

    @Test
    public void batchStartRefusesUnknownBoundRunningTagsAndAWrongPhoneClock() {
        GeneralNFC.getInstance().putTag(UNKNOWN);
        tag(C3, false);
        tag(C4, true);
        // A batch count of 10 lets several refused scans happen in one session without leaving the
        // form.
        TagSettingActivity setting = tagSetting("10");
        setting.findViewById(R.id.btnStart).performClick();
        locate(setting);
        tap(setting, UNKNOWN);
        awaitNfcTitle(setting.getString(R.string.err_tag_not_found));
        more();
        tap(setting, C3);
        awaitNfcTitle(setting.getString(R.string.err_start_is_not_allowed));
        more();
        tap(setting, C4);
        // A tag that is already running gets a hint title rather than an error.
        awaitNfcTitle(setting.getString(R.string.nfc_notice_start_running_hint));

        // C4 is freed and stopped, so the only remaining reason to refuse is the server clock
        // shifted by 10 * Store.MIN.
        endOrder(C4);
        tag(C4, false);
        synchronized (SERVER.store) {
            SERVER.store.clockSkew = 10 * Store.MIN;
        }
        more();
        tap(setting, C4);
        awaitNfcTitle(setting.getString(R.string.err_tag_phone_time_not_accurate));
        // None of the refused scans may start a tag, and C3 must still be bound to order 6001.
        assertFalse(GeneralNFC.getInstance().getTagState(C3).running || GeneralNFC.getInstance().getTagState(C4).running);
        synchronized (SERVER.store) {
            assertNull(SERVER.store.activeOrder(C4));
            assertEquals("6001", SERVER.store.activeOrder(C3).orderId);
        }
    }

    @Test
    public void detailPageEndsOnlyItsOwnTag() {
        tag(C3, true);
        GeneralNFC.TagState c4 = tag(C4, true);
        DeviceMainActivity main = login();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        settle("device list", () -> list.getAdapter().getItemCount() == 5);
        // RecyclerView binds only rows in view, so position 4 is scrolled in before rowOf can find
        // C4's row.
        list.scrollToPosition(4);
        settle("C4's row", () -> rowOf(list, C4) != null);
        rowOf(list, C4).performClick();
        TagDeviceDetailActivity detail = nextSettled(main, TagDeviceDetailActivity.class);
        settle("end button", () -> detail.findViewById(R.id.layoutEndJourney).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.btnEndJourney).performClick();
        locate(detail);
        tap(detail, C3);
        // Scanning another tag from C4's page is refused, and C3 keeps running.
        awaitNfcTitle(detail.getString(R.string.err_device_not_same));
        assertTrue(GeneralNFC.getInstance().getTagState(C3).running);

        cancel();
        detail.findViewById(R.id.btnEndJourney).performClick();
        tap(detail, C4);
        // A successful end closes the dialog and hides the end layout instead of showing a success
        // title.
        settle("ended detail", () -> nfcDialog() == null
                && detail.findViewById(R.id.layoutEndJourney).getVisibility() == View.GONE);
        assertFalse(c4.running);
        assertEnded(C4, "6002");
    }

    // ---- helpers ----

    private static DeviceMainActivity console() {
        // Logs in, switches to the CONTROL tab and waits until the console's buttons exist.
        DeviceMainActivity main = login();
        tab(main, DeviceMainActivity.CONTROL);
        settle("console", () -> main.findViewById(R.id.btnTagAddDevice) != null);
        return main;
    }

    /** The console's "start tags" form, loaded, with the batch count typed in. */
    private static TagSettingActivity tagSetting(String count) {
        DeviceMainActivity main = console();
        main.findViewById(R.id.btnTagStart).performClick();
        TagSettingActivity setting = next(main, TagSettingActivity.class);
        // Waits for the form's default model, which shows 15 in the reading interval, before
        // typing the batch count.
        settle("default model", () -> "15".equals(text(setting.findViewById(R.id.intervalReading), R.id.edtInterval)));
        type(setting.findViewById(R.id.batchStartCnt), R.id.value, count);
        return setting;
    }

    /** Picks the row at {@code index} in an interval selector's picker. */
    private static void pick(Activity activity, int selector, int index) {
        // Clicking the interval field opens a dialog; its wheel is set by index and confirmed with
        // the platform's OK label.
        activity.findViewById(selector).findViewById(R.id.edtInterval).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
        wheel.setValue(index);
        find(picker.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
    }

    private static void more() {
        NfcNoticeDialog dialog = nfcDialog();
        settle("more", () -> dialog.findViewById(R.id.btnMore).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.btnMore).performClick();
        // Waits for a different NFC dialog than the old one, so the next tap reaches the new scan.
        settle("next scan", () -> nfcDialog() != null && nfcDialog() != dialog);
    }

    private static void cancel() {
        nfcDialog().findViewById(R.id.btnCancel).performClick();
        // The dialog counts as closed only once nfcDialog() finds none.
        settle("dialog closed", () -> nfcDialog() == null);
    }

    /** The order is ended on the server, with an end event from the account. */
    private static void assertEnded(String terNo, String orderId) {
        synchronized (SERVER.store) {
            // An ended order has its unbounded time set and is no longer the tag's active order;
            // the end event has code 4.
            assertNotNull(SERVER.store.order(orderId).unbounded);
            assertNull(SERVER.store.activeOrder(terNo));
        }
        assertEquals(EMAIL, newEvent(terNo, 4).email);
    }
}
