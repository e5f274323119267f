/*
 * Drives tag reads over NFC on the login and main screens: GeneralNFC's instance holds the tag
 * state the app reads, Robolectric's NfcAdapter shadow delivers the tap, and LocationManager
 * shadows supply the position sent with the read. Each test prepares tags and server orders,
 * starts a screen, opens the read dialog by its menu text and taps a tag. It then settles the main
 * looper in 100 ms steps until a dialog title, a started activity or a server record shows the
 * outcome. Every store access holds the store's lock.
 */
package com.dorrovia.friggatrack;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovia.friggatrack.stubserver.Store;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.LoginActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;
import com.dorrovia.friggatrack.widget.NfcNoticeDialog;
import com.fmsh.nfcinstruct.GeneralNFC;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading tags over NFC on the login and main screens; NFC missing or off. */
public class NfcReadJobsTest extends AppTestCase {
    /**
     * Tag UIDs of 14 hex digits; UNKNOWN is never added to the server by these tests.
     */
    static final String C3 = "E0040150A1B2C3", C4 = "E0040150A1B2C4", UNKNOWN = "E0040150A1B2FF";

    @Before
    public void nfcAndLocation() {
        // Runs before each test, because Robolectric resets shadows between tests.
        setUpNfc();
    }

    @Test
    public void loginScreenReadsARunningTagUploadsItsRecordsAndOpensItsDetail() {
        tag(C4, true);
        // The newest stored sample before the read, so the test can show that the upload added a
        // later one.
        long lastBefore = lastSample(C4).getKey();
        // The fix goes to the application's LocationManager before the screen starts; that is the
        // one the location client reads.
        fixOnDevice(RuntimeEnvironment.getApplication());
        LoginActivity login = startLogin();
        clickText(login, login.getString(R.string.tag_event_name_read_data));
        tap(login, C4);

        // nextSettled keeps the looper's clock moving, since the dialog's steps are delayed.
        TagDeviceDetailActivity detail = nextSettled(login, TagDeviceDetailActivity.class);
        settle("detail", () -> find(detail.getWindow().getDecorView(), C4) != null);
        // A successful read also puts the UID into the track field.
        assertEquals(C4, ((EditText) login.findViewById(R.id.edtTrackShipment)).getText().toString());
        Map.Entry<Long, Float> last = lastSample(C4);
        assertTrue(last.getKey() > lastBefore);
        // The last uploaded sample has the 21.5 degrees that tag() gave the logger.
        assertEquals(21.5f, last.getValue(), 0.01f);
        // The read's event of type 3 is uploaded; from the login screen it has an empty email, and
        // it has the phone's fix.
        Store.Event read = newEvent(C4, 3);
        assertEquals("", read.email);
        assertEquals(31.2, read.lat, 1e-6);
        assertEquals(121.5, read.lng, 1e-6);
        // The location client had the phone's fix: the screen never asked LocationManager itself.
        assertTrue(shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void loginScreenStopsOnAFrequentlyReadTagAndOnlyReportsAnInactiveOne() {
        tag(C3, true);
        // A type-3 event only five seconds old makes the coming read of C3 count as too frequent.
        synchronized (SERVER.store) {
            Store.Event e = new Store.Event();
            e.terNo = C3;
            e.type = 3;
            e.time = System.currentTimeMillis() - 5000;
            SERVER.store.events.add(e);
        }
        LoginActivity login = startLogin();
        clickText(login, login.getString(R.string.tag_event_name_read_data));
        // No fix was set in this test, so the screen falls back to LocationManager; locate waits
        // for that request and then supplies the fix.
        locate(login);
        tap(login, C3);
        awaitNfcTitle(login.getString(R.string.nfc_read_frequently));
        // The refused read stored no realtime value.
        assertNull(realtime(C3));

        // C4 gets an order that ended a minute ago and a tag that stopped, so its read only
        // reports it.
        endOrder(C4);
        tag(C4, false);
        clickText(login, login.getString(R.string.tag_event_name_read_data));
        tap(login, C4);
        nextSettled(login, TagDeviceDetailActivity.class);
        newEvent(C4, 3);
        // The event is uploaded, but no realtime value is stored.
        assertNull(realtime(C4));
    }

    @Test
    public void mainScreenReadUploadsRecordsAndEventThenOpensTheDetail() {
        tag(C4, true);
        fixOnDevice(RuntimeEnvironment.getApplication());
        DeviceMainActivity main = login();
        clickText(main, main.getString(R.string.tag_event_name_read_data));
        tap(main, C4);

        TagDeviceDetailActivity detail = nextSettled(main, TagDeviceDetailActivity.class);
        settle("detail", () -> find(detail.getWindow().getDecorView(), C4) != null);
        // On the main screen the UID goes into the search box instead.
        assertEquals(C4, ((EditText) main.findViewById(R.id.edtSearchKey)).getText().toString());
        assertEquals(21.5f, lastSample(C4).getValue(), 0.01f);
        Store.Event read = newEvent(C4, 3);
        // Logged in, the event carries the account's EMAIL, where the login screen's read sends an
        // empty one.
        assertEquals(EMAIL, read.email);
        assertEquals(31.2, read.lat, 1e-6);
        assertEquals(121.5, read.lng, 1e-6);
    }

    @Test
    public void mainScreenRefusesOtherTagsUnbindsAStoppedOneAndFillsSearchFromABackgroundTap() {
        tag(C3, false);
        // UNKNOWN is known to GeneralNFC only; reading it later ends with err_tag_not_found.
        GeneralNFC.getInstance().putTag(UNKNOWN);
        DeviceMainActivity main = login();
        // A tap with no read dialog open only puts the UID into the search box.
        tap(main, C3);
        settle("UID in search box", () -> C3.equals(((EditText) main.findViewById(R.id.edtSearchKey)).getText().toString()));

        clickText(main, main.getString(R.string.tag_event_name_read_data));
        locate(main);
        tap(main, UNKNOWN);
        awaitNfcTitle(main.getString(R.string.err_tag_not_found));

        clickText(main, main.getString(R.string.tag_event_name_read_data));
        tap(main, C3);
        // Reading the stopped C3 ends its order on the server.
        TagDeviceDetailActivity detail = nextSettled(main, TagDeviceDetailActivity.class);
        synchronized (SERVER.store) {
            // No active order is left for C3, and order "6001" now has its unbounded time set.
            assertNull(SERVER.store.activeOrder(C3));
            assertNotNull(SERVER.store.order("6001").unbounded);
        }
        settle("ended detail", () -> find(detail.getWindow().getDecorView(), C3) != null);
        // After the order has ended, the end-journey section is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutEndJourney).getVisibility());
    }

    @Test
    public void nfcMissingOffOrAnUnsupportedTagGiveTheAppsMessages() {
        // Without NFC hardware the read menu shows err_tag_not_support straight away.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        LoginActivity noNfc = startLogin();
        clickText(noNfc, noNfc.getString(R.string.tag_event_name_read_data));
        assertNotNull(dialogShowing(noNfc.getString(R.string.err_tag_not_support)));

        ShadowNfcAdapter.setNfcHardwareExists(true);
        Application app = RuntimeEnvironment.getApplication();
        // Hardware is present but NFC is off: the read menu prompts to open NFC, and its setting
        // button starts the system NFC settings for a result.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        LoginActivity login = startLogin();
        clickText(login, login.getString(R.string.tag_event_name_read_data));
        Dialog prompt = dialogShowing(login.getString(R.string.open_nfc));
        assertNotNull(prompt);
        find(prompt.getWindow().getDecorView(), login.getString(R.string.setting)).performClick();
        Intent settings = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NFC_SETTINGS, settings.getAction());

        // NFC is switched on before the result comes back, so on return the screen opens its NFC
        // dialog.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf(login).receiveResult(settings, Activity.RESULT_OK, null);
        settle("NFC dialog", () -> nfcDialog() != null);
        // UNKNOWN was not put into GeneralNFC in this test, and the read reports nfc_not_support.
        tap(login, UNKNOWN);
        awaitNfcTitle(login.getString(R.string.nfc_not_support));
    }

    // ---- helpers shared with NfcTagJobsTest ----

    /** NFC hardware on and enabled, location permissions granted. */
    static void setUpNfc() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** The login screen, past its delayed switch to background tag reads. */
    static LoginActivity startLogin() {
        LoginActivity login = start(LoginActivity.class, null);
        // Moves the main looper's clock on one second, so the screen's delayed switch has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return login;
    }

    /**
     * A logger tag on the GeneralNFC side, started when its server order was bound (else an hour ago),
     * sampling 21.5 degrees every 10 min; a stopped one stopped a minute ago.
     */
    static GeneralNFC.TagState tag(String uid, boolean running) {
        // putTag gives the state the app reads for this UID; the fields below fill it in.
        GeneralNFC.TagState t = GeneralNFC.getInstance().putTag(uid);
        long now = System.currentTimeMillis();
        synchronized (SERVER.store) {
            Store.Order o = SERVER.store.currentOrder(uid);
            // startTime is in seconds: the bound time in ms divided by 1000, or an hour before now
            // when the UID has no current order.
            t.startTime = (o != null ? o.bounded : now - 3600000) / 1000;
        }
        t.running = running;
        // stopTime 0 marks a running tag; a stopped one gets 60 s before now, also in seconds.
        t.stopTime = running ? 0 : now / 1000 - 60;
        t.interval = 600;
        t.temp = 21.5f;
        return t;
    }

    static void endOrder(String terNo) {
        synchronized (SERVER.store) {
            // Expects an active order for terNo and marks it unbound one minute ago.
            SERVER.store.activeOrder(terNo).unbounded = System.currentTimeMillis() - 60000;
        }
    }

    static Map.Entry<Long, Float> lastSample(String terNo) {
        synchronized (SERVER.store) {
            // lastEntry gives the highest key of the temp series, which is the latest sample.
            return SERVER.store.devices.get(terNo).data.get("temp").lastEntry();
        }
    }

    static Float realtime(String terNo) {
        synchronized (SERVER.store) {
            return SERVER.store.devices.get(terNo).realtime;
        }
    }

    static Store.Event lastEvent(String terNo, int type) {
        synchronized (SERVER.store) {
            return SERVER.store.lastEvent(terNo, type);
        }
    }

    /** The event of that type the app uploads now (events go up beside the other requests). */
    static Store.Event newEvent(String terNo, int type) {
        // The event must be under a minute old, so an older one left in the store is not taken for
        // the new upload.
        settle("event " + type, () -> lastEvent(terNo, type) != null
                && Math.abs(System.currentTimeMillis() - lastEvent(terNo, type).time) < 60000);
        return lastEvent(terNo, type);
    }

    /** Runs the main looper, moving its clock on (the NFC dialog's steps are delayed), until done holds. */
    static void settle(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            // Each poll first moves the main looper 100 ms of its clock, so delayed posts come due
            // before done is checked.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    static <T extends Activity> T nextSettled(Activity from, Class<T> type) {
        settle(type.getSimpleName(), () -> {
            // Peeking leaves the intent queued for next to take; only the first queued intent is
            // looked at.
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        });
        return next(from, type);
    }

    /**
     * With no fix on the phone the location client reports an error and the screen asks LocationManager
     * itself; once it has, the phone gets a fix.
     */
    static void locate(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Waits until the screen has registered a listener on this activity's LocationManager.
        settle("location request", () -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        fixOnDevice(activity);
    }

    /**
     * The phone gets a GPS fix at 31.2 N, 121.5 E, seen through {@code context}'s LocationManager (Robolectric keeps one
     * per context; the location client reads the application's).
     */
    static void fixOnDevice(Context context) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // simulateLocation hands the fix to that manager's listeners.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Holds a tag against the phone: the reader-mode callback the screen registered gets it. */
    static void tap(Activity activity, String uid) {
        // Two hex digits make one byte, so a 14-digit UID gives 7 bytes, with "E0" becoming 0xE0.
        byte[] id = new byte[uid.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
        }
        // A mock tag whose ID is the parsed UID.
        Tag tag = Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, 0);
        // The shadow adapter delivers it to the reader-mode callback the screen registered.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag);
    }

    static NfcNoticeDialog nfcDialog() {
        // Searches newest first, so the latest NfcNoticeDialog that is still showing wins; returns
        // null when none is showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof NfcNoticeDialog && shown.get(i).isShowing()) return (NfcNoticeDialog) shown.get(i);
        }
        return null;
    }

    /** Waits until the NFC dialog's title (its result once the progress ends) reads {@code title}. */
    static NfcNoticeDialog awaitNfcTitle(String title) {
        // contentEquals compares the title's characters with the CharSequence from getText, with
        // no toString needed.
        settle("NFC dialog: " + title, () -> nfcDialog() != null
                && title.contentEquals(((TextView) nfcDialog().findViewById(R.id.tvTitle)).getText()));
        return nfcDialog();
    }

    static Dialog dialogShowing(String text) {
        // Returns the first showing dialog, oldest first, whose views contain that text, or null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }
}
