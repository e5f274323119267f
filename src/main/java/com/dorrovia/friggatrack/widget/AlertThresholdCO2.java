/*
 * Edits a CO2 alert threshold as two decimal fields plus a mode. The parent calls the
 * package-private hooks. initViews has to run before setMaxValue or setMinValue, because they
 * write into the EditTexts it finds. Every text change runs validate, which sets maxValid and
 * minValid again. getMaxValue and getMinValue return Float.MAX_VALUE while their flag is false,
 * the same marker parse uses for text that is not a number.
 */
package com.dorrovia.friggatrack.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.UIUtils;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVOCO2;

/**
 * CO2 threshold with typed high and low values and a gas/range mode (Constant.Co2Mode), chosen by
 * tapping the title when the device offers more than one mode.
 */
public class AlertThresholdCO2 extends AbstractAlertThresholdCO2 {
    // No field initializers: init runs inside the super constructor and they would undo it.
    private float minRange;
    /**
     * When either bound is Float.MAX_VALUE, checkValue skips that side of the range check.
     */
    private float maxRange;
    private int mode;
    /**
     * The modes the device offers; when it is null or has one entry, tapping the title does
     * nothing.
     */
    private int[] modeRange;
    /**
     * Both flags are set together on every edit of either field, because the rule that high must
     * be above low ties them together.
     */
    private boolean maxValid;
    private boolean minValid;
    private EditText edtThrHigh;
    private EditText edtThrLow;

    public AlertThresholdCO2(Context context, AlertThresholdVOCO2 thresholdVO) {
        super(context, thresholdVO);
    }

    @Override
    void initViews(Context context) {
        // With attachToRoot true, the inflated children are added to this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.alert_threshold, this, true);
        edtThrHigh = findViewById(R.id.edtThrHigh);
        edtThrLow = findViewById(R.id.edtThrLow);
        // One watcher serves both fields, because an edit to either one can make the other valid
        // or invalid.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        };
        for (EditText editText : new EditText[]{edtThrHigh, edtThrLow}) {
            // Decimal numbers without the signed flag, so the fields don't accept a minus sign.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.addTextChangedListener(watcher);
        }
        findViewById(R.id.textTitle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeDialog();
            }
        });
    }

    public int getMode() {
        return mode;
    }

    @Override
    void setMode(int mode) {
        // The title is the parent title plus the mode label, for example the title, the mode name,
        // "0~25" and the CO2 unit.
        this.mode = mode;
        ((TextView) findViewById(R.id.textTitle)).setText(getTitle() + " " + getModeLabel(mode));
    }

    @Override
    void setModeRange(int[] modeRange) {
        this.modeRange = modeRange;
    }

    private String getModeLabel(int mode) {
        // Only the two 0 to 25 modes are labelled "0~25"; every other mode value, known or not, is
        // labelled "0~100".
        boolean range25 = mode == Constant.Co2Mode.AIR_0_25 || mode == Constant.Co2Mode.N2_0_25;
        return Sensor.getCo2ModeName(getContext(), mode) + " " + (range25 ? "0~25" : "0~100") + Sensor.getUnitString("co2");
    }

    private void showModeDialog() {
        if (modeRange == null || modeRange.length < 2) {
            return;
        }
        String[] labels = new String[modeRange.length];
        int checked = 0;
        for (int i = 0; i < modeRange.length; i++) {
            labels[i] = getModeLabel(modeRange[i]);
            // If the current mode is not in modeRange, checked stays 0 and the first option is
            // shown as selected.
            if (modeRange[i] == mode) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a mode changes the field and the title only; setMode does not
                        // change the range or run validate again.
                        setMode(modeRange[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private float parse(EditText editText) {
        try {
            return Float.parseFloat(Utils.getEditText(editText));
        } catch (NumberFormatException e) {
            // Float.MAX_VALUE marks an empty field or text that is not a number, and checkValue
            // and the getters test for that value.
            return Float.MAX_VALUE;
        }
    }

    /**
     * Marks each field invalid (with its error text) when it is not a number, lies outside the
     * range, or when high is not above low.
     */
    private void validate() {
        float high = parse(edtThrHigh);
        float low = parse(edtThrLow);
        maxValid = checkValue(edtThrHigh, high);
        minValid = checkValue(edtThrLow, low);
        // Example: high 5 and low 5 shows the "same as min" message, and high 3 with low 5 shows
        // the "lower than min" one. Only the high field is marked, and only when both fields
        // passed their own checks.
        if (maxValid && minValid && high <= low) {
            edtThrHigh.setError(UIUtils.getErrorMsg(getContext(), getContext().getString(
                    high == low ? R.string.setting_threshold_max_same_with_min : R.string.setting_threshold_max_lower_then_min)));
            maxValid = false;
        }
    }

    private boolean checkValue(EditText editText, float value) {
        int error = 0;
        // The number test comes before the range test, so a field that is not a number shows
        // "number required" rather than "out of range".
        if (value == Float.MAX_VALUE) {
            error = R.string.setting_value_number_required;
        } else if ((minRange != Float.MAX_VALUE && value < minRange) || (maxRange != Float.MAX_VALUE && value > maxRange)) {
            error = R.string.threshold_out_of_range;
        }
        // A null error clears any message left from an earlier edit of this field.
        editText.setError(error == 0 ? null : UIUtils.getErrorMsg(getContext(), getContext().getString(error)));
        return error == 0;
    }

    @Override
    void setRange(String dataType, float minRange, float maxRange) {
        this.minRange = minRange;
        this.maxRange = maxRange;
    }

    @Override
    void setMaxValue(float maxValue) {
        // setText fires the watcher, so each setter runs validate with whatever the other field
        // holds at that moment.
        edtThrHigh.setText(Sensor.getValueString(getContext(), "co2", maxValue));
    }

    @Override
    void setMinValue(float minValue) {
        edtThrLow.setText(Sensor.getValueString(getContext(), "co2", minValue));
    }

    @Override
    public float getMaxValue() {
        // The text is parsed again on each call. Callers should check maxValueValid, or test for
        // Float.MAX_VALUE, before using the result.
        return maxValid ? parse(edtThrHigh) : Float.MAX_VALUE;
    }

    @Override
    public boolean maxValueValid() {
        return maxValid;
    }

    @Override
    public float getMinValue() {
        return minValid ? parse(edtThrLow) : Float.MAX_VALUE;
    }

    @Override
    public boolean minValueValid() {
        return minValid;
    }
}
