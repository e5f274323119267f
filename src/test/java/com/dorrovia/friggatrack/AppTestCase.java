package com.dorrovia.friggatrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.dorrovia.friggatrack.bean.UserBean;
import com.dorrovia.friggatrack.stubserver.StubServer;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.LoginActivity;
import com.fmsh.nfcinstruct.GeneralNFC;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: one stand-in server for the whole run (the app is pointed at it before any
 * request), a fresh store and a logged-out app for each test, and the waits that network answers need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String EMAIL = "demo@friggatrack.example";
    protected static final String PASSWORD = "frigga2024";
    protected static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("friggatrack.url", SERVER.baseUrl());
    }

    @Before
    public void freshState() throws Exception {
        SERVER.reset();
        // UserBean and Storage keep the first Application's settings; each test has a new Application.
        setStatic(UserBean.class, "instance", null);
        setStatic(Storage.class, "instance", null);
        Storage.createInstance(RuntimeEnvironment.getApplication());
        GeneralNFC.getInstance().clear();
        resetFastClick();
    }

    /** Utils.isFastClick keeps its last click in a static field, across tests and their clocks: no click yet. */
    protected static void resetFastClick() {
        setStatic(Utils.class, "lastClickTime", Long.MIN_VALUE / 2);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field's value (of {@code type}, where it is declared), read by reflection. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; server answers arrive on OkHttp's threads. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until {@code from} starts an Activity of {@code type}, then starts it as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return follow(from, type).get();
    }

    /** Like next(), but keeps the controller, so that the test can take the screen through its lifecycle. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        return unshown(from, type).visible().topActivityResumed(true);
    }

    /** Like follow(), but the screen is resumed and not yet shown, so a map on it has not loaded. */
    protected static <T extends Activity> ActivityController<T> unshown(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(type, started[0]).create().start().postCreate(null).resume();
    }

    /**
     * Shows an unshown() screen whose map data came before the map loaded: once loaded, the map is
     * drawn with this many markers by the main thread alone, and only once.
     */
    protected static void showAndDrawOnce(ActivityController<?> screen, AMap map, int markers) throws InterruptedException {
        screen.visible().topActivityResumed(true);
        idle();
        Thread.sleep(200);
        assertTrue("the map was drawn off the main thread", map.getMapScreenMarkers().isEmpty());
        waitFor("the map drawn", () -> map.getMapScreenMarkers().size() == markers);
        List<Marker> drawn = new ArrayList<>(map.getMapScreenMarkers());
        Thread.sleep(200);
        idle();
        assertTrue("the map was drawn again", drawn.equals(map.getMapScreenMarkers()));
    }

    /** Takes every Activity {@code from} has started: none is of {@code type}. */
    protected static void assertNoneStarted(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the shown view whose text is {@code text}, as a user would. */
    protected static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no view shows \"" + text + "\"");
        }
        view.performClick();
        idle();
    }

    /** The first view at or under {@code view} that shows {@code text}; views not VISIBLE are skipped with all under them. */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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

    /** The first view of {@code type} under {@code view}, shown or not. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a RecyclerView child) that shows the text. */
    protected static View rowOf(View list, String text) {
        View v = find(list, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The texts of the shown TextViews (and EditTexts) under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** Turns a date and time picker dialog's wheels to {@code at}. */
    protected static void pickTime(Dialog picker, LocalDateTime at) {
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(at.getYear(), at.getMonthValue() - 1, at.getDayOfMonth());
        TimePicker time = picker.findViewById(R.id.timePicker);
        time.setHour(at.getHour());
        time.setMinute(at.getMinute());
    }

    /** Types a device's ID into the login screen's "track shipment" field and queries it. */
    protected static void track(LoginActivity login, String id) {
        type(login, R.id.edtTrackShipment, id);
        login.findViewById(R.id.btnQuery).performClick();
    }

    /** Selects a tab of the main screen, as a user taps it. */
    protected static void tab(DeviceMainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).view.performClick();
        idle();
    }

    /** Starts the app at its launcher and types the account into the login screen, then taps "log in". */
    protected static LoginActivity typeLogin(String email, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        clickText(login, login.getString(R.string.login_button));
        return login;
    }

    /** Starts the app at its launcher and logs in with the seeded account. */
    protected static DeviceMainActivity login() {
        return next(typeLogin(EMAIL, PASSWORD), DeviceMainActivity.class);
    }
}
