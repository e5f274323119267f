package com.dorrovia.friggatrack;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrovia.friggatrack.utils.DeviceConnFactoryManager;
import com.dorrovia.friggatrack.view.activity.BluetoothListActivity;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;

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
    private boolean answering = true;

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

    @Test
    public void printsTrackerReceipt() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        DeviceDetailActivity detail = open(login(), "FT100001", DeviceDetailActivity.class);
        AlertDialog ask = printDialog(detail);
        long start = System.currentTimeMillis() - 35 * MIN;
        View ok = pick(ask, R.id.et_bt_time_start, start);
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
        ((EditText) ask.findViewById(R.id.timeInterval)).setText("10");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BluetoothListActivity print = next(detail, BluetoothListActivity.class);
        await("print alert", () -> dialog(print.getString(R.string.bt_print_alert_title)) != null);
        dialog(print.getString(R.string.bt_print_alert_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("footer", () -> text().contains(print.getString(R.string.bt_recipient)));
        System.out.println(text());
    }

    private String text() {
        return new String(received.toByteArray(), Charset.forName("GB18030"));
    }

    /** The printer: takes in what the app sent and answers each status query (DLE EOT 2) with 0x12 (all fine). */
    private void pump() {
        try {
            DeviceConnFactoryManager m = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
            if (socket == null && m != null && m.mPort != null) {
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
            for (; answering && answered < queries; answered++) {
                s.getInputStreamFeeder().write(0x12);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void idle() {
        pump();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(String what, BooleanSupplier done) {
        AppTestCase.waitFor(what, () -> {
            pump();
            return done.getAsBoolean();
        });
    }

    private static <T extends Activity> T open(DeviceMainActivity main, String id, Class<T> type) {
        View[] item = new View[1];
        AppTestCase.waitFor(id, () -> (item[0] = find(main.getWindow().getDecorView(), id)) != null);
        View v = item[0];
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        return next(main, type);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = picker.findViewById(R.id.timePicker);
        t.setHour(c.get(Calendar.HOUR_OF_DAY));
        t.setMinute(c.get(Calendar.MINUTE));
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
