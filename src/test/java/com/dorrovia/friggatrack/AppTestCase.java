package com.dorrovia.friggatrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovia.friggatrack.bean.UserBean;
import com.dorrovia.friggatrack.stubserver.StubServer;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.LoginActivity;
import com.fmsh.nfcinstruct.GeneralNFC;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
        // UserBean keeps the first Application's Storage; each test has a new Application.
        Field instance = UserBean.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GeneralNFC.getInstance().clear();
        // Utils.isFastClick keeps its last click across tests, and each test's clock starts anew.
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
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
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return start(type, started[0]);
    }

    /** Clicks the shown view whose text is {@code text}, as a user would. */
    protected static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no view shows \"" + text + "\"");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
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

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the app at its launcher and logs in with the seeded account. */
    protected static DeviceMainActivity login() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edtEmail, EMAIL);
        type(login, R.id.edtPassword, PASSWORD);
        clickText(login, login.getString(R.string.login_button));
        return next(login, DeviceMainActivity.class);
    }
}
