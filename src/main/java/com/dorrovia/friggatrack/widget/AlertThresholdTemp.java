/*
 * Validates the low and high temperature alarm thresholds typed into two text fields and returns
 * them in Celsius. initViews inflates the layout and gives each field a TempTextWatcher. On every
 * edit, the watcher trims the text to the unit's decimal limit, clamps values outside the bounds
 * stored by setRange, compares the two fields and records the outcome in the four flags that the
 * getters also read. getMinValue and getMaxValue parse the field text and convert it to Celsius
 * when the stored unit is 1. setRange must run before the user types: otherwise both bounds are 0
 * and any nonzero entry is clamped to 0.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.utils.UIUtils;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;

public class AlertThresholdTemp extends AbstractAlertThreshold {

    // 最大值
    private float max;
    // 最小值
    private float min;
    /**
     * The *ValueValid flags say whether a field holds a number the getters can parse. The plain
     * *Valid flags also require that the field passed the min/max comparison, and those are what
     * the public maxValueValid() and minValueValid() methods return.
     */
    private boolean maxValid = true;
    private boolean maxValueValid = true;
    private boolean minValid = true;
    private boolean minValueValid = true;

    private Context context;

    private EditText edtThrLow, edtThrHigh;


    public AlertThresholdTemp(Context context, AlertThresholdVO thresholdParamVO) {
        super(context, thresholdParamVO);
        this.context = context;
    }

    @Override
    void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.alert_threshold, this, true);

        edtThrLow = findViewById(R.id.edtThrLow);
        edtThrLow.addTextChangedListener(new TempTextWatcher(context, edtThrLow, false));
        // 最高温度文本框
        edtThrHigh = findViewById(R.id.edtThrHigh);
        edtThrHigh.addTextChangedListener(new TempTextWatcher(context, edtThrHigh, true));
    }

    @Override
    public float getMaxValue() {
        // Reads the field directly on each call. When maxValueValid is false the text may be empty
        // or just "-", so parsing is skipped and Float.MAX_VALUE is returned.
        String inputValue = Utils.getEditText((EditText) findViewById(R.id.edtThrHigh));
        float result;
        if (maxValueValid) {
            result = Float.valueOf(inputValue);
            // 当前单位为华氏度时，转换为摄氏度
            if (Storage.getTempUnit() == 1) {
                result = Sensor.f2c(result);
            }
        } else {
            result = Float.MAX_VALUE;
        }
        return result;
    }

    @Override
    public boolean maxValueValid() {
        return maxValid;
    }

    @Override
    public float getMinValue() {
        String inputValue = Utils.getEditText((EditText) findViewById(R.id.edtThrLow));
        float result;
        if (minValueValid) {
            result = Float.valueOf(inputValue);
            // 当前单位为华氏度时，转换为摄氏度
            if (Storage.getTempUnit() == 1) {
                result = Sensor.f2c(result);
            }
        } else {
            // An unparseable low field also yields Float.MAX_VALUE, so in the watcher's
            // getMinValue() > getMaxValue() test it compares as larger than any valid maximum.
            result = Float.MAX_VALUE;
        }
        return result;
    }

    @Override
    public boolean minValueValid() {
        return minValid;
    }

    @Override
    void setRange(String type, float min, float max) {
        // Bounds pass through Sensor.getValue with the "temp" type before being stored; the type
        // argument is not used. The watcher compares the number as typed against them.
        this.min = Sensor.getValue("temp", min);
        this.max = Sensor.getValue("temp", max);
    }

    @Override
    void setMaxValue(float maxValue) {
        ((EditText) findViewById(R.id.edtThrHigh))
                .setText(Sensor.getValueString(context, "temp", maxValue));
    }

    @Override
    void setMinValue(float minValue) {
        ((EditText) findViewById(R.id.edtThrLow))
                .setText(Sensor.getValueString(context, "temp", minValue));
    }

    /**
     * One instance per field; isMaxEdit picks which pair of flags and which error messages it
     * uses. Setting the field's text inside onTextChanged re-enters this watcher with the new
     * text, so each rewrite below is checked again from the top.
     */
    private class TempTextWatcher implements TextWatcher {

        private EditText editText;
        private Context context;
        private boolean isMaxEdit;

        TempTextWatcher(Context context, EditText et, boolean isMaxEdit) {
            this.editText = et;
            this.context = context;
            this.isMaxEdit = isMaxEdit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // maxDecimals is the number of decimal digits allowed: 1 in Celsius, -1 in Fahrenheit.
            // With -1 the cut at indexOf(".")+0 also drops the dot, so "98.6" becomes "98".
            int maxDecimals;
            // Unit 0 is treated as Celsius; any other stored value is treated as Fahrenheit.
            int tempUnit = Storage.getTempUnit();
            if (tempUnit == 0) {
                maxDecimals = 1;
            } else {
                maxDecimals = -1;
            }

            // 摄氏度时小数点后只允许输入一位小数，华氏度时不允许输入小数
            if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > maxDecimals) {
                // Celsius example: "12.34" has its dot at index 2 and 5 - 1 - 2 = 2 digits after
                // it, more than 1, so it is cut to its first 2 + 1 + 1 = 4 characters, "12.3".
                s = s.toString().subSequence(0, (s.toString().indexOf(".") + maxDecimals + 1));
                // Puts the cursor back at the end of the shortened text so further typing appends.
                editText.setText(s);
                editText.setSelection(s.length());
            }
            //如果直接输入小数点，自动加0
            if (s.toString().trim().equals(".")) {
                // A lone "." becomes "0.", with the cursor placed after the dot at position 2.
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            //如果以"0"开头则只能接"."
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                // For example, "05" is cut back to "0" while "0.5" passes. The local s still holds
                // "05", but the checks below pass the field itself to Utils.getEditText rather
                // than using s.
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                }
            }

            if (s.length() > 0) {
                String inputValue = Utils.getEditText(editText);
                // Each non-empty edit starts with this field's flags set and its error cleared;
                // the checks below turn them off again on failure.
                if (isMaxEdit) {
                    maxValid = true;
                    maxValueValid = true;

                } else {
                    minValid = true;
                    minValueValid = true;
                }

                editText.setError(null);
                float inputFloat;
                if (inputValue.startsWith("-")) {
                    // A leading "-" is parsed from the rest of the text and negated, so "-5" gives
                    // 0 - 5 = -5. A bare "-" or "-." has no digits, so both flags for this field
                    // go false and a number-required error is shown.
                    if (inputValue.trim().length() > 1 && !inputValue.substring(1).trim().equals(".")) {
                        inputFloat = 0 - Float.valueOf(inputValue.substring(1));

                    } else {
                        if (isMaxEdit) {
                            maxValid = false;
                            maxValueValid = false;
                        } else {
                            minValid = false;
                            minValueValid = false;
                        }
                        editText.setError(UIUtils.getErrorMsg(getContext(),
                                context.getString(R.string.setting_value_number_required)));
                        inputFloat = Float.MAX_VALUE;
                    }
                } else {
                    inputFloat = Float.valueOf(inputValue);
                }

                // MAX_VALUE here means the input was just "-" or "-.", so the range and ordering checks
                // are skipped.
                if (inputFloat != Float.MAX_VALUE) {
                    if (inputFloat < min || inputFloat > max) {
                        Toast.makeText(context, context.getResources().getString(R.string.threshold_out_of_range), Toast.LENGTH_SHORT).show();
                        // Out-of-range input is replaced by the nearer bound. For example, with
                        // bounds -20 and 60, input 75 writes "60.0". That write re-runs the
                        // watcher; in Fahrenheit, "60.0" then has 1 digit after the dot, more than
                        // -1, so it is cut to "60".
                        editText.setText(String.valueOf(inputFloat < min ? min : max));

                    } else {
                        // Both getters re-read their fields, so this sees the other field's
                        // current text, converted to Celsius when the unit is 1.
                        if (getMinValue() > getMaxValue()) {
                            if (isMaxEdit) {
                                // When the low field is unparseable, getMinValue returns
                                // Float.MAX_VALUE and the test above passes. Checking
                                // minValueValid stops an empty low field from flagging the high
                                // one.
                                if (minValueValid) {
                                    editText.setError(UIUtils.getErrorMsg(getContext(),
                                            context.getString(R.string.setting_threshold_max_lower_then_min)));
                                    maxValid = false;
                                }
                            } else {
                                editText.setError(UIUtils.getErrorMsg(getContext(),
                                        context.getString(R.string.setting_threshold_min_greater_then_max)));
                                minValid = false;
                            }
                        } else {
                            // 最大值、最小值都有效，且都不为0
                            if (minValueValid && maxValueValid &&
                                    getMinValue() != 0 && getMaxValue() != 0 &&
                                    getMinValue() == getMaxValue()) {
                                // 最大值、最小值相同
                                if (isMaxEdit) {
                                    // Equal nonzero bounds are rejected on whichever field was
                                    // just edited. Two zeros fail the != 0 tests and reach the
                                    // clearing branch instead.
                                    editText.setError(UIUtils.getErrorMsg(getContext(),
                                            context.getString(R.string.setting_threshold_max_same_with_min)));
                                    maxValid = false;
                                } else {
                                    editText.setError(UIUtils.getErrorMsg(getContext(),
                                            context.getString(R.string.setting_threshold_min_same_with_max)));
                                    minValid = false;
                                }

                            } else {
                                // Only when both fields parse are both errors cleared and both
                                // *Valid flags restored, so fixing one field also clears a stale
                                // ordering error on the other.
                                if (minValueValid && maxValueValid) {
                                    edtThrLow.setError(null);
                                    minValid = true;
                                    edtThrHigh.setError(null);
                                    maxValid = true;
                                }
                            }
                        }
                    }
                }

            } else {
                // An empty field gets a value-required error and both of its flags go false, so
                // its getter returns Float.MAX_VALUE.
                editText.setError(UIUtils.getErrorMsg(getContext(),
                        context.getString(R.string.setting_value_required)));

                if (isMaxEdit) {
                    maxValid = false;
                    maxValueValid = false;
                } else {
                    minValid = false;
                    minValueValid = false;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
