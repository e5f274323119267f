package com.dorrovia.friggatrack;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.utils.DeviceConnFactoryManager;
import com.dorrovia.friggatrack.view.activity.BluetoothListActivity;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.DeviceReportListActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrintJobTest extends AppTestCase {
    private static final long MIN = 60000L;
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;
    private BluetoothSocket socket;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int answered;
    private int answers = Integer.MAX_VALUE;
    private ActivityController<BluetoothListActivity> screen;
    private boolean connecting;

    @Before
    public void bluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("FRIGGA_BT_PRINT");
    }

    private void pair() {
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** Tracker: range and interval chosen, the paired printer, confirm; the receipt; pause and continue. */
    @Test
    public void printsTrackerReceipt() {
        pair();
        DeviceDetailActivity detail = openItem(login(), "FT100001", DeviceDetailActivity.class);
        long start = System.currentTimeMillis() - 490 * MIN;
        BluetoothListActivity print = askPrint(detail, start, "20");
        int rows = confirm(print);
        await("printing", () -> dialog(print.getString(R.string.bt_print_title)) != null);
        AlertDialog progress = dialog(print.getString(R.string.bt_print_title));
        Button btnPause = progress.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPause.performClick();
        assertEquals(print.getString(R.string.bt_continue_print), btnPause.getText());
        await("the batch under way", () -> !rows(text()).isEmpty());
        int sent = rows(text()).size();
        pause(1500);
        assertEquals("paused", sent, rows(text()).size());
        assertTrue(sent < rows);
        btnPause.performClick();
        assertEquals(print.getString(R.string.bt_pause_print), btnPause.getText());
        await("receipt", () -> text().contains(print.getString(R.string.bt_recipient)));
        await("100%", () -> shadowOf(progress).getMessage().toString().endsWith("100%"));
        await("screen closed", print::isFinishing);
        closeScreen();

        String receipt = text();
        for (String line : new String[]{print.getString(R.string.bt_title), "Trip ID: SH-2024-0415\n", "Company: Dorrovia Cold Chain\n",
                "Device: Recorder\n", "Device No.: FT100001\n", "Firmware: 2.3.1\n", "Date       Time     Temp  Humi\n",
                "Delivered by: ____________", "Received by: ____________"}) {
            assertTrue(line, receipt.contains(line));
        }
        List<String[]> table = rows(receipt);
        assertEquals(rows, table.size());
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        float hi = -Float.MAX_VALUE, lo = Float.MAX_VALUE, hiHumi = -Float.MAX_VALUE, loHumi = Float.MAX_VALUE;
        long last = 0;
        for (String[] row : table) {
            long time = format.parse(row[0], new ParsePosition(0)).getTime();
            assertTrue("in range", time >= start - MIN);
            assertTrue("every 20 min", last == 0 || time - last >= 20 * MIN);
            last = time;
            hi = Math.max(hi, Float.parseFloat(row[1]));
            lo = Math.min(lo, Float.parseFloat(row[1]));
            hiHumi = Math.max(hiHumi, Float.parseFloat(row[3]));
            loHumi = Math.min(loHumi, Float.parseFloat(row[3]));
        }
        assertTrue(receipt.contains("Highest temp: " + hi + "\u2103\n"));
        assertTrue(receipt.contains("Lowest temp: " + lo + "\u2103\n"));
        assertTrue(receipt.contains("Highest humidity: " + (int) hiHumi + "%RH\n"));
        assertTrue(receipt.contains("Lowest humidity: " + (int) loHumi + "%RH\n"));
        int stars = 0, humiStars = 0;
        for (String[] row : table) {
            float t = Float.parseFloat(row[1]), h = Float.parseFloat(row[3]);
            if (!row[2].isEmpty()) {
                stars++;
                assertTrue("* on " + row[0], t == hi || t == lo);
            }
            if (!row[4].isEmpty()) {
                humiStars++;
                assertTrue("humidity * on " + row[0], h == (int) hiHumi || h == (int) loHumi);
            }
        }
        assertEquals("* on the highest and the lowest", 2, stars);
        assertEquals(2, humiStars);
        assertTrue(receipt.indexOf("Start time: ") < receipt.indexOf("End time: "));
    }

    /** Tag: the printer found by discovery; its receipt; cancel drops the rest and the footer. */
    @Test
    public void printsTagReceiptAndCancels() {
        TagDeviceDetailActivity detail = openItem(login(), "E0040150A1B2C4", TagDeviceDetailActivity.class);
        BluetoothListActivity print = askPrint(detail, System.currentTimeMillis() - 240 * MIN, "");
        assertTrue(dialog(print.getString(R.string.bt_searching)) != null);
        await("discovery", adapter::isDiscovering);
        print.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        int rows = confirm(print);
        assertTrue(rows > 20);
        await("first rows", () -> rows(text()).size() == 10);
        dialog(print.getString(R.string.bt_print_title)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pumpIdle();
        dialog(print.getString(R.string.bt_cancel_print) + "?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpIdle();
        closeScreen();
        pause(2500);
        String receipt = text();
        assertEquals(10, rows(receipt).size());
        assertFalse(receipt.contains(print.getString(R.string.bt_delivery)));
        assertTrue(receipt.contains("Device: Smart Tag\nDevice No.: E0040150A1B2C4\nHighest temp: "));
        assertFalse(receipt.contains("Firmware"));
        assertTrue(receipt.contains(print.getString(R.string.bt_temp_title)));
    }

    /** Start not after the end nor before the bound time; end not before the start, not after now nor the unbound time. */
    @Test
    public void printDialogChecksTheRange() {
        DeviceMainActivity main = login();
        DeviceDetailActivity detail = openItem(main, "FT100001", DeviceDetailActivity.class);
        long now = System.currentTimeMillis();
        AlertDialog ask = printDialog(detail);
        assertFalse(pick(ask, R.id.et_bt_time_start, now + 60 * MIN).isEnabled());
        assertFalse(pick(ask, R.id.et_bt_time_start, now - 5 * 1440 * MIN).isEnabled());
        View ok = pick(ask, R.id.et_bt_time_start, now - 2 * 1440 * MIN);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertFalse(pick(ask, R.id.et_bt_time_end, now + 60 * MIN).isEnabled());
        assertFalse(pick(ask, R.id.et_bt_time_end, now - 3 * 1440 * MIN).isEnabled());
        assertTrue(pick(ask, R.id.et_bt_time_end, now - 60 * MIN).isEnabled());
        ask.dismiss();

        DeviceDetailActivity tracker = openItem(main, "FT100002", DeviceDetailActivity.class);
        tracker.findViewById(R.id.btnJumpToReports).performClick();
        DeviceDetailActivity report = openItem(next(tracker, DeviceReportListActivity.class), "Wuhan", DeviceDetailActivity.class);
        ask = printDialog(report);
        assertTrue(shadowOf(ask).getMessage().toString().contains(report.getString(R.string.bt_print_report)));
        long unbounded = now - 8640 * MIN;
        assertFalse(pick(ask, R.id.et_bt_time_end, unbounded + 60 * MIN).isEnabled());
        assertTrue(pick(ask, R.id.et_bt_time_end, unbounded - 60 * MIN).isEnabled());
    }

    /** A printer that does not answer: no connection; and printing stops until it answers again. */
    @Test
    public void silentPrinter() {
        pair();
        DeviceDetailActivity detail = openItem(login(), "FT100001", DeviceDetailActivity.class);
        answers = 0;
        BluetoothListActivity print = askPrint(detail, System.currentTimeMillis() - 65 * MIN, "");
        confirm(print);
        await("connect failed", () -> dialog(print.getString(R.string.bt_connect_fail_toast)) != null);
        dialog(print.getString(R.string.bt_connect_fail_toast)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpIdle();
        closeScreen();
        assertEquals("", text().replace("\u0010\u0004\u0002", ""));

        // switched off and on again: a new connection; it answers the connect query, then falls silent
        ShadowBluetoothDevice.reset();
        connecting = false;
        socket = null;
        received.reset();
        answered = 0;
        answers = 1;
        BluetoothListActivity again = askPrint(detail, System.currentTimeMillis() - 240 * MIN, "");
        int rows = confirm(again);
        await("no response", () -> dialog(again.getString(R.string.bt_no_response)) != null);
        AlertDialog progress = dialog(again.getString(R.string.bt_print_title));
        assertEquals(again.getString(R.string.bt_print_stoped), shadowOf(progress).getMessage().toString());
        assertEquals(again.getString(R.string.bt_continue_print), progress.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        pause(2000);
        int sent = rows(text()).size();
        assertTrue(sent < rows);
        pause(1500);
        assertEquals("stopped", sent, rows(text()).size());
        answers = Integer.MAX_VALUE;
        await("notice closed", () -> dialog(again.getString(R.string.bt_no_response)) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("receipt", () -> text().contains(again.getString(R.string.bt_recipient)));
        assertEquals(rows, rows(text()).size());
    }

    /** Confirms the shown "ready to print" alert; returns the record count it announced. */
    private int confirm(BluetoothListActivity print) {
        String title = print.getString(R.string.bt_print_alert_title);
        await("print alert", () -> dialog(title) != null);
        AlertDialog alert = dialog(title);
        Matcher m = Pattern.compile("(\\d+) ").matcher(shadowOf(alert).getMessage());
        assertTrue(m.find());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpIdle();
        connecting = true;
        return Integer.parseInt(m.group(1));
    }

    /** Printer button, start picked (end stays now), interval typed, OK; the server's print data opens the printer screen. */
    private BluetoothListActivity askPrint(Activity detail, long start, String interval) {
        AlertDialog ask = printDialog(detail);
        View ok = pick(ask, R.id.et_bt_time_start, start);
        assertTrue(ok.isEnabled());
        ok.performClick();
        pumpIdle();
        assertEquals(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(start),
                ((EditText) ask.findViewById(R.id.et_bt_time_start)).getText().toString());
        ((EditText) ask.findViewById(R.id.timeInterval)).setText(interval);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        await("printer screen", () -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(BluetoothListActivity.class.getName(), started[0].getComponent().getClassName());
        screen = Robolectric.buildActivity(BluetoothListActivity.class, started[0]).setup();
        return screen.get();
    }

    /** The printer screen has finished itself: Android then stops and destroys it. */
    private void closeScreen() {
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** Data rows of the receipt: time, temp, its star, humidity, its star. */
    private static List<String[]> rows(String receipt) {
        List<String[]> rows = new ArrayList<>();
        Matcher m = Pattern.compile("(\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}) +(-?[\\d.]+) *(\\*?) *(\\d*) ?(\\*?)").matcher(receipt);
        while (m.find()) {
            rows.add(new String[]{m.group(1), m.group(2), m.group(3), m.group(4), m.group(5)});
        }
        return rows;
    }

    private void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        await(ms + " ms", () -> System.currentTimeMillis() > end);
    }

    private String text() {
        return new String(received.toByteArray(), Charset.forName("GB18030"));
    }

    /** The printer: takes in what the app sent and answers each status query (DLE EOT 2) with 0x12 (all fine). */
    private void pump() {
        try {
            DeviceConnFactoryManager m = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
            if (socket == null && connecting && m != null && m.mPort != null) {
                socket = m.mPort.getSocket();
            }
            if (socket == null) {
                return;
            }
            ShadowBluetoothSocket s = shadowOf(socket);
            for (int n; (n = s.getOutputStreamSink().available()) > 0; ) {
                byte[] b = new byte[n];
                received.write(b, 0, s.getOutputStreamSink().read(b));
            }
            byte[] all = received.toByteArray();
            int queries = 0;
            for (int i = 0; i + 2 < all.length; i++) {
                if (all[i] == 0x10 && all[i + 1] == 0x04 && all[i + 2] == 0x02) {
                    queries++;
                }
            }
            for (; answered < Math.min(queries, answers); answered++) {
                s.getInputStreamFeeder().write(0x12);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void pumpIdle() {
        pump();
        idle();
    }

    private void await(String what, BooleanSupplier done) {
        AppTestCase.waitFor(what, () -> {
            pump();
            return done.getAsBoolean();
        });
    }

    /** Taps the list item that shows {@code text}. */
    private static <T extends Activity> T openItem(Activity list, String text, Class<T> type) {
        View[] item = new View[1];
        AppTestCase.waitFor(text, () -> {
            item[0] = find(list.getWindow().getDecorView(), text);
            if (item[0] == null) {
                scroll(list.getWindow().getDecorView());
            }
            return item[0] != null;
        });
        View v = item[0];
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        return next(list, type);
    }

    /** Scrolls the lists down, as a user looking for an item below the screen. */
    private static void scroll(View view) {
        if (view instanceof RecyclerView) {
            view.scrollBy(0, 200);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Presses the floating printer button once the detail has loaded; returns the start/end/interval dialog. */
    private static AlertDialog printDialog(Activity detail) {
        AppTestCase.waitFor("print dialog", () -> {
            detail.findViewById(R.id.btPrinter).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.et_bt_time_start) != null;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the picker of {@code field}, turns it to {@code time}; returns its OK button. */
    private static View pick(AlertDialog ask, int field, long time) {
        ask.findViewById(field).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        pickTime(picker, LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault()));
        return picker.findViewById(R.id.btnDatePickOk);
    }

    /** The shown dialog whose title or message starts with {@code text}. */
    private static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                CharSequence title = shadowOf((AlertDialog) d).getTitle(), message = shadowOf((AlertDialog) d).getMessage();
                if (title != null && title.toString().startsWith(text) || message != null && message.toString().startsWith(text)) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }
}
