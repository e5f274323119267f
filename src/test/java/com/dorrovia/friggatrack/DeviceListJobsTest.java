/*
 * Drives the main screen's device list and notification list under Robolectric against the shared
 * SERVER store, which the tests seed before acting and check after the UI has acted. Each test
 * logs in, finds a fragment's RecyclerView through list, and waits on adapter counts or bound rows
 * before it clicks, sends an IME action or plays a touch gesture. Store reads and writes always
 * hold the store's lock, since the server side uses the same object. Gestures are built from
 * touch, which idles the main looper after every event so the app's handlers run between steps.
 * pullToRefresh also switches on real view animations and draws frames by hand, so the spinner's
 * animation can end and start the refresh.
 */
package com.dorrovia.friggatrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.stubserver.Store;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;
import com.dorrovia.friggatrack.view.fragment.DeviceListFragment;
import com.dorrovia.friggatrack.view.fragment.NotificationListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's device list and notification list. */
public class DeviceListJobsTest extends AppTestCase {

    /** Pages of 20 with load-more, the unread badge, a tap opens the device's detail. */
    @Test
    public void deviceListPagesAndOpensDetail() {
        addTrackers(20); // 25 with the seed's 5
        DeviceMainActivity main = login();
        RecyclerView list = list(main, DeviceListFragment.class);
        // Only 20 of the account's 25 devices arrive at first, so the later scroll has a second
        // page to load.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);
        // Checked with no wait, so the badge must already be visible once the first page is in.
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        // A scroll far past the end reaches the bottom of the list and brings in the next page: 20
        // + 5 gives 25.
        list.scrollBy(0, 100000);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 25);
        // RecyclerView binds holders only near the visible range, so row 24 is scrolled into view
        // before row() can return it.
        list.scrollToPosition(24);
        waitFor("last row", () -> row(list, 24) != null);
        // addTrackers names i = 19 as FT200019, the last added tracker, which is expected as the
        // last row.
        assertNotNull(find(row(list, 24), "FT200019"));

        list.scrollToPosition(0);
        waitFor("top", () -> row(list, 0) != null);
        // Row 0 is expected to be FT100001, the number the detail screen must then show.
        row(list, 0).performClick();
        DeviceDetailActivity detail = next(main, DeviceDetailActivity.class);
        waitFor("detail", () -> find(detail.getWindow().getDecorView(), "FT100001") != null);
    }

    /** The search by device number: the IME action filters, too soon is refused, cancel shows all; tags open the tag screen. */
    @Test
    public void searchesByDeviceNumber() {
        DeviceMainActivity main = login();
        RecyclerView list = list(main, DeviceListFragment.class);
        waitFor("devices", () -> list.getAdapter().getItemCount() == 5);
        EditText key = main.findViewById(R.id.edtSearchKey);
        // A partial key: the one expected match is E0040150A1B2C4, so the search does not need the
        // whole number.
        key.setText("A1B2C4");
        // The search field reacts to IME_ACTION_SEND; no search button is clicked.
        key.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor("search result", () -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null
                && find(row(list, 0), "E0040150A1B2C4") != null);
        // The cancel icon is visible once a filter is in effect.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgCancelSearch).getVisibility());

        // A second search straight after the first is refused with the too-often toast instead of
        // running.
        key.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(main.getString(R.string.err_click_too_often), ShadowToast.getTextOfLatestToast());

        // A tag row leads to TagDeviceDetailActivity; only the queued intent is checked, so no
        // activity is built.
        row(list, 0).performClick();
        assertEquals(TagDeviceDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Cancel restores all five devices and also empties the search text.
        main.findViewById(R.id.imgCancelSearch).performClick();
        waitFor("all devices", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("", key.getText().toString());
    }

    /** The device list's pull-to-refresh and delete: the swipe menu asks first; cancel keeps the device, OK removes it on the server. */
    @Test
    public void refreshesAndDeletesAfterConfirm() throws Exception {
        DeviceMainActivity main = login();
        RecyclerView list = list(main, DeviceListFragment.class);
        waitFor("devices", () -> list.getAdapter().getItemCount() == 5);
        // Added on the server after the list loaded, so only a refresh can bring in the sixth
        // device.
        addTrackers(1);
        // The drag goes to the list's parent, the layout that handles the pull.
        pullToRefresh((ViewGroup) list.getParent());
        waitFor("refreshed list", () -> list.getAdapter().getItemCount() == 6);

        // The device at row 1 is FT100002, the one checked as removed at the end.
        swipeDelete(list, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.device_list_remove), shadowOf(confirm).getTitle().toString());
        // Cancel; idle lets any queued work run first, so a count still at 6 shows nothing was
        // removed.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(6, list.getAdapter().getItemCount());

        // The swipe is repeated to get a new confirm dialog; this time OK is pressed.
        swipeDelete(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> list.getAdapter().getItemCount() == 5);
        assertEquals(main.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        // find checks the list's views; the store check below shows the server also dropped it
        // from the first account.
        assertNull(find(list, "FT100002"));
        // Locked because the server thread reads and writes the same store.
        synchronized (SERVER.store) {
            assertFalse(SERVER.store.accounts.get(0).devices.contains("FT100002"));
        }
    }

    /** The notification tab lists the messages; opening one marks it read, "all read" clears the badge. */
    @Test
    public void notificationsMarkRead() {
        DeviceMainActivity main = login();
        waitFor("badge", () -> badge(main).getVisibility() == View.VISIBLE);
        // The unread count before anything is read, the base for the later checks.
        int unread = Integer.parseInt(badge(main).getText().toString());
        tab(main, DeviceMainActivity.NOTIFICATION);
        RecyclerView list = list(main, NotificationListFragment.class);
        // Row 0 must be bound too, since the click needs its view.
        waitFor("notifications", () -> list.getAdapter().getItemCount() == 20 && row(list, 0) != null);

        row(list, 0).performClick();
        // A notification opens whichever detail screen fits its device, so either class is
        // accepted.
        String opened = shadowOf(main).getNextStartedActivity().getComponent().getClassName();
        assertTrue(opened.equals(DeviceDetailActivity.class.getName()) || opened.equals(TagDeviceDetailActivity.class.getName()));
        // Opening one message lowers the badge by exactly one, e.g. 7 to 6.
        waitFor("one read", () -> badge(main).getText().toString().equals(String.valueOf(unread - 1)));
        synchronized (SERVER.store) {
            // The server has recorded just that one message as read.
            assertEquals(1, SERVER.store.readMsgIds.size());
        }

        row(list, 1).performClick(); // too soon after the first tap
        assertEquals(main.getString(R.string.err_click_too_often), ShadowToast.getTextOfLatestToast());
        // Nothing was queued, so the refused tap started no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((View) list.getParent().getParent()).findViewById(R.id.btnAllRead).performClick();
        // After all read the badge is hidden (GONE) rather than showing 0.
        waitFor("all read", () -> badge(main).getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        synchronized (SERVER.store) {
            // Every message that counted as unread is now recorded read, including the first one
            // opened.
            assertEquals(unread, SERVER.store.readMsgIds.size());
        }
    }

    /**
     * Adds n trackers to the server's device map and to the first account's devices, named
     * FT200000 up; e.g. i = 19 formats as FT200019. Numbers restart at 0 on every call, so two
     * calls in one test write the same keys.
     */
    private static void addTrackers(int n) {
        synchronized (SERVER.store) {
            for (int i = 0; i < n; i++) {
                Store.Device d = new Store.Device();
                d.terNo = String.format("FT2%05d", i);
                d.deviceType = 1;
                d.model = "FT-TH200";
                SERVER.store.devices.put(d.terNo, d);
                SERVER.store.accounts.get(0).devices.add(d.terNo);
            }
        }
    }

    private static TextView badge(Activity main) {
        return main.findViewById(R.id.unReadMsgCnt);
    }

    /**
     * Returns the recycler_view of the first fragment of that type that the activity's support
     * fragment manager holds, and fails the test with an AssertionError when there is none.
     */
    static RecyclerView list(DeviceMainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // getView is null until the fragment has built its view, so this is only called
                // once the screen is up.
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns null when the position has no bound holder, for example off screen or not laid out
     * yet, which is why callers poll it through waitFor.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Swipes the row to the left to open its menu, then taps the menu's (only) button. */
    private static void swipeDelete(RecyclerView list, int position) {
        View item = row(list, position);
        // The row's vertical middle, in the list's coordinates, since getTop is measured from the
        // parent.
        float y = item.getTop() + item.getHeight() / 2f;
        // Drags from 5 px inside the right edge to x = 5, almost the full width leftward, which
        // opens the row's menu.
        drag(list, list.getWidth() - 5, y, 5, y);
        // A tap 10 px from the right edge, where the opened menu's button is expected.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
    }

    /**
     * Drags the list down and lets go. The refresh starts when the spinner's view animation ends, which Android
     * sees while drawing frames; Robolectric draws none, so the test draws the layout's children for a second.
     */
    static void pullToRefresh(ViewGroup layout) throws Exception {
        // Robolectric skips view animations by default; real ones are needed so the spinner's
        // animation can run to its end.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // Drags 400 px down from the top edge along the horizontal middle.
            drag(layout, layout.getWidth() / 2f, 0, layout.getWidth() / 2f, 400);
            // drawChild is protected in ViewGroup, so it is reached by reflection; drawing a child
            // is what moves its view animation on.
            Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
            drawChild.setAccessible(true);
            // An off-screen ARGB bitmap the layout's size gives the draws a real target.
            Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
            // 20 rounds of 50 ms make up the second; each draw passes the current uptime as its
            // drawing time.
            for (int i = 0; i < 20; i++) {
                for (int c = 0; c < layout.getChildCount(); c++) {
                    drawChild.invoke(layout, canvas, layout.getChildAt(c), SystemClock.uptimeMillis());
                }
                // Advances the main looper's clock 50 ms, so the animation sees time pass between
                // frames and posted work comes due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } finally {
            // Reset in finally, so later tests get the default back even if a draw throws.
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /**
     * Sends DOWN at the start, ten MOVE events in equal steps along a straight line, then UP at
     * the end point; from y 0 to 400 the moves land at 40, 80, ... 400.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // (x1 - x0) * i is a float before the division, so each step is an exact tenth with no
            // integer truncation.
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * Dispatches one single-pointer event whose down time and event time are both now, then idles
     * the main looper so the view's reactions run before the next event.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool once dispatch has returned.
        e.recycle();
        idle();
    }
}
