/*
 * A settings row for editing the high and low alert thresholds of one sensor data type, built from
 * an AlertThresholdVO. initViews fills both fields from the VO, shows the required marker and a
 * title with the unit. For temperature types it offers a unit switch. The getters parse the field
 * text back to floats, converting to Celsius for temperature types when the stored unit setting is
 * 1. tempUnitChanged converts the text already in the fields.
 */
package com.dorrovia.friggatrack.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingAlertThreshold extends LinearLayout {
    private final Context context;
    private AlertThresholdVO thresholdVO;
    private EditText edtThrHigh, edtThrLow;

    public SettingAlertThreshold(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * Only this constructor assigns thresholdVO before initViews runs, and initViews reads it
     * throughout.
     */
    public SettingAlertThreshold(Context context, AlertThresholdVO alertThresholdVO) {
        super(context);
        this.context = context;
        thresholdVO = alertThresholdVO;
        initViews(context);
    }

    public SettingAlertThreshold(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    /**
     * Covers the main and sub temperature types, the only ones that get the unit button and unit
     * conversion.
     */
    private boolean isTemp(String dataType) {
        return dataType.equals("temp") || dataType.equals("subTemp");
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.setting_alert_threshold, this, true);

        updateThreshold();
        updateRequireImage();
        updateTitle();
    }

    private void updateThreshold() {
        String dataType = thresholdVO.getDataType();
        // These types have only an upper limit: the low field is set to "0" and hidden, so
        // getThrLow returns 0 for them.
        boolean specialWithMax =
                dataType.equals("shock") || dataType.equals("light") || dataType.equals("subLight");

        // Threshold edittext
        edtThrHigh = findViewById(R.id.edtThrHigh);
        edtThrLow = findViewById(R.id.edtThrLow);

        // Both fields are filled through Sensor.getValueString, so they start in the form that
        // getThrValue later parses back.
        edtThrHigh.setText(Sensor.getValueString(context, thresholdVO.getDataType(), thresholdVO.getMaxValue()));
        edtThrLow.setText(Sensor.getValueString(context, thresholdVO.getDataType(), thresholdVO.getMinValue()));

        if (specialWithMax) {
            edtThrLow.setText("0");
            edtThrLow.setVisibility(GONE);
            findViewById(R.id.textSeparator).setVisibility(GONE);

        }

        // Button for changing temp unit : display only for temperature sensor and subsensor
        ImageButton imgBtnTempUnit = findViewById(R.id.imgBtnTempUnit);
        // The button's layout visibility stays as it is for other types; only temperature types
        // set it visible and attach the click handler.
        if (isTemp(dataType)) {
            imgBtnTempUnit.setVisibility(VISIBLE);
            imgBtnTempUnit.setOnClickListener(unitOnClickListener);
        }
    }

    private void updateRequireImage() {
        // Required operation : "*" marker
        ImageView imgRequired = findViewById(R.id.imgRequired);
        // INVISIBLE rather than GONE keeps the marker's space, so required and optional rows stay
        // aligned.
        if (thresholdVO.isRequire()) {
            imgRequired.setVisibility(VISIBLE);
        } else {
            imgRequired.setVisibility(INVISIBLE);
        }
    }

    private void updateTitle() {
        String dataType = thresholdVO.getDataType();

        TextView textTitle = findViewById(R.id.textTitle);
        // The unit is part of the title, which is why tempUnitChanged calls this again.
        textTitle.setText(Sensor.getDataTypeName(context, dataType) + "(" + Sensor.getUnitString(dataType) + ")");
    }

    /**
     * Removes every match of the pattern, then trims. For a pattern matching letters, "12a"
     * becomes "12" and the cursor moves to the end.
     */
    private void filterEditTextWithRegEx(EditText editText, String filter) {
        String currentContents = editText.getText().toString();
        Pattern pattern = Pattern.compile(filter);
        Matcher matcher = pattern.matcher(currentContents);
        String modifiedContents = matcher.replaceAll("").trim();

        // Writing only on change stops the loop when this runs from a TextWatcher: setText fires
        // the watcher again, but that second pass finds nothing to change.
        if (!currentContents.equals(modifiedContents)) {
            editText.setText(modifiedContents);
            editText.setSelection(modifiedContents.length());
        }
    }

    public String getDataType() {
        return thresholdVO.getDataType();
    }

    public boolean isRequired() {
        return thresholdVO.isRequire();
    }

    public float getThrHigh() {
        return getThrValue(edtThrHigh);
    }

    public float getThrLow() {
        return getThrValue(edtThrLow);
    }

    /**
     * An empty field gives 0; text that is not a number makes Float.valueOf throw
     * NumberFormatException.
     */
    private float getThrValue(EditText edtThrValue) {
        String value = Utils.getEditText(edtThrValue);

        float result = 0;
        if (!TextUtils.isEmpty(value)) {
            result = Float.valueOf(value);

            // Displayed in Fahrenheit: convert back to Celsius
            if (isTemp(thresholdVO.getDataType())) {
                if (Storage.getTempUnit() == 1) {
                    result = Sensor.f2c(result);
                }
            }
        }

        return result;
    }

    /**
     * Writes the text as given, with no unit conversion, unlike the values initViews fills in.
     */
    public void setMax(String value) {
        EditText edtMax = findViewById(R.id.edtThrHigh);
        edtMax.setText(value);
    }

    public void setMin(String value) {
        EditText edtMin = findViewById(R.id.edtThrLow);
        edtMin.setText(value);
    }

    /**
     * Title first, so the unit shown matches the converted numbers; isF true converts Celsius to
     * Fahrenheit, false the reverse.
     */
    public void tempUnitChanged(boolean isF) {
        updateTitle();

        setRightTempValue(edtThrHigh, isF);
        setRightTempValue(edtThrLow, isF);
    }

    private void setRightTempValue(EditText edtValue, boolean isF) {
        String oldValue = edtValue.getText().toString().trim();
        // Empty fields are left alone so they are not turned into a converted 0.
        if (!oldValue.isEmpty()) {
            float fValue = Float.valueOf(oldValue);

            String newValue = String.valueOf(isF ? Sensor.c2f(fValue) : Sensor.f2c(fValue));
            edtValue.setText(newValue);
        }
    }

    /**
     * Only asks for confirmation and sends the broadcast; it does not change this row's fields
     * itself.
     */
    private final View.OnClickListener unitOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);
            builder.setTitle(R.string.change_temp_unit_title);
            builder.setMessage(R.string.change_temp_unit_content);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    context.sendBroadcast(new Intent("com.dorrovia.friggatrack.action.TEMP_UNIT_CHANGED"));
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    };

    /**
     * Runs the regex filter on its field after each text change, using the outer row's
     * filterEditTextWithRegEx.
     */
    private class MyTextWatcher implements TextWatcher {
        private final String regEx;
        private final EditText edt;

        MyTextWatcher(EditText edt, String regEx) {
            this.edt = edt;
            this.regEx = regEx;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterEditTextWithRegEx(edt, regEx);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    }
}
