/*
 * Turns raw sensor readings into display text. getDataTypeName maps type keys to localized labels,
 * formatSensorValue picks a decimal pattern for each type, and getValueString, getUnitString,
 * getValueWithUnit and getThresholdString combine these for the UI. getValueString and both
 * getValueWithUnit methods print Float.MAX_VALUE as "--". Temperature output follows the unit read
 * from Storage, where 1 means Fahrenheit, using the c2f conversions.
 */
package com.dorrovia.friggatrack.utils;

import android.content.Context;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.view.bean.AlarmDataItem;
import com.dorrovia.friggatrack.view.bean.AlarmDataItemAngle;

import java.math.RoundingMode;
import java.text.DecimalFormat;


public class Sensor {

    /**
     * Unknown type keys return an empty string.
     */
    public static String getDataTypeName(Context context, String type) {
        String typeName = "";
        switch (type) {
            case "temp":
                typeName = context.getString(R.string.temperature);
                break;
            case "humi":
                typeName = context.getString(R.string.humidity);
                break;
            case "light":
                typeName = context.getString(R.string.light);
                break;
            case "acceleration":
                typeName = context.getString(R.string.acceleration);
                break;
            case "shock":
                typeName = context.getString(R.string.shock);
                break;
            case "motion":
                typeName = context.getString(R.string.motion);
                break;
            case "angle":
                typeName = context.getString(R.string.angle);
                break;
            case "openBox":
                typeName = context.getString(R.string.openBox);
                break;
            case "subTemp":
                typeName = context.getString(R.string.temperature2);
                break;
            case "co2":
                typeName = context.getString(R.string.co2);
                break;
            case "subHumi":
                typeName = context.getString(R.string.humidity2);
                break;
            case "subLight":
                typeName = context.getString(R.string.light2);
                break;
        }

        return typeName;
    }


    /**
     * Shared across all formatSensorValue calls; each call reapplies its pattern and rounding mode
     * before formatting.
     */
    private static DecimalFormat df;

    /**
     * Multiplying by 10 and dividing by 10f cancel out, so this rounds to a whole degree. For
     * example, 20.3 °C gives 68.54, which rounds to 69.0.
     */
    public static float c2fWithoutPoint(float x){
        return (float) (Math.round((x * 1.8f + 32) * 10 / 10f));
    }

    /**
     * Rounds to one decimal. For example, 20.3 °C gives 685.4 tenths, which rounds to 685 and
     * becomes 68.5.
     */
    public static float c2f(float x){
        return Math.round((x * 1.8f + 32) * 10) / 10f;
    }

    /**
     * For example, 68.5 °F gives 20.277, which becomes 203 tenths and then 20.3. The ".0"
     * formatting and the comma replacement keep Float.valueOf parsing in locales that use a comma
     * as the decimal separator.
     */
    public static float f2c(float x){
        DecimalFormat df = new DecimalFormat(".0");
        float celsius = Math.round((x - 32) / 1.8f * 10) / 10f;
        celsius = Float.valueOf(df.format(celsius).replace(",", "."));
        return celsius;
    }

    // Float.MAX_VALUE and 3276.7 mark a missing reading
    private static String getTempValueString(float tempValue, boolean hasPoint) {
        if (tempValue == Float.MAX_VALUE || tempValue == Constant.INVALID_TEMP) {
            return "--";
        }
        String value = formatSensorValue("temp", tempValue);
        // 1: Fahrenheit
        if (Storage.getTempUnit() == 1) {
            // Without a decimal point, c2fWithoutPoint yields text such as "69.0", and the cut
            // below keeps only "69".
            value = String.valueOf(hasPoint ? c2f(tempValue) : c2fWithoutPoint(tempValue));
            if(!hasPoint){
                value = value.substring(0, value.indexOf("."));
            }
        }
        return value;
    }

    private static String getDoorString(Context context, float doorStatus) {
        if (doorStatus == Float.MAX_VALUE) {
            return "--";
        } else if (doorStatus == 0) {
            return context.getString(R.string.openBox_close);
        } else {
            return context.getString(R.string.openBox_open);
        }
    }

    /**
     * Unknown types and openBox fall back to Float's own toString. Example: light 12.3456 with
     * "#.###" and HALF_UP gives "12.346". Commas from the locale's decimal separator are turned
     * into dots.
     */
    public static String formatSensorValue(String dateType, float value) {
        String formatRule = null;
        switch (dateType) {
            case "subTemp":
            case "temp":
                formatRule = "0.0";
                break;
            case "subHumi":
            case "humi":
                formatRule = "0";
                break;
            case "shock":
                formatRule = "0";
                break;
            case "subLight":
            case "light":
                formatRule = "#.###";
                break;
            case "motion":
            case "acceleration":
                formatRule = "0.#";
                break;
            case "co2":
                formatRule = "0.0#";
                break;
            case "openBox":
                break;
            case "angle":
                formatRule = "0.#";
                break;
        }

        if (formatRule != null) {
            if (df == null) {
                df = new DecimalFormat();
            }
            df.applyPattern(formatRule);
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(value).replace(",", ".");
        } else {
            return value + "";
        }
    }

    public static int getTempUnit() {
        return Storage.getTempUnit();
    }

    /**
     * Only temp and subTemp are converted, and only when the unit is Fahrenheit; every other type
     * returns the value unchanged.
     */
    public static float getValue(String dataType, float currentVal) {
        if (currentVal == Float.MAX_VALUE) {
            return Float.MAX_VALUE;
        }
        switch (dataType) {
            case "temp":
            case "subTemp":
                if (Storage.getTempUnit() == 1) {
                    return c2f(currentVal);
                } else return currentVal;
            case "humi":
            case "subHumi":
            case "light":
            case "shock":
            case "subLight":
            case "openBox":
            default:
                return currentVal;
        }
    }

    /**
     * Humidity and shock are truncated, not rounded, so 55.9 shows "55". The value 3276.7 is also
     * shown as "--" for every type except temp, subTemp and openBox.
     */
    public static String getValueString(Context context, String dataType, float currentVal) {
        if (currentVal == Float.MAX_VALUE) {
            return "--";
        }
        switch (dataType) {
            case "temp":
            case "subTemp":
                return getTempValueString(currentVal, true);
            case "openBox":
                return getDoorString(context, currentVal);
            case "humi":
            case "subHumi":
            case "shock":
                if (currentVal == Float.MAX_VALUE
                        || currentVal == 3276.7f) {
                    return "--";
                }
                return ((int) currentVal) + "";
            default:
                if (currentVal == Float.MAX_VALUE
                        || currentVal == 3276.7f) {
                    return "--";
                }
                return Sensor.formatSensorValue(dataType, currentVal);

        }
    }

    public static String getUnitString(String dataType) {
        switch (dataType) {
            case "temp":
            case "subTemp":
                return Storage.getTempUnit() == 0 ? "°C" : "°F";
            case "humi":
            case "subHumi":
                return "%";
            case "shock":
                return "Lev.";
            case "light":
            case "subLight":
                return "Lx";
            case "motion":
            case "acceleration":
                return "g";
            case "angle":
                return "°";
            case "openBox":
                return "";
            case "co2":
                return "%VOL";
            default:
                return "";
        }
    }

    public static String getValueWithUnit(Context context, String dataType, float currentVal) {
        if (currentVal != Float.MAX_VALUE) {
            return getValueString(context, dataType, currentVal) + " " + getUnitString(dataType);
        } else {
            return "--";
        }
    }

    /**
     * The angle branch matches only the exact AlarmDataItemAngle class. For multi-axis angles it
     * joins the X, Y and Z values with "/" and skips axes that are Float.MAX_VALUE. For example,
     * 1.25, 2 and 3.04 give "1.3/2/3 °".
     */
    public static String getValueWithUnit(Context context, String dataType, AlarmDataItem dataItem) {
        if (dataItem.getClass() == AlarmDataItemAngle.class)
            if (!((AlarmDataItemAngle)dataItem).getOneAxis()){
                float valX = ((AlarmDataItemAngle)dataItem).getCurrentValX();
                float valY = ((AlarmDataItemAngle)dataItem).getCurrentValY();
                float valZ = dataItem.getCurrentVal();
                String value = "";
                if (valX != Float.MAX_VALUE){
                    value += formatSensorValue(dataType, valX) + "/";
                }
                if (valY != Float.MAX_VALUE){
                    value += formatSensorValue(dataType, valY) + "/";
                }
                if (valZ != Float.MAX_VALUE){
                    value += formatSensorValue(dataType, valZ);
                }
                return value + " " + getUnitString(dataType);
            }
        if (dataItem.getCurrentVal() != Float.MAX_VALUE) {
            return getValueString(context, dataType, dataItem.getCurrentVal()) + " " + getUnitString(dataType);
        } else {
            return "--";
        }
    }

    /**
     * Angle and light types show only the max bound with "<=", and shock shows it with "<". Other
     * types show a range, such as temperature min 2 and max 8 in Celsius giving "2.0 °C ~ 8.0 °C".
     */
    public static String getThresholdString(Context context, String dataType, float thresholdMax, float thresholdMin) {
        switch (dataType) {
            case "angle":
                return "<= " + getValueString(context, dataType, thresholdMax) + " " + getUnitString(dataType);
            case "shock":
                return "< " + getValueString(context, dataType, thresholdMax) + " " + getUnitString(dataType);
            case "light":
            case "subLight":
                return "<= " + getValueString(context, dataType, thresholdMax) + " " + getUnitString(dataType);
            default:
                return getValueString(context, dataType, thresholdMin) + " " + getUnitString(dataType) +
                        " ~ " + getValueString(context, dataType, thresholdMax) + " " + getUnitString(dataType);
        }
    }

    /**
     * Modes 1 and 3 map to the n2 label and modes 0 and 2 map to the air label; any other mode
     * gives an empty string.
     */
    public static String getCo2ModeString(Context context, int mode) {
        switch (mode) {
            case 1:
                return context.getString(R.string.co2_mode_n2);
            case 2:
            case 0:
                return context.getString(R.string.co2_mode_air);
            case 3:
                return context.getString(R.string.co2_mode_n2);
        }
        return "";
    }

    /**
     * These are the types whose threshold text in getThresholdString shows only the max bound.
     */
    public static boolean onlyUseThreadholdMax(String dataType){
        return dataType.equals("light") || dataType.equals("subLight") ||
                dataType.equals("shock");
    }

    /**
     * Only motion and acceleration have no threshold option.
     */
    public static boolean noThresholdOption(String dataType){
        switch (dataType) {
            case "motion":
            case "acceleration":
                return true;
        }
        return false;
    }

    /**
     * Uses the same mode-to-label mapping as getCo2ModeString.
     */
    public static String getCo2ModeName(Context context, int mode) {
        switch (mode) {
            case 1:
                return context.getString(R.string.co2_mode_n2);
            case 2:
            case 0:
                return context.getString(R.string.co2_mode_air);
            case 3:
                return context.getString(R.string.co2_mode_n2);
        }
        return "";
    }
}
