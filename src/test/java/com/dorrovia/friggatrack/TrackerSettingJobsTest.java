/*
 * Exercises a tracker's settings screen. openSettings reaches it through the detail screen's setup
 * button and waits until the product model has built the two threshold rows. Tests fill fields
 * with type and pickInterval, then save, and check what reached SERVER.store and what the detail
 * screen shows afterwards. Validation tests follow each bad input with assertSaveRefused: it
 * clears earlier toasts, taps save and requires the invalid-parameters toast with the screen still
 * open. The last test calls DeviceModelImpl directly and checks how an angle alert is parsed.
 */
package com.dorrovia.friggatrack;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorrovia.friggatrack.bean.ThresholdParamVO;
import com.dorrovia.friggatrack.bean.ThresholdParamVOAngle;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.response.GetProductModelResponse;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.DeviceSettingActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static com.dorrovia.friggatrack.TrackerDetailJobsTest.openTracker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tracker's settings and the product model's angle ranges. */
public class TrackerSettingJobsTest extends AppTestCase {

    @Test
    public void savesSettingsAndTheDetailShowsThem() {
        // The controller is kept so the detail screen can be taken through stop and restart after
        // the save.
        ActivityController<DeviceDetailActivity> ctl = openTracker(login(), "FT100001");
        DeviceSettingActivity settings = openSettings(ctl.get());
        type(settings.findViewById(R.id.ssiShipmentId), R.id.value, "SH-2024-0415B");
        type(settings.findViewById(R.id.ssiVehicle), R.id.value, "TRUCK-0042-HAMB");
        // Row 0 of linearLayoutThreshold is the temperature threshold.
        type(threshold(settings, 0), R.id.edtThrHigh, "7.5");
        pickInterval(settings, R.id.intervalReporting, "60");
        type(settings.findViewById(R.id.linearLayoutEmail), R.id.edtEmail, "cold@friggatrack.example");
        settings.findViewById(R.id.tvSave).performClick();
        // The screen finishes only once the save is accepted, so this waits for the server's
        // answer.
        waitFor("the save", settings::isFinishing);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        synchronized (SERVER.store) {
            assertEquals("SH-2024-0415B", SERVER.store.order("5001").shipment.get("tripId").getAsString());
            // The vehicle field keeps its 10 characters.
            assertEquals("TRUCK-0042", SERVER.store.order("5001").shipment.get("vehicle").getAsString());
            assertEquals("cold@friggatrack.example", SERVER.store.order("5001").notification.get("emails").getAsString());
        }

        // A full stop and restart makes the detail screen load the tracker again. The low
        // threshold stays at 2.0 °C and only the high one changed.
        ctl.pause().stop().restart().start().resume();
        waitFor("the new values", () -> texts(ctl.get().getWindow().getDecorView())
                .containsAll(Arrays.asList("SH-2024-0415B", "2.0 °C ~ 7.5 °C", "60 minutes")));
    }

    @Test
    public void intervalSmsAndEmailChecksBlockTheSave() {
        DeviceSettingActivity settings = openSettings(openTracker(login(), "FT100001").get());
        View report = settings.findViewById(R.id.intervalReporting), read = settings.findViewById(R.id.intervalReading);
        // The reporting interval may not be shorter than the reading interval. The error sits on
        // the field just changed and clears when the other field is moved to fit.
        pickInterval(settings, R.id.intervalReporting, "5");
        assertEquals(settings.getString(R.string.setting_report_interval_error), error(report, R.id.edtInterval));
        assertSaveRefused(settings);
        pickInterval(settings, R.id.intervalReading, "5");
        assertNull(error(report, R.id.edtInterval));
        pickInterval(settings, R.id.intervalReading, "15");
        assertEquals(settings.getString(R.string.setting_read_interval_error), error(read, R.id.edtInterval));
        pickInterval(settings, R.id.intervalReporting, "30");
        assertNull(error(read, R.id.edtInterval));

        View sms = settings.findViewById(R.id.linearLayoutSms), email = settings.findViewById(R.id.linearLayoutEmail);
        // Four digits and fifteen digits are both rejected; the five digits typed next are
        // accepted.
        for (String number : new String[]{"1234", "123456789012345"}) {
            type(sms, R.id.edtSms, number);
            assertEquals(settings.getString(R.string.setting_sms_error), error(sms, R.id.edtSms));
            assertSaveRefused(settings);
        }
        type(sms, R.id.edtSms, "12345");
        // An address without a dot in the domain and one without an @ are both rejected.
        for (String address : new String[]{"qa@friggatrack", "qa friggatrack.example"}) {
            type(email, R.id.edtEmail, address);
            assertEquals(settings.getString(R.string.setting_correct_email_requied), error(email, R.id.edtEmail));
            assertSaveRefused(settings);
        }
        // An empty address is accepted and saved as an empty string.
        type(email, R.id.edtEmail, "");
        // The first e-mail row's icon adds a row; a later row shows the remove icon, which removes it.
        ViewGroup emails = (ViewGroup) email;
        emails.getChildAt(0).findViewById(R.id.imgAddOrRemove).performClick();
        ImageView remove = emails.getChildAt(1).findViewById(R.id.imgAddOrRemove);
        // getCreatedFromResId tells which resource the icon's drawable was made from.
        assertEquals(R.mipmap.remove, shadowOf(remove.getDrawable()).getCreatedFromResId());
        remove.performClick();
        assertEquals(1, emails.getChildCount());
        settings.findViewById(R.id.tvSave).performClick();
        waitFor("the save", settings::isFinishing);
        synchronized (SERVER.store) {
            assertEquals("", SERVER.store.order("5001").notification.get("emails").getAsString());
            assertEquals("12345", SERVER.store.order("5001").notification.get("sms").getAsString());
        }
    }

    @Test
    public void temperatureThresholdRulesShowTheirMessages() {
        DeviceSettingActivity settings = openSettings(openTracker(login(), "FT100001").get());
        View temp = threshold(settings, 0);
        // A lone minus and a minus with a point are not numbers yet, so both give the
        // number-required error.
        type(temp, R.id.edtThrHigh, "-");
        assertEquals(settings.getString(R.string.setting_value_number_required), error(temp, R.id.edtThrHigh));
        type(temp, R.id.edtThrHigh, "-.");
        assertEquals(settings.getString(R.string.setting_value_number_required), error(temp, R.id.edtThrHigh));
        assertSaveRefused(settings);
        // Above the allowed range, 90 is replaced by the range's top of 85.0 and a toast explains
        // why.
        type(temp, R.id.edtThrHigh, "90");
        assertEquals(settings.getString(R.string.threshold_out_of_range), ShadowToast.getTextOfLatestToast());
        assertEquals("85.0", ((EditText) temp.findViewById(R.id.edtThrHigh)).getText().toString());
        // The low threshold is 2: a high of 1 is below it and a high of 2 equals it, each with its
        // own message.
        type(temp, R.id.edtThrHigh, "1");
        assertEquals(settings.getString(R.string.setting_threshold_max_lower_then_min), error(temp, R.id.edtThrHigh));
        assertSaveRefused(settings);
        type(temp, R.id.edtThrHigh, "2");
        assertEquals(settings.getString(R.string.setting_threshold_max_same_with_min), error(temp, R.id.edtThrHigh));
        assertSaveRefused(settings);
        type(temp, R.id.edtThrHigh, "8");
        assertNull(error(temp, R.id.edtThrHigh));
        // With the high at 8, a low of 9 is above it and a low of 8 equals it.
        type(temp, R.id.edtThrLow, "9");
        assertEquals(settings.getString(R.string.setting_threshold_min_greater_then_max), error(temp, R.id.edtThrLow));
        type(temp, R.id.edtThrLow, "8");
        assertEquals(settings.getString(R.string.setting_threshold_min_same_with_max), error(temp, R.id.edtThrLow));
        type(temp, R.id.edtThrLow, "");
        assertEquals(settings.getString(R.string.setting_value_required), error(temp, R.id.edtThrLow));
        assertSaveRefused(settings);
        type(temp, R.id.edtThrLow, "3");
        assertNull(error(temp, R.id.edtThrLow));
        settings.findViewById(R.id.tvSave).performClick();
        waitFor("the save", settings::isFinishing);
        synchronized (SERVER.store) {
            // A delta of 0 demands the exact value 3.
            assertEquals(3f, SERVER.store.alert(SERVER.store.order("5001"), "temp").get("min").getAsFloat(), 0);
        }
    }

    /** In °F a threshold is checked and saved in °C, also where the decimal mark is a comma. */
    @Test
    public void fahrenheitThresholdIsSavedInCelsiusUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes the decimal mark as a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            DeviceMainActivity main = login();
            // Unit 1 is °F; it is set after login so that the settings screen opened next reads
            // it.
            Storage.setTempUnit(1);
            DeviceSettingActivity settings = openSettings(openTracker(main, "FT100001").get());
            type(threshold(settings, 0), R.id.edtThrHigh, "50");
            settings.findViewById(R.id.tvSave).performClick();
            waitFor("the save", settings::isFinishing);
            synchronized (SERVER.store) {
                // 50 °F is (50 − 32) × 5 / 9 = 10 °C, the value the server must receive.
                assertEquals(10f, SERVER.store.alert(SERVER.store.order("5001"), "temp").get("max").getAsFloat(), 0);
            }
        } finally {
            // Restored so later tests run under the usual locale.
            Locale.setDefault(locale);
        }
    }

    /** An angle alert's minRangeX and minRangeY are read from their own keys. */
    @Test
    public void productModelReadsTheAngleMinRangeX() {
        login();
        synchronized (SERVER.store) {
            // Appended after the model's two existing alerts, so the angle alert becomes entry 2
            // of getAlerts.
            SERVER.store.productModels.getAsJsonObject("FT-TH200").getAsJsonArray("alerts").add(JsonParser.parseString(
                    "{type:'angle', oneAxis:0, maxValue:40, maxRange:90, maxValueX:30, minRangeX:-45, maxRangeX:45,"
                            + " maxValueY:20, minRangeY:-60, maxRangeY:60, receiveAlert:1}"));
        }
        // The callback may run on another thread; the AtomicReference hands its response to the
        // polling check.
        AtomicReference<GetProductModelResponse> model = new AtomicReference<>();
        new DeviceModelImpl().getProductModel("FT100001", (success, code, response) -> model.set(response));
        waitFor("the product model", () -> model.get() != null);
        ThresholdParamVO angle = model.get().getAlerts().get(2);
        assertEquals(-45f, ((ThresholdParamVOAngle) angle).getMinRangeX(), 0);
        assertEquals(-60f, ((ThresholdParamVOAngle) angle).getMinRangeY(), 0);
    }

    private static DeviceSettingActivity openSettings(DeviceDetailActivity detail) {
        detail.findViewById(R.id.imgBtnSetup).performClick();
        DeviceSettingActivity settings = next(detail, DeviceSettingActivity.class);
        waitFor("the product model", () -> ((ViewGroup) settings.findViewById(R.id.linearLayoutThreshold)).getChildCount() == 2);
        return settings;
    }

    private static View threshold(DeviceSettingActivity settings, int index) {
        return ((ViewGroup) settings.findViewById(R.id.linearLayoutThreshold)).getChildAt(index);
    }

    private static String error(View parent, int editId) {
        CharSequence e = ((EditText) parent.findViewById(editId)).getError();
        // Null when the field shows no error.
        return e == null ? null : e.toString();
    }

    /** Opens the interval's picker, turns the wheel to the value and confirms. */
    private static void pickInterval(DeviceSettingActivity settings, int selectorId, String value) {
        settings.findViewById(selectorId).findViewById(R.id.edtInterval).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = find(picker, NumberPicker.class);
        // The wheel is set by the value's index among the displayed values, so the value must be
        // one of them.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        for (View v : picker.getTouchables()) {
            // Every touchable view whose text is exactly OK is clicked, which confirms the picker.
            if (v instanceof TextView && "OK".contentEquals(((TextView) v).getText())) v.performClick();
        }
    }

    /** Save gives "Invalid parameters" and sends nothing: the screen stays. */
    private static void assertSaveRefused(DeviceSettingActivity settings) {
        // Cleared first so the check below sees only the toast from this tap.
        ShadowToast.reset();
        settings.findViewById(R.id.tvSave).performClick();
        assertEquals(settings.getString(R.string.setting_params_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(!settings.isFinishing());
    }
}
