package com.dorrovia.friggatrack;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovia.friggatrack.view.activity.LoginActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;
import com.fmsh.nfcinstruct.GeneralNFC;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NfcReadJobsTest extends AppTestCase {

    @Before
    public void nfcAndLocation() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    @Test
    public void explore() {
        long now = System.currentTimeMillis() / 1000;
        GeneralNFC.TagState t = GeneralNFC.getInstance().putTag("E0040150A1B2C4");
        t.running = true;
        t.startTime = now - 1440 * 60;
        t.interval = 600;
        t.temp = 21.5f;
        LoginActivity login = start(LoginActivity.class, null);
        clickText(login, login.getString(R.string.tag_event_name_read_data));
        LocationManager lm = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
        settle("location request", () -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.2);
        l.setLongitude(121.5);
        shadowOf(lm).simulateLocation(l);
        tap(login, "E0040150A1B2C4");
        TagDeviceDetailActivity detail = nextSettled(login, TagDeviceDetailActivity.class);
        System.out.println("DETAIL " + detail);
    }

    static void settle(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    <T extends Activity> T nextSettled(Activity from, Class<T> type) {
        settle("start " + type.getSimpleName(), () -> {
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return next(from, type);
    }

    static void tap(Activity activity, String uid) {
        byte[] id = new byte[uid.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
        }
        Tag tag = Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, 0);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag);
    }
}
