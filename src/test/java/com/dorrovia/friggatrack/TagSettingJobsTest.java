/*
 * Tests a tag's settings form, reached either from a running tag's detail (openSettings) or as a
 * fresh start from the main screen's control tab (startTagsFromConsole). They edit and save
 * parameters, check that each field rule shows its message and blocks the save, check the defaults
 * and the generated shipment ID of a fresh start, and test the batch count's input filter and its
 * limit dialog before the NFC step. Cargo templates are picked from a list screen and refill the
 * thresholds and notification. Saved values are read from SERVER.store under its lock, and after
 * finishTo from the detail screen they were returned to.
 */
package com.dorrovia.friggatrack;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorrovia.friggatrack.TagDetailJobsTest.Screen;
import com.dorrovia.friggatrack.stubserver.Store;
import com.dorrovia.friggatrack.view.activity.CargoListActivity;
import com.dorrovia.friggatrack.view.activity.CustomDialog;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.TagSettingActivity;
import com.dorrovia.friggatrack.widget.SettingShipmentItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dorrovia.friggatrack.TagDetailJobsTest.TAG;
import static com.dorrovia.friggatrack.TagDetailJobsTest.forResult;
import static com.dorrovia.friggatrack.TagDetailJobsTest.openTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A tag's settings (editing, a fresh start) and cargo templates. */
public class TagSettingJobsTest extends AppTestCase {

    @Test
    public void editingARunningTagSavesItsParameters() {
        // The detail screen is kept so that the settings result can be delivered back to it.
        TagDeviceDetailActivity detail = openTag(TAG);
        Screen<TagSettingActivity> settings = openSettings(detail);
        TagSettingActivity s = settings.activity;
        // The form is filled from the running order: shipment ID, asset ID, low and high
        // thresholds, email and SMS number.
        assertEquals(Arrays.asList("DW1713400000000", "BOX-17", "2.0", "8.0", "qa@friggatrack.example", "13800138000"),
                Arrays.asList(value(s, R.id.ssiShipmentId), value(s, R.id.ssiAssetId), threshold(s, R.id.edtThrLow).getText().toString(),
                        threshold(s, R.id.edtThrHigh).getText().toString(), field(s, R.id.edtEmail), field(s, R.id.edtSms)));
        type(s.findViewById(R.id.ssiAssetId), R.id.value, "BOX-99");
        threshold(s, R.id.edtThrHigh).setText("9");
        s.findViewById(R.id.tvSave).performClick();
        waitFor("saved", s::isFinishing);
        synchronized (SERVER.store) {
            Store.Order order = SERVER.store.activeOrder(TAG);
            assertEquals("BOX-99", order.shipment.get("assetId").getAsString());
            // The high threshold typed as "9" is stored as the temp alert's maximum, 9.0.
            assertEquals(9f, SERVER.store.alert(order, "temp").get("max").getAsFloat(), 0);
            // The prefix is stored without its plus sign, while the form shows "+86".
            assertEquals("86", order.notification.get("smsprefix").getAsString());
        }
        settings.finishTo(detail);
        // The detail shows the range with one decimal, here "2.0 °C ~ 9.0 °C".
        waitFor("detail shows the new threshold", () -> texts(detail.findViewById(R.id.linearLayoutThreshold)).contains("2.0 °C ~ 9.0 °C"));
        assertTrue(texts(detail.findViewById(R.id.layoutShipment)).contains("BOX-99"));
    }

    @Test
    public void invalidFieldsShowTheirRuleAndBlockTheSave() {
        TagSettingActivity s = openSettings(openTag(TAG)).activity;
        EditText low = threshold(s, R.id.edtThrLow), high = threshold(s, R.id.edtThrHigh);
        // Four and fifteen digits both break the SMS rule; five pass.
        assertRule(s, (EditText) s.findViewById(R.id.edtSms), "1234", R.string.setting_sms_error);
        assertRule(s, (EditText) s.findViewById(R.id.edtSms), "123456789012345", R.string.setting_sms_error);
        ((EditText) s.findViewById(R.id.edtSms)).setText("12345");
        // An address whose domain has no dot is refused.
        assertRule(s, (EditText) s.findViewById(R.id.edtEmail), "qa@friggatrack", R.string.setting_correct_email_requied);
        ((EditText) s.findViewById(R.id.edtEmail)).setText("qa@friggatrack.example");
        // With the low threshold at 2.0, a high of 1 is below it, 2 equals it, and empty is
        // missing, each with its own message.
        assertRule(s, high, "1", R.string.setting_threshold_max_lower_then_min);
        assertRule(s, high, "2", R.string.setting_threshold_max_same_with_min);
        assertRule(s, high, "", R.string.setting_value_required);
        // Typing 99 shows a toast, and the field is set to 70.0 instead.
        high.setText("99");
        assertEquals(s.getString(R.string.threshold_out_of_range), ShadowToast.getTextOfLatestToast());
        assertEquals("70.0", high.getText().toString());
        // A low of 75 is also set to 70.0, which then equals the high threshold, so the
        // equal-to-maximum message shows.
        assertRule(s, low, "75", R.string.setting_threshold_min_same_with_max);
        assertEquals("70.0", low.getText().toString());

        // A low of 3 makes the range 3 to 70 valid, so the save goes through with the SMS number
        // of 12345.
        low.setText("3");
        s.findViewById(R.id.tvSave).performClick();
        waitFor("saved", s::isFinishing);
        synchronized (SERVER.store) {
            assertEquals(70f, SERVER.store.alert(SERVER.store.activeOrder(TAG), "temp").get("max").getAsFloat(), 0);
            assertEquals("12345", SERVER.store.activeOrder(TAG).notification.get("sms").getAsString());
        }
    }

    @Test
    public void freshStartLoadsTheServerDefaults() {
        TagSettingActivity s = startTagsFromConsole();
        // On a fresh start the save button reads as the start action and the batch count is shown.
        assertEquals(s.getString(R.string.console_tag_start), text(s.getWindow().getDecorView(), R.id.tvSave));
        assertEquals(View.VISIBLE, s.findViewById(R.id.batchStartCnt).getVisibility());
        // The server's defaults: 2.0 and 8.0 degrees, a reading interval of 15, a start delay of
        // 0, and an empty shipment ID and email.
        assertEquals(Arrays.asList("2.0", "8.0", "15", "0", "", ""), Arrays.asList(threshold(s, R.id.edtThrLow).getText().toString(),
                threshold(s, R.id.edtThrHigh).getText().toString(), text(s.findViewById(R.id.intervalReading), R.id.edtInterval),
                text(s.findViewById(R.id.intervalStartDelay), R.id.edtInterval), value(s, R.id.ssiShipmentId), field(s, R.id.edtEmail)));
        // The clock is read before the click, so the generated ID can be checked against it.
        long before = System.currentTimeMillis();
        s.findViewById(R.id.cbAutoGen).performClick();
        String id = value(s, R.id.ssiShipmentId);
        // The ID is "DW" and 13 digits, and those digits read as a number no smaller than that
        // clock time.
        assertTrue(id, id.matches("DW\\d{13}") && Long.parseLong(id.substring(2)) >= before);
        // A generated ID cannot be edited.
        assertFalse(s.findViewById(R.id.ssiShipmentId).findViewById(R.id.value).isEnabled());
    }

    @Test
    public void batchCountIsCheckedThenAgainstTheSameShipmentCount() {
        TagSettingActivity s = startTagsFromConsole();
        EditText count = (EditText) s.findViewById(R.id.batchStartCnt).findViewById(R.id.value);
        // The filter refuses 0 and 10001, so the field stays empty; 9000 is kept, and replacing
        // its text with 7 is also kept.
        count.setText("0");
        assertEquals("", count.getText().toString());
        count.setText("10001");
        assertEquals("", count.getText().toString());
        count.setText("9000");
        count.getText().replace(0, 4, "7");
        assertEquals("7", count.getText().toString());
        count.setText("");
        s.findViewById(R.id.btnStart).performClick();
        // Starting with no count shows a dialog with the tip that the count is required.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(s.getString(R.string.batch_start_count_required_tip)));

        // This is the running order's shipment ID, so the limit check counts the tag already under
        // it.
        type(s.findViewById(R.id.ssiShipmentId), R.id.value, "DW1713400000000");
        count.setText("1");
        Dialog limit = limitDialog(s, null);
        // A count of 1 reaches the limit, and the dialog's message names 1.
        assertEquals(s.getString(R.string.tag_exceed_batch_limit, 1), text(limit.getWindow().getDecorView(), R.id.tvDialogMessage));
        limit.findViewById(R.id.btnDialogCancel).performClick();
        // Cancel closes the dialog, and the scan does not begin.
        assertFalse(limit.isShowing() || nfcPrompted(s));
        // Confirming raises the count from 1 to 2 and goes on to the scan.
        limitDialog(s, limit).findViewById(R.id.btnDialogConfirm).performClick();
        assertEquals("2", count.getText().toString());
        waitFor("NFC prompt", () -> nfcPrompted(s));

        // A count of 5 passes straight to the scan, seen as a new NFC dialog, with no limit dialog
        // first.
        count.setText("5");
        Dialog prompt = ShadowDialog.getLatestDialog();
        s.findViewById(R.id.btnStart).performClick();
        waitFor("NFC prompt without the limit dialog", () -> ShadowDialog.getLatestDialog() != prompt && nfcPrompted(s));

        // Under a minimum above 9, a value is typed digit by digit, and still not past the maximum.
        ((SettingShipmentItem) s.findViewById(R.id.batchStartCnt)).setInputTypeNumber(10, 100);
        count.setText("");
        count.append("1");
        count.append("5");
        count.append("0");
        // "1" and "15" are kept though below 10, but "150" would pass 100, so the last digit is
        // dropped.
        assertEquals("15", count.getText().toString());
    }

    @Test
    public void cargoTemplateFillsAlertsAndNotification() {
        TagSettingActivity s = openSettings(openTag(TAG)).activity;
        // The first template leaves the SMS prefix "+86" and the number in place.
        pickCargo(s, "Vaccines 2-8 C");
        assertEquals("+86 13800138000", field(s, R.id.edtSmsPrefix) + " " + field(s, R.id.edtSms));
        pickCargo(s, "Fresh produce 0-4 C");
        // The second template sets the cargo name, the 0.0 to 4.0 range and its email, and keeps
        // the SMS number.
        assertEquals(Arrays.asList("Fresh produce 0-4 C", "0.0", "4.0", "fresh@friggatrack.example", "13800138000"),
                Arrays.asList(text(s.getWindow().getDecorView(), R.id.btnCargoName), threshold(s, R.id.edtThrLow).getText().toString(),
                        threshold(s, R.id.edtThrHigh).getText().toString(), field(s, R.id.edtEmail), field(s, R.id.edtSms)));
        s.findViewById(R.id.tvSave).performClick();
        waitFor("saved", s::isFinishing);
        synchronized (SERVER.store) {
            Store.Order order = SERVER.store.activeOrder(TAG);
            // Both bounds are stored as floats, which print as "0.0/4.0".
            assertEquals("0.0/4.0", SERVER.store.alert(order, "temp").get("min").getAsFloat() + "/" + SERVER.store.alert(order, "temp").get("max").getAsFloat());
            assertEquals("fresh@friggatrack.example", order.notification.get("emails").getAsString());
        }
    }

    /** The settings icon of a running tag's detail, waiting until the product model has filled the form. */
    static Screen<TagSettingActivity> openSettings(TagDeviceDetailActivity detail) {
        // The settings icon opens the form for a result, and the wait ends when the alert grid has
        // items and the shipment ID is shown.
        detail.findViewById(R.id.imgBtnSetup).performClick();
        Screen<TagSettingActivity> settings = forResult(detail, TagSettingActivity.class);
        waitFor("tag settings", () -> ((ViewGroup) settings.activity.findViewById(R.id.gridLayoutReceiveAlert)).getChildCount() > 0
                && !value(settings.activity, R.id.ssiShipmentId).isEmpty());
        return settings;
    }

    private static TagSettingActivity startTagsFromConsole() {
        // Logs in, switches to the control tab and taps the tag start button; the form is ready
        // once the default model fills the alert grid.
        DeviceMainActivity main = login();
        tab(main, DeviceMainActivity.CONTROL);
        main.findViewById(R.id.btnTagStart).performClick();
        TagSettingActivity s = next(main, TagSettingActivity.class);
        waitFor("default model", () -> ((ViewGroup) s.findViewById(R.id.gridLayoutReceiveAlert)).getChildCount() > 0);
        return s;
    }

    private static void pickCargo(TagSettingActivity s, String name) {
        s.findViewById(R.id.btnCargoName).performClick();
        Screen<CargoListActivity> cargos = forResult(s, CargoListActivity.class);
        View[] row = new View[1];
        // The lambda stores the found row in the array, since it cannot assign a local variable.
        waitFor("cargo " + name, () -> (row[0] = rowOf(cargos.activity.findViewById(R.id.recycler_view), name)) != null);
        row[0].performClick();
        cargos.finishTo(s);
    }

    /** Typing breaks a rule: the field shows the rule's message and saving sends nothing. */
    private static void assertRule(TagSettingActivity s, EditText field, String typed, int message) {
        // Counts the store's events before and after the save; an unchanged count shows that
        // nothing was sent.
        field.setText(typed);
        assertEquals(s.getString(message), String.valueOf(field.getError()));
        int events;
        synchronized (SERVER.store) {
            events = SERVER.store.events.size();
        }
        s.findViewById(R.id.tvSave).performClick();
        idle();
        assertFalse(s.isFinishing());
        synchronized (SERVER.store) {
            assertEquals("setTagParams adds an event", events, SERVER.store.events.size());
        }
    }

    private static Dialog limitDialog(TagSettingActivity s, Dialog previous) {
        s.findViewById(R.id.btnStart).performClick();
        // Waits for a CustomDialog other than the one passed, so an earlier limit dialog is not
        // returned again.
        waitFor("limit dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    /** The start went on to the tag scan: this device has no NFC, so the scan ends in its notice. */
    private static boolean nfcPrompted(TagSettingActivity s) {
        Dialog d = ShadowDialog.getLatestDialog();
        // True while the latest dialog is showing the message that the tag is not supported.
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(s.getString(R.string.err_tag_not_support));
    }

    static String value(TagSettingActivity s, int item) {
        return text(s.findViewById(item), R.id.value);
    }

    private static String field(TagSettingActivity s, int id) {
        return text(s.getWindow().getDecorView(), id);
    }

    private static EditText threshold(TagSettingActivity s, int field) {
        // The threshold fields sit in the first child of the threshold layout.
        return (EditText) ((ViewGroup) s.findViewById(R.id.linearLayoutThreshold)).getChildAt(0).findViewById(field);
    }
}
