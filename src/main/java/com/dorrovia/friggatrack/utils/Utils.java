/*
 * Stateless helpers used across screens: formatting of dates, phone numbers, temperatures and
 * battery levels, mapping of status codes to icons and strings, input and click checks, and device
 * checks for NFC access and the phone's country. All date formatting goes through format, which
 * picks the day-month order from the app language and returns the invalid-value string for missing
 * times. The only mutable state is the time of the last accepted click, guarded by the class lock
 * in isFastClick.
 */
package com.dorrovia.friggatrack.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.TagSensorBean;
import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.constants.TimezoneArray;
import com.dorrovia.friggatrack.response.DeviceCheckResponse;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Static helpers shared across the app: date formats, status icons, input and device checks.
 */
public final class Utils {
    /**
     * Same pattern as the email rows in SettingEditEmail.
     */
    private static final Pattern EMAIL = Pattern.compile("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
    private static final long FAST_CLICK_INTERVAL = 1000;
    /**
     * MIUI's own app-op for NFC, which it checks on top of the Android permission.
     */
    private static final int MIUI_OP_NFC = 10016;
    /**
     * Legacy aliases are listed next to Asia/Shanghai because the default zone may report any of
     * them.
     */
    private static final List<String> CHINA_ZONES = Arrays.asList("Asia/Shanghai", "Asia/Chongqing",
            "Asia/Chungking", "Asia/Harbin", "Asia/Urumqi", "Asia/Kashgar", "PRC");

    /**
     * Starts one interval in the past, so the first click always passes: elapsedRealtime is at
     * least 0, and 0 - (-1000) = 1000 is not below the interval.
     */
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    public static void CopyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip label is fixed; if the clipboard service is missing, the clipboard is left
            // untouched.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * On Xiaomi phones MIUI may block NFC through its own app-op; other phones always pass.
     */
    public static boolean checkMiUiNFCPermission(Activity activity) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        try {
            AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            // Looked up by reflection with an int op code instead of through the public
            // AppOpsManager methods; any failure, such as the method being absent, counts as
            // allowed.
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) check.invoke(ops, MIUI_OP_NFC, Process.myUid(), activity.getPackageName());
            // MODE_IGNORED, MODE_ERRORED and every other mode count as blocked.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Maps a zone id to the zone name used by the timezone picker (TimezoneArray column 1): the
     * same zone if listed, else the first row with the zone's standard offset, else the id itself.
     */
    public static String checkTimeZone(String zoneId) {
        for (String[] row : TimezoneArray.data) {
            // An exact name match wins, with spaces around the table entry ignored.
            if (row[TimezoneArray.NAME_INDEX].trim().equals(zoneId)) {
                return row[TimezoneArray.NAME_INDEX].trim();
            }
        }
        // Raw offset in hours without daylight saving, e.g. 19800000 ms gives 5.5; an unknown id
        // resolves to GMT, so 0.
        float offset = TimeZone.getTimeZone(zoneId).getRawOffset() / 3600000f;
        for (String[] row : TimezoneArray.data) {
            String rowOffset = row[TimezoneArray.OFFSET_INDEX];
            // A row without an offset counts as 0; the float comparison holds for offsets such as
            // 5.5 or 5.75, which are exact in binary.
            if ((rowOffset == null ? 0f : Float.parseFloat(rowOffset)) == offset) {
                return row[TimezoneArray.NAME_INDEX].trim();
            }
        }
        return zoneId;
    }

    private static boolean isChineseUi() {
        return LanguageUtils.getLocale() == Locale.SIMPLIFIED_CHINESE;
    }

    /**
     * Date and time to the minute in the order of the app language; pickers' texts are parsed back
     * with it.
     */
    public static String curTimeFormat() {
        return isChineseUi() ? Constant.TIME_FORMAT.ZH : Constant.TIME_FORMAT.EN;
    }

    private static String format(long time, String pattern) {
        // Missing times are shown as the invalid-value string instead of being formatted.
        if (time == Constant.INVALID_LONG) {
            return Constant.INVALID_VALUE_STRING;
        }
        // Locale.US keeps the digits ASCII whatever the device locale is, and a new formatter per
        // call means no SimpleDateFormat, which is not thread-safe, is shared between threads.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String getDateTimeStringShort(long time) {
        // A Chinese UI puts the month first; others put the time first and the day before the
        // month, e.g. 14:05 on 3 August gives "08/03 14:05" or "14:05 03/08".
        return format(time, isChineseUi() ? "MM/dd HH:mm" : "HH:mm dd/MM");
    }

    public static String getDateTimeStringLong2(long time) {
        return format(time, curTimeFormat());
    }

    public static String getDateTimeStringLong4(long time) {
        return format(time, isChineseUi() ? "yyyy/MM/dd HH:mm:ss" : "HH:mm:ss dd/MM/yyyy");
    }

    /**
     * An empty pattern means curTimeFormat().
     */
    public static String getFormatDateString(long time, String pattern) {
        return format(time, TextUtils.isEmpty(pattern) ? curTimeFormat() : pattern);
    }

    /**
     * Drops the tag samples the server already holds. The server knows the trip start (bounded)
     * and its newest sample time (lastReportedTime), not the tag's interval, so the samples are
     * taken as spread evenly from the start to now; any time left unknown keeps every sample.
     */
    public static List<TagSensorBean> filterUploadedDatas(DeviceCheckResponse check, List<TagSensorBean> datas) {
        List<TagSensorBean> result = new ArrayList<>();
        if (datas == null || datas.isEmpty()) {
            return result;
        }
        // A null response counts as unknown times, so every sample is kept below.
        long bounded = check == null ? Constant.INVALID_LONG : check.getBounded();
        long last = check == null ? Constant.INVALID_LONG : check.getLastReportedTime();
        long now = System.currentTimeMillis();
        // All samples are also kept when the server's last time is before the start or the start
        // is not in the past, since the fraction below would then be negative or divide by zero.
        if (bounded == Constant.INVALID_LONG || last == Constant.INVALID_LONG || last < bounded || now <= bounded) {
            result.addAll(datas);
            return result;
        }
        int size = datas.size();
        // The share of the span from start to now that the server already covers, scaled to the
        // list length and capped at its size; e.g. start 1000, last 4000, now 11000 and 20 samples
        // give 3000 * 20 / 10000 = 6.
        int uploaded = (int) Math.min(size, (last - bounded) * size / (now - bounded));
        // The first entries are dropped, so the list is taken to be oldest first; with the numbers
        // above, samples 6 to 19 remain.
        result.addAll(datas.subList(uploaded, size));
        return result;
    }

    /**
     * Phones are stored as "<country code>_<number>"; shown as "+<code> <number>".
     */
    public static String formatTelStr(String tel) {
        if (tel == null) {
            return null;
        }
        String[] parts = tel.split("_");
        // Only a single underscore splits; e.g. "33_612345" shows as "+33 612345", while text with
        // no underscore or several is returned unchanged.
        if (parts.length == 2) {
            return "+" + parts[0] + " " + parts[1];
        }
        return tel;
    }

    /**
     * Tenths of a degree, the precision the upload carries (value x 10).
     */
    public static float formatTempValueUploaded(float value) {
        // Math.round rounds half up; e.g. 23.46 becomes 234.6, then 235, then 23.5.
        return Math.round(value * 10) / 10f;
    }

    public static String getDataTypeShortName(Context context, String dataType) {
        return Sensor.getDataTypeName(context, dataType);
    }

    /**
     * Icon for an order status (Constant.OrderStatus); tags (device type 2) have their own set.
     */
    public static int getDeviceStatusIcon(int status, int deviceType) {
        // Only the NFC tag type selects the tag icons; every other device type uses the default
        // set.
        boolean tag = deviceType == Constant.DeviceType.NFC_TAG;
        switch (status) {
            case Constant.OrderStatus.ACTIVE:
                return tag ? R.mipmap.status_active_tag : R.mipmap.noti_start;
            case Constant.OrderStatus.WARN:
                return tag ? R.mipmap.status_warn_tag : R.mipmap.status_warn;
            case Constant.OrderStatus.OFFLINE:
                return tag ? R.mipmap.status_offline_tag : R.mipmap.noti_offline;
            case Constant.OrderStatus.FLIGHT:
                return tag ? R.mipmap.status_flight_tag : R.mipmap.noti_flight;
            default:
                // Unknown statuses get the same icon for tags and for other devices.
                return R.mipmap.noti_start_read;
        }
    }

    public static int getReportStatusIcon(int status) {
        return status == Constant.ReportStatus.PASS ? R.mipmap.nfc_success : R.mipmap.nfc_wrong;
    }

    public static String getEditText(EditText editText) {
        // Surrounding whitespace is dropped, so a field holding only spaces reads as empty.
        return editText.getText().toString().trim();
    }

    public static String getTripModeStr(Context context, int tripMode) {
        switch (tripMode) {
            case 1:
                return context.getString(R.string.shipment_mode_air);
            case 2:
                return context.getString(R.string.shipment_mode_sea);
            case 3:
                return context.getString(R.string.shipment_mode_road);
            case 4:
                return context.getString(R.string.shipment_mode_cold_store);
            default:
                return "";
        }
    }

    /**
     * The battery level is a 0-100 scale; a negative value means unknown.
     */
    public static String getVoltageString(int voltage) {
        // Both a negative level and INVALID_INT show the invalid-value string; e.g. 85 gives
        // "85%".
        if (voltage < 0 || voltage == Constant.INVALID_INT) {
            return Constant.INVALID_VALUE_STRING;
        }
        return voltage + "%";
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Alarm statuses (Constant.DeviceStatus) that mean "in alarm"; RESTORE and NO_CHANGE do not.
     */
    public static boolean isAlarming(int alarmStatus) {
        switch (alarmStatus) {
            case Constant.DeviceStatus.NORMAL:
            case Constant.DeviceStatus.EXCEPTION:
            case Constant.DeviceStatus.NORMAL_HIGH:
            case Constant.DeviceStatus.NORMAL_LOW:
                return true;
            default:
                return false;
        }
    }

    /**
     * True when called again within a second of the last accepted click.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A rejected click does not move the timestamp, so rapid taps are measured from the last
        // accepted one; e.g. with a click accepted at 5000, a click at 5600 is rejected and one at
        // 6000 passes.
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The mobile network's country, else the SIM's, else the phone's time zone.
     */
    public static boolean isLocationInChina(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String iso = tm.getNetworkCountryIso();
            // An empty network country, as happens without mobile service, falls back to the SIM
            // country.
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getSimCountryIso();
            }
            if (!TextUtils.isEmpty(iso)) {
                // A known country decides on its own; the time zone is used only when both codes
                // are empty or there is no telephony service.
                return "cn".equalsIgnoreCase(iso);
            }
        }
        return CHINA_ZONES.contains(TimeZone.getDefault().getID());
    }

    /**
     * The message types NotificationListItemAdapter can show (Constant.NotifyType).
     */
    public static boolean isMsgTypeSupported(int type) {
        // The range check depends on the numeric order of the NotifyType constants from
        // TEMPERATURE to HUMIDITY2_RECOVER.
        return (type >= Constant.NotifyType.TEMPERATURE && type <= Constant.NotifyType.HUMIDITY2_RECOVER)
                || type == Constant.NotifyType.OPEN_BOX;
    }

    public static boolean isValidEmail(String email) {
        // The whole string must match, so leading or trailing spaces fail.
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Characters a reading takes on the printed receipt: "--" for no reading, humidity as a whole
     * number, others as the float's text; 0 for a missing sensor.
     */
    public static int sensorValueBit(Float value, String dataType) {
        if (value == null) {
            return 0;
        }
        if (value == Float.MAX_VALUE) {
            // Float.MAX_VALUE is the no-reading marker and takes the length of the invalid-value
            // string.
            return Constant.INVALID_VALUE_STRING.length();
        }
        if ("humi".equals(dataType)) {
            // The cast drops the fraction; e.g. 65.8 gives "65", 2 characters.
            return String.valueOf((int) value.floatValue()).length();
        }
        // E.g. 23.5 gives "23.5", 4 characters, and 5.0 gives "5.0", 3 characters.
        return String.valueOf(value).length();
    }
}
