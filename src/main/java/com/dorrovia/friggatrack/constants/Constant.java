package com.dorrovia.friggatrack.constants;

import androidx.annotation.IntDef;
import androidx.annotation.LongDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gathers app-wide constants: activity result codes, intent extra names, sentinel values for
 * missing data, platform site addresses, a broadcast action, color strings and typed sets of
 * codes. Each annotation type uses an androidx IntDef, LongDef or StringDef with SOURCE retention,
 * so lint checks that annotated values come from the listed constants, but nothing is kept or
 * checked at runtime. Values are compared as plain ints, longs or strings, so changing a number or
 * string changes what matches.
 */
public class Constant {

    /**
     * Two distinct result codes, 200 and 201; a receiver can tell the two activities apart only by
     * these values.
     */
    public static final int DETAIL_ACTIVITY_RESULT_CODE = 200;
    public static final int SETTING_ACTIVITY_RESULT_CODE = 201;

    public static final String INVALID_VALUE_STRING = "--";
    /**
     * Equals 2147483646; any real int reading equal to it would be taken as invalid.
     */
    public static final int INVALID_INT = Integer.MAX_VALUE - 1;
    public static final float INVALID_FLOAT = Float.MAX_VALUE;
    /**
     * Short.MAX_VALUE / 10.f gives the float 3276.7; the 10.f keeps the division from truncating
     * to the int 3276.
     */
    public static final float INVALID_TEMP = Short.MAX_VALUE / 10.f;
    public static final double INVALID_DOUBLE = Double.MAX_VALUE;
    /**
     * Equals 9223372036854775806, one below Long.MAX_VALUE.
     */
    public static final long INVALID_LONG = Long.MAX_VALUE - 1;

    /**
     * Extra keys; whoever puts a value into an Intent and whoever reads it must use the same
     * string.
     */
    public static final String SETTING_EXTRA = "setting_extra";
    public static final String DETAIL_EXTRA = "detail_extra";
    public static final String CARGO_EXTRA = "cargo_extra";
    public static final String FILE_UPLOAD_RESULT_EXTRA = "upload_result";

    public static final String NFC_START_PARAM_EXTRA = "nfc_start_param_extra";

    public static final String PLATFORM_SITE_CN = "https://cloud-cn.example/";
    public static final String PLATFORM_SITE_EN = "https://cloud-en.example/";

    /**
     * Broadcast action string; senders and receivers must use this exact value for the broadcast
     * to match.
     */
    public static final String ACTION_TEMP_UNIT_CHANGED = "com.dorrovia.friggatrack.action.TEMP_UNIT_CHANGED";

    /**
     * Hex color strings in #RRGGBB form, as accepted by Color.parseColor.
     */
    public static final String COLOR_DARK = "#1A235F";
    public static final String COLOR_BLUE = "#1990FF";
    public static final String COLOR_ORANGE = "#FACC14";
    public static final String COLOR_GREEN = "#30C25B";

    @StringDef({
            DataType.TEMP,
            DataType.HUMI,
            DataType.SUB_TEMP,
            DataType.SUB_HUMI,
            DataType.LIGHT,
            DataType.SHOCK,
            DataType.MOTION,
            DataType.OPEN_BOX,
            DataType.ACCELERATION,
            DataType.ANGLE,
            DataType.SUB_LIGHT,
            DataType.CO2,
            DataType.UNKNOWN,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {
        // Matched as exact strings, so camelCase spellings such as subTemp must be kept as they
        // are.
        String OPEN_BOX = "openBox";
        String TEMP = "temp";
        String HUMI = "humi";
        String SUB_TEMP = "subTemp";
        String SUB_HUMI = "subHumi";
        String LIGHT = "light";
        String SHOCK = "shock";
        String MOTION = "motion";
        String CO2 = "co2";
        String ACCELERATION = "acceleration";
        String ANGLE = "angle";
        String SUB_LIGHT = "subLight";
        String UNKNOWN = "unknown";
    }

    @IntDef({
            TempUnit.C,
            TempUnit.F
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TempUnit {
        int C = 0;
        int F = 1;
    }

    @IntDef({
            Co2Mode.AIR_0_100,
            Co2Mode.N2_0_100,
            Co2Mode.AIR_0_25,
            Co2Mode.N2_0_25,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Co2Mode {
        int AIR_0_100 = 0;
        int N2_0_100 = 1;
        int AIR_0_25 = 2;
        int N2_0_25 = 3;
    }

    @LongDef({
            DayRange.DAY_1,
            DayRange.DAY_7,
            DayRange.DAY_30,
            DayRange.DAY_ALL,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DayRange {
        // 24 * 60 * 60 is computed as the int 86400 and then multiplied by 1000L as a long, giving
        // 86,400,000 ms; the L keeps the larger multiples below from overflowing.
        long DAY_1 = 24 * 60 * 60 * 1000L;
        long DAY_7 = 7 * DAY_1;
        // 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE, so these values must be
        // longs.
        long DAY_30 = 30 * DAY_1;
        // 730 days gives 63,072,000,000 ms.
        long DAY_ALL = 730 * DAY_1;
    }

    @IntDef({
            ReportStatus.PASS,
            ReportStatus.FAIL,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReportStatus {
        int PASS = 0;
        int FAIL = 1;
    }

    @IntDef({
            DeviceStatus.UNKNOWN,
            DeviceStatus.NO_CHANGE,
            DeviceStatus.NORMAL,
            DeviceStatus.EXCEPTION,
            DeviceStatus.RESTORE,
            DeviceStatus.NORMAL_HIGH,
            DeviceStatus.NORMAL_LOW
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceStatus {
        // UNKNOWN is -99, outside the 0 to 3 range and the values 10 and 11, so it cannot collide
        // with them.
        int UNKNOWN = -99;
        int NO_CHANGE = 0;
        int NORMAL = 1;
        int EXCEPTION = 2;
        int RESTORE = 3;

        // These start at 10, leaving a gap after RESTORE.
        int NORMAL_HIGH = 10;
        int NORMAL_LOW = 11;
    }

    @StringDef({
            Language.CHINESE,
            Language.ENGLISH,
            Language.FRANCE,
            Language.GERMANY,
            Language.ITALY,
            Language.JAPAN,
            Language.KOREA,
            Language.PORTUGAL,
            Language.RUSSIAN,
            Language.SPANISH,
            Language.THAILAND,
            Language.TURKISH,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Language {
        // Two-letter ISO 639-1 language codes, in lowercase.
        String CHINESE = "zh";
        String ENGLISH = "en";
        String FRANCE = "fr";
        String GERMANY = "de";
        String ITALY = "it";
        String JAPAN = "ja";
        String KOREA = "ko";
        String PORTUGAL = "pt";
        String RUSSIAN = "ru";
        String SPANISH = "es";
        String THAILAND = "th";
        String TURKISH = "tr";
    }

    @IntDef({
            License.UNKNOWN,
            License.SINGLE_USE,
            License.MULTI_USE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface License {
        // Uses the same -99 for UNKNOWN as DeviceStatus.
        int UNKNOWN = -99;
        int SINGLE_USE = 0;
        int MULTI_USE = 1;
    }

    @IntDef({
            NotificationAlarm.NORMAL,
            NotificationAlarm.HIGH,
            NotificationAlarm.LOW
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationAlarm {
        int NORMAL = 1;
        int HIGH = 2;
        int LOW = 3;
    }

    @IntDef({
            NotifyType.TEMPERATURE,
            NotifyType.HUMIDITY,
            NotifyType.SHOCK,
            NotifyType.POWER,
            NotifyType.SENSOR,
            NotifyType.FLIGHT,
            NotifyType.START,
            NotifyType.END,
            NotifyType.OFFLINE,
            NotifyType.LIGHT,
            NotifyType.TEMPERATURE2,
            NotifyType.HUMIDITY2,
            NotifyType.TEMPERATURE_RECOVER,
            NotifyType.HUMIDITY_RECOVER,
            NotifyType.SHOCK_RECOVER,
            NotifyType.FLIGHT_RECOVER,
            NotifyType.LIGHT_RECOVER,
            NotifyType.TEMPERATURE2_RECOVER,
            NotifyType.HUMIDITY2_RECOVER,
            NotifyType.OPEN_BOX
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotifyType {
        // Numbered 1 to 19 in sequence, then OPEN_BOX jumps to 22; 20 and 21 have no constant
        // here.
        int TEMPERATURE = 1;
        int HUMIDITY = 2;
        int SHOCK = 3;
        int POWER = 4;
        int SENSOR = 5;
        int FLIGHT = 6;
        int START = 7;
        int END = 8;
        int OFFLINE = 9;
        int LIGHT = 10;
        int TEMPERATURE2 = 11;
        int HUMIDITY2 = 12;
        int TEMPERATURE_RECOVER = 13;
        int HUMIDITY_RECOVER = 14;
        int SHOCK_RECOVER = 15;
        int FLIGHT_RECOVER = 16;
        int LIGHT_RECOVER = 17;
        int TEMPERATURE2_RECOVER = 18;
        int HUMIDITY2_RECOVER = 19;
        int OPEN_BOX = 22;
    }

    @IntDef({
            OrderStatus.IDLE,
            OrderStatus.ACTIVE,
            OrderStatus.WARN,
            OrderStatus.OFFLINE,
            OrderStatus.FLIGHT,
            OrderStatus.COMPLETED,
            OrderStatus.ERROR,
            OrderStatus.EXPIRE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatus {
        // Not in numeric order: IDLE is 0, COMPLETED is -1, and EXPIRE at 1000 and ERROR at 1024
        // sit far above the 1 to 4 codes.
        int ACTIVE = 1;
        int WARN = 2;
        int OFFLINE = 3;
        int FLIGHT = 4;
        int IDLE = 0;
        int COMPLETED = -1;
        int ERROR = 1024;
        int EXPIRE = 1000;
    }

    @IntDef({
            DeviceType.COMMON_TRACKER,
            DeviceType.NFC_TAG
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
        // COMMON_TRACKER is 1 and NFC_TAG is 2; no value 0 is defined.
        int COMMON_TRACKER = 1;
        int NFC_TAG = 2;
    }

    @IntDef({
            EventType.UNKNOWN,
            EventType.START,
            EventType.SET_TAG_PARAMS,
            EventType.READ_TAG,
            EventType.STOP_TAG,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
        // UNKNOWN is -1 while the known events run from 1 to 4; no constant is 0.
        int UNKNOWN = -1;
        int START = 1;
        int SET_TAG_PARAMS = 2;
        int READ_TAG = 3;
        int STOP_TAG = 4;
    }

    @StringDef({
            TIME_FORMAT.ZH,
            TIME_FORMAT.EN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TIME_FORMAT {
        // Date patterns in SimpleDateFormat syntax: ZH puts the date first, and EN puts the time
        // first with the day before the month. HH is the 24-hour hour, mm is minutes and MM is
        // months.
        String ZH = "yyyy/MM/dd HH:mm";
        String EN = "HH:mm dd/MM/yyyy";
    }
}
