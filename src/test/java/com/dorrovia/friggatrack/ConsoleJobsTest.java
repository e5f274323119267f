/*
 * Drives the console tab, the version check and the code scanner end to end against the shared
 * server. Each test logs in or opens the login screen, acts through real views, and checks either
 * the screen or SERVER.store, always under the store's lock. Adding a tracker goes through
 * openAddDevice and then addAndToast, which waits for the server's toast. The version tests change
 * the stored version, then let the main screen's check open or skip VersionCheckDialogActivity.
 * Scanning is faked at the camera: scan starts the CaptureActivity that the screen asked for,
 * feeds it NV21 frames that frame draws from a ZXing BitMatrix, and returns its result to the
 * asking screen.
 */
package com.dorrovia.friggatrack;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.thirdparty.zxing.activity.CaptureActivity;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.view.activity.AddDeviceActivity;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.LoginActivity;
import com.dorrovia.friggatrack.view.activity.VersionCheckDialogActivity;
import com.dorrovia.friggatrack.view.fragment.ConsoleListFragment;
import com.dorrovia.friggatrack.view.fragment.DeviceListFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dorrovia.friggatrack.DeviceListJobsTest.list;
import static com.dorrovia.friggatrack.DeviceListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a tracker from the console tab, the version check, scanning codes. */
public class ConsoleJobsTest extends AppTestCase {

    /**
     * Console tab → add tracker with its code; back on the devices tab a pull-to-refresh shows it (coming
     * back to the console tab refreshes nothing: DeviceMainActivity.executeSearchInCurrentTab skips that tab).
     */
    @Test
    public void addsTrackerAndListShowsIt() throws Exception {
        DeviceMainActivity main = login();
        RecyclerView list = list(main, DeviceListFragment.class);
        // The account's five trackers must load before the tab is left, so the later count of six
        // really means one was added.
        waitFor("devices", () -> list.getAdapter().getItemCount() == 5);
        AddDeviceActivity add = openAddDevice(main);
        type(add, R.id.edtDeviceId, "FT100009");
        type(add, R.id.edtAdditionalCode, "B8D2F4");
        // The add screen answers with a toast; the success text means the server took the ID and
        // code pair.
        assertEquals(add.getString(R.string.msg_success), addAndToast(add));
        synchronized (SERVER.store) {
            assertTrue(SERVER.store.accounts.get(0).devices.contains("FT100009"));
        }
        // Finishing the add screen returns to the main screen, whose console tab is still
        // selected.
        add.finish();
        tab(main, 0);
        // pullToRefresh is given the list's parent, the layout that holds the list.
        DeviceListJobsTest.pullToRefresh((ViewGroup) list.getParent());
        // The test expects six rows, with the new tracker in the first; row may be null until the
        // list lays out, hence the null check.
        waitFor("new tracker in the list", () -> list.getAdapter().getItemCount() == 6 && row(list, 0) != null
                && find(row(list, 0), "FT100009") != null);
    }

    /** Adding a tracker: an ID not of 8 characters is refused before any request; the server's refusals show. */
    @Test
    public void addTrackerRefusals() {
        AddDeviceActivity add = openAddDevice(login());
        // Seven characters, so the screen refuses the ID with a toast at once; no request is made,
        // so no wait is needed.
        type(add, R.id.edtDeviceId, "FT10009");
        clickText(add, add.getString(R.string.device_list_add_new));
        assertEquals(add.getString(R.string.err_device_incorrect), ShadowToast.getTextOfLatestToast());

        type(add, R.id.edtDeviceId, "FT100009");
        // A code that does not match the ID: the server refuses, and the same "incorrect" text as
        // the local check is shown.
        type(add, R.id.edtAdditionalCode, "B8D2F5");
        assertEquals(add.getString(R.string.err_device_incorrect), addAndToast(add));
        // An ID the account already holds, still with the wrong code, gets the "already added"
        // text instead.
        type(add, R.id.edtDeviceId, "FT100001");
        assertEquals(add.getString(R.string.err_device_added), addAndToast(add));
        synchronized (SERVER.store) {
            // None of the refused attempts changed the account.
            assertFalse(SERVER.store.accounts.get(0).devices.contains("FT100009"));
        }
    }

    /** A newer version on the server opens the update dialog, which the user may dismiss. */
    @Test
    public void newerVersionOpensUpdateDialog() {
        setServerVersion("1.11.30", 0); // 30 > 27 as numbers
        // The main screen reached by login() starts the update dialog once its version check sees
        // the newer version.
        VersionCheckDialogActivity update = next(login(), VersionCheckDialogActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(update.getString(R.string.version_update_notice), text(dialog.getWindow().getDecorView(), R.id.tvTitle));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tvMessage).contains("1.11.30"));
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel must finish the dialog's Activity; waitFor idles until it is finishing.
        waitFor("dialog closed", update::isFinishing);
    }

    /** A forced update cannot be dismissed and comes back on every return; no newer version, no dialog. */
    @Test
    public void forcedUpdateStaysAndOlderVersionShowsNone() throws Exception {
        // updateType 1 is the forced kind, as the checks below show: the cancel button is gone and
        // the dialog cannot be cancelled.
        setServerVersion("2.0.0", 1);
        // login(), keeping the main screen's controller so that the test can leave it and come back
        ActivityController<DeviceMainActivity> main = follow(typeLogin(EMAIL, PASSWORD), DeviceMainActivity.class);
        VersionCheckDialogActivity update = next(main.get(), VersionCheckDialogActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btnCancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // Back must not close a forced update.
        update.onBackPressed();
        assertFalse(update.isFinishing());
        // Pausing and resuming the main screen runs the check again, and the dialog must be
        // started again.
        main.pause().resume();
        next(main.get(), VersionCheckDialogActivity.class);

        setServerVersion("1.11.3", 0); // older: 3 < 27 as numbers
        main.pause().resume();
        // The forced flag clears when the new answer is handled; this waits only for that first
        // effect of the answer.
        waitFor("version check", () -> !Storage.isVersionNeedForceUpdate());
        Thread.sleep(200); // the rest of the answer's callback
        // A condition that is already true makes waitFor idle the main looper exactly once,
        // running what the callback posted.
        waitFor("settled", () -> true);
        // Drains every start since the second dialog was taken; none may be another update dialog.
        assertNoneStarted(main.get(), VersionCheckDialogActivity.class);
    }

    /** The main screen's scan asks for the camera first, then a scanned bar code becomes the search. */
    @Test
    public void scanSearchesTheList() throws Exception {
        DeviceMainActivity main = login();
        RecyclerView list = list(main, DeviceListFragment.class);
        waitFor("devices", () -> list.getAdapter().getItemCount() == 5);
        clickText(main, main.getString(R.string.scan_title));
        // Robolectric records the permission request without answering it, so the test answers it
        // by hand below.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // A denial must give the permission toast and start no scanner.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.scan_permission), ShadowToast.getTextOfLatestToast());
        assertNoneStarted(main, CaptureActivity.class);

        // Once the permission is granted, the same button starts the scanner directly.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        clickText(main, main.getString(R.string.scan_title));
        // A Code 128 bar code, 300 wide and 80 high, turned so that it lies across the preview
        // frame.
        scan(main, new Code128Writer().encode("FT100003", BarcodeFormat.CODE_128, 300, 80), true);
        assertEquals("FT100003", ((EditText) main.findViewById(R.id.edtSearchKey)).getText().toString());
        // The scanned ID becomes the search key, and the list narrows to that one tracker.
        waitFor("search result", () -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null
                && find(row(list, 0), "FT100003") != null);
    }

    /** Scanning on the login screen and the add screen: a scan fills the tracking field (and queries) and each add field. */
    @Test
    public void scanFillsLoginAndAddFields() throws Exception {
        // Granted up front, so every scan button here opens the scanner without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = start(LoginActivity.class, null);
        clickText(login, login.getString(R.string.scan_title));
        // Too short to be a device ID: the login screen shows its invalid-ID toast.
        scan(login, qr("FT1"), false);
        assertEquals(login.getString(R.string.login_invalid_device_id), ShadowToast.getTextOfLatestToast());
        clickText(login, login.getString(R.string.scan_title));
        scan(login, qr("FT100001"), false);
        assertEquals("FT100001", ((EditText) login.findViewById(R.id.edtTrackShipment)).getText().toString());
        // A valid scan also runs the query, which opens the device's detail screen.
        DeviceDetailActivity detail = next(login, DeviceDetailActivity.class);
        waitFor("detail", () -> find(detail.getWindow().getDecorView(), "FT100001") != null);

        // login() starts a second LoginActivity in the same test; each of the add screen's two
        // scan buttons fills its own field.
        AddDeviceActivity add = openAddDevice(login());
        add.findViewById(R.id.imgScanDeviceId).performClick();
        scan(add, qr("FT100009"), false);
        add.findViewById(R.id.imgScanAdditionalCode).performClick();
        scan(add, qr("B8D2F4"), false);
        assertEquals("FT100009", ((EditText) add.findViewById(R.id.edtDeviceId)).getText().toString());
        assertEquals("B8D2F4", ((EditText) add.findViewById(R.id.edtAdditionalCode)).getText().toString());
    }

    private static void setServerVersion(String version, int updateType) {
        // Held under the store's lock, the same lock the tests take whenever they read the store.
        synchronized (SERVER.store) {
            SERVER.store.version.addProperty("version", version);
            SERVER.store.version.addProperty("updateType", updateType);
        }
    }

    private static AddDeviceActivity openAddDevice(DeviceMainActivity main) {
        // CONTROL is the index of the console tab.
        tab(main, DeviceMainActivity.CONTROL);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only the ConsoleListFragment's add button is clicked; the other fragments in the
            // manager are skipped.
            if (f instanceof ConsoleListFragment) {
                f.getView().findViewById(R.id.btnRealTimeAddDevice).performClick();
            }
        }
        return next(main, AddDeviceActivity.class);
    }

    private static String addAndToast(AddDeviceActivity add) {
        // Without the reset, an earlier toast would satisfy the wait below before the server had
        // answered.
        ShadowToast.reset();
        clickText(add, add.getString(R.string.device_list_add_new));
        waitFor("server answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static BitMatrix qr(String text) throws Exception {
        // A 200 × 200 QR code; its callers always pass it to scan unturned.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    /**
     * Starts the CaptureActivity that {@code from} asked for, shows its camera a frame without a code and then one
     * with {@code code} (turned: lying across the frame, as a bar code held level on a portrait screen does), and
     * hands its result back to {@code from}.
     */
    private static void scan(Activity from, BitMatrix code, boolean turned) throws Exception {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // The one-slot array carries the request out of the lambda, and the wait also removes it
        // from the started-for-result queue.
        waitFor("scanner", () -> (asked[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(CaptureActivity.class.getName(), asked[0].intent.getComponent().getClassName());
        CaptureActivity capture = start(CaptureActivity.class, asked[0].intent);
        // The scanner's own Camera is read from its private field, so the frames reach the preview
        // callback it registered and match the preview size it chose.
        Camera camera = field(CaptureActivity.class, capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A 1×1 matrix with no dark module gives an all-white frame: nothing can be decoded, so
        // the scanner must stay open.
        shadowOf(camera).invokePreviewCallback(frame(new BitMatrix(1), size.width, size.height, false));
        assertFalse(capture.isFinishing());
        // The frame with the code must end the scanner with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height, turned));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The result goes back with the original request Intent, so its request code matches the
        // one the asking screen used.
        shadowOf(from).receiveResult(asked[0].intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        // Idles once, so the screen handles the result before the caller checks it.
        waitFor("result", () -> true);
    }

    /** An NV21 preview frame, white with the code in black at its centre. */
    private static byte[] frame(BitMatrix code, int width, int height, boolean turned) {
        // NV21 holds a full-size luma plane, then interleaved V/U samples at quarter resolution,
        // so a 640 × 480 frame takes 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        // A chroma value of 128 means no colour, so only the luma plane carries the picture.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        int w = code.getWidth(), h = code.getHeight();
        // A turned code takes h columns and w rows. For example, a 300 × 80 bar code in a 640 ×
        // 480 frame starts at column (640 − 80) / 2 = 280 and row (480 − 300) / 2 = 90.
        int left = (width - (turned ? h : w)) / 2, top = (height - (turned ? w : h)) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (code.get(x, y)) {
                    // Only luma is written. Module (x, y) goes to row top + y and column left + x;
                    // when turned, it goes to row top + w − 1 − x and column left + y, a quarter
                    // turn. In the example above, module (0, 0) lands at row 389, column 280.
                    nv21[(top + (turned ? w - 1 - x : y)) * width + left + (turned ? y : x)] = 0;
                }
            }
        }
        return nv21;
    }
}
