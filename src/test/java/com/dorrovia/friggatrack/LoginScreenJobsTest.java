/*
 * Checks the login screen's language choice, its temperature unit switch and public tracking by
 * ID, driving real activities and reading results from views, toasts and Storage. Each language
 * pick goes through the language screen and comes back as a new LoginActivity, which the next step
 * uses. The unit test reads a detail screen's value-and-unit texts in °F and then in °C and
 * compares them through F = C × 1.8 + 32.
 */
package com.dorrovia.friggatrack;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.LoginActivity;
import com.dorrovia.friggatrack.view.activity.SelectLanguageActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** On the login screen: language, temperature unit, tracking a shipment by its ID. */
public class LoginScreenJobsTest extends AppTestCase {

    /**
     * Confirms the latest alert dialog with its positive button, then lets the main looper run
     * what that posts.
     */
    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The temperature shown on a detail screen, as value and unit. */
    private static String shownTemp(View root, String unit) {
        // Gathers every tvValueAndUnit text under gridLayoutData and returns the first one ending
        // in unit, e.g. "21.5 °C" for "°C"; it fails with the whole list when none matches.
        List<String> texts = new ArrayList<>();
        collect(root.findViewById(R.id.gridLayoutData), texts);
        for (String t : texts) {
            if (t.endsWith(unit)) {
                return t;
            }
        }
        throw new AssertionError("no value in " + unit + " among " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A matching view ends the descent; only other groups are searched further.
        if (view.getId() == R.id.tvValueAndUnit) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static float number(String valueAndUnit) {
        // Takes everything before the first space, so "21.5 °C" gives 21.5; a text with no space
        // makes indexOf return -1 and substring throw.
        return Float.parseFloat(valueAndUnit.substring(0, valueAndUnit.indexOf(' ')));
    }

    @Test
    public void choosesTheLanguage() {
        LoginActivity login = start(LoginActivity.class, null);
        assertNotNull(find(login.getWindow().getDecorView(), "Log in"));
        LoginActivity french = chooseLanguage(login, R.string.language_fr);
        // The pick is stored, and the restarted screen's configuration has the same locale.
        assertEquals("fr", Storage.getLanguage());
        assertEquals("fr", french.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNotNull(find(french.getWindow().getDecorView(), "Se connecter"));
        LoginActivity chinese = chooseLanguage(french, R.string.language_ch);
        assertNotNull(find(chinese.getWindow().getDecorView(), "登录"));
        // The round ends in English, where "Log in" shows again.
        assertNotNull(find(chooseLanguage(chinese, R.string.language_en).getWindow().getDecorView(), "Log in"));
    }

    /** Picks a language on the language screen that the login screen opens; the login screen starts again in it. */
    private static LoginActivity chooseLanguage(LoginActivity login, int language) {
        // The language entry is found by its title in the current language, so the lookup follows
        // each switch.
        clickText(login, login.getString(R.string.select_language_title));
        SelectLanguageActivity select = next(login, SelectLanguageActivity.class);
        ListView list = select.findViewById(R.id.listLanguage);
        // Clicks the list row holding the language's name, looked up on the select screen.
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(select.getString(language)));
        // Choosing starts a new LoginActivity rather than going back to the old one.
        return next(select, LoginActivity.class);
    }

    @Test
    public void switchesTheTemperatureUnit() {
        LoginActivity login = start(LoginActivity.class, null);
        TextView unitButton = login.findViewById(R.id.btnTempUnitSwitcher);
        // The button shows the current unit; each switch first asks for confirmation.
        assertEquals(login.getString(R.string.degree), unitButton.getText().toString());
        unitButton.performClick();
        confirmLatestDialog();
        assertEquals(login.getString(R.string.fahrenheit), unitButton.getText().toString());

        track(login, "FT100001");
        DeviceDetailActivity detail = next(login, DeviceDetailActivity.class);
        // The detail screen opens in °F, so the choice made on the login screen carries over.
        float fahrenheit = number(shownTemp(detail.getWindow().getDecorView(), "°F"));
        detail.findViewById(R.id.imgTempUnitSwitcher).performClick();
        confirmLatestDialog();
        float celsius = number(shownTemp(detail.getWindow().getDecorView(), "°C"));
        // With e.g. 21.5 °C the shown °F should be about 70.7; the check allows a difference of up
        // to 0.11.
        assertEquals(celsius * 1.8f + 32, fahrenheit, 0.11f);
        // Switching on the detail screen also stores unit 0, the value this test ties to °C.
        assertEquals(0, Storage.getTempUnit());
    }

    @Test
    public void tracksAShipmentWithoutLogin() {
        LoginActivity login = start(LoginActivity.class, null);
        // No login has happened, so FT100001 is opened as the public would see it.
        track(login, "FT100001");
        DeviceDetailActivity detail = next(login, DeviceDetailActivity.class);
        // The seeded owner lets the public see everything but the alert notifications.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutShipment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layoutAlertNotification).getVisibility());

        // A tag UID opens the tag detail screen instead of the device one.
        track(login, "E0040150A1B2C3");
        TagDeviceDetailActivity tag = next(login, TagDeviceDetailActivity.class);
        assertEquals(View.VISIBLE, tag.findViewById(R.id.layoutShipment).getVisibility());
        assertEquals(View.GONE, tag.findViewById(R.id.layoutAlertNotification).getVisibility());
    }

    @Test
    public void trackingRefusesBadIds() {
        LoginActivity login = start(LoginActivity.class, null);
        // A too-short ID gets the invalid-ID toast, while a well-formed ID that is not on the
        // server gets the no-device toast.
        track(login, "FT1001");
        waitForToast(login.getString(R.string.login_invalid_device_id));
        track(login, "FT199999");
        waitForToast(login.getString(R.string.err_no_device));
        // Neither refused ID started a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
