/*
 * Edits upper angle thresholds for three axes. Each axis pairs a check box that enables its alert
 * with a field that takes no typing. Focusing or tapping a field opens a picker of whole numbers
 * from 0 up to that axis's range in steps of 1, and the chosen number is written back into the
 * field. The Z axis also serves as the base class's single upper value, the lower value is fixed
 * at 0, and values are read back by parsing the field text.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;

import java.util.ArrayList;
import java.util.List;

public class AlertThresholdAngle extends AbstractAlertThresholdAngle implements View.OnFocusChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final Context context;

    private boolean maxValid = true;  // 标记阈值是否完整
    private boolean minValid = true;  // 标记阈值是否完整

    private CheckBox cbAlertX;
    private CheckBox cbAlertY;
    private CheckBox cbAlertZ;
    private EditText edtHighX;
    private EditText edtHighY;
    private EditText edtHighZ;


    /**
     * Picker choices for each axis, built by formatRange during the base init; with no
     * initializer, they keep those values after the subclass constructor runs.
     */
    private int[] rangeX;
    private int[] rangeY;
    private int[] rangeZ;

    public AlertThresholdAngle(Context context, AlertThresholdVO thresholdVO) {
        super(context, thresholdVO);
        this.context = context;
    }

    @Override
    void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.alert_threshold_three_axis, this, true);

        cbAlertX = findViewById(R.id.cbAlertX);
        cbAlertY = findViewById(R.id.cbAlertY);
        cbAlertZ = findViewById(R.id.cbAlertZ);
        cbAlertX.setOnCheckedChangeListener(this);
        cbAlertY.setOnCheckedChangeListener(this);
        cbAlertZ.setOnCheckedChangeListener(this);

        edtHighX = findViewById(R.id.edtThrHighX);
        // TYPE_NULL blocks keyboard input, so the text changes only through the picker, the
        // setters or the check-box reset.
        edtHighX.setInputType(InputType.TYPE_NULL);
        edtHighX.setOnFocusChangeListener(this);
        edtHighX.setOnClickListener(this);

        edtHighY = findViewById(R.id.edtThrHighY);
        edtHighY.setInputType(InputType.TYPE_NULL);
        edtHighY.setOnFocusChangeListener(this);
        edtHighY.setOnClickListener(this);

        edtHighZ = findViewById(R.id.edtThrHighZ);
        edtHighZ.setInputType(InputType.TYPE_NULL);
        edtHighZ.setOnFocusChangeListener(this);
        edtHighZ.setOnClickListener(this);
    }

    /**
     * Reads the Z field. Float.valueOf throws NumberFormatException if the text is not a number,
     * and Float.MAX_VALUE is returned when maxValid is false.
     */
    @Override
    public float getMaxValue() {
        String editText = Utils.getEditText(edtHighZ);
        return maxValid ? Float.valueOf(editText) : Float.MAX_VALUE;
    }

    @Override
    public boolean maxValueValid() {
        return maxValid;
    }


    // 设置了默认值选中
    private void showOptionsPickerDialog(final int[] range, final String axis) {
        // Skips any index past the end of range.
        OnOptionsSelectListener onOptionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (options1 < range.length) {
                    setValue(axis, range[options1]);
                }
            }
        };
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(context, onOptionsSelectListener);
        optionsPickerBuilder.setSubmitText(context.getString(android.R.string.ok)).setCancelText(context.getString(android.R.string.cancel))
                .setTitleText(getTitle() + "-" + axis)
                .setOutSideCancelable(true);
        List<String> list = new ArrayList<>();
        // The field's current value preselects its own entry; e.g. text "45" with range 0..90
        // selects index 45. A value not in the list leaves the picker's default selection.
        int currentMaxValue = (int) getValue(axis);
        for (int i = 0; i < range.length; i++) {
            list.add(String.valueOf(range[i]));
            if (currentMaxValue == range[i]) {
                optionsPickerBuilder.setSelectOptions(i);
            }
        }
        OptionsPickerView optionsPickerView = optionsPickerBuilder.build();
        optionsPickerView.setPicker(list);
        optionsPickerView.show();
    }

    /**
     * Builds 0, 1, ... up to the range truncated to an int; e.g. 90.7 becomes 90 and gives 91
     * entries, 0 through 90.
     */
    private int[] formatRange(float range) {
        int INTERVAL = 1;
        int length = ((int) range / INTERVAL) + 1;
        int[] array = new int[length];
        for (int i = 0; i < length; i++) {
            array[i] = INTERVAL * i;
        }
        return array;
    }

    @Override
    void setRange(float maxRangeX, float maxRangeY, float maxRangeZ) {
        rangeX = formatRange(maxRangeX);
        rangeY = formatRange(maxRangeY);
        rangeZ = formatRange(maxRangeZ);
    }


    private void setValue(String axis, int value) {
        // Unknown axis names are ignored; the pickers here pass only "X", "Y" or "Z".
        switch (axis) {
            case "X":
                edtHighX.setText(String.valueOf(value));
                break;
            case "Y":
                edtHighY.setText(String.valueOf(value));
                break;
            case "Z":
                edtHighZ.setText(String.valueOf(value));
                break;
            default:
                break;
        }

    }

    /**
     * The base init calls this with the generic upper value, which is the Z axis here; the
     * three-axis overload then writes all three fields.
     */
    @Override
    void setMaxValue(float maxValue) {
        setValue("Z", (int) maxValue);
    }

    @Override
    void setMaxValue(float maxValueX, float maxValueY, float maxValueZ) {
        edtHighX.setText(String.valueOf((int) maxValueX));
        edtHighY.setText(String.valueOf((int) maxValueY));
        edtHighZ.setText(String.valueOf((int) maxValueZ));
    }

    /**
     * Each field is enabled to match its box. A change of check state made here also reaches
     * onCheckedChanged, which resets a field to 0 when its box goes from checked to unchecked.
     */
    @Override
    void setAlertChecked(boolean alertX, boolean alertY, boolean alertZ) {
        cbAlertX.setChecked(alertX);
        edtHighX.setEnabled(alertX);
        cbAlertY.setChecked(alertY);
        edtHighY.setEnabled(alertY);
        cbAlertZ.setChecked(alertZ);
        edtHighZ.setEnabled(alertZ);
    }

    /**
     * Hides the keyboard and opens that axis's picker when a field gains focus. This handles the
     * first tap, which in touch mode gives focus without producing a click.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Utils.hideKeyboard(this);
            switch (v.getId()) {
                case R.id.edtThrHighX:
                    showOptionsPickerDialog(rangeX, "X");
                    break;
                case R.id.edtThrHighY:
                    showOptionsPickerDialog(rangeY, "Y");
                    break;
                case R.id.edtThrHighZ:
                    showOptionsPickerDialog(rangeZ, "Z");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles later taps on a field that already has focus.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edtThrHighX:
                showOptionsPickerDialog(rangeX, "X");
                break;
            case R.id.edtThrHighY:
                showOptionsPickerDialog(rangeY, "Y");
                break;
            case R.id.edtThrHighZ:
                showOptionsPickerDialog(rangeZ, "Z");
                break;
            default:
                break;
        }
    }

    /**
     * Unchecking an axis disables its field and resets the text to "0"; checking only re-enables
     * the field and keeps its text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbAlertX:
                edtHighX.setEnabled(isChecked);
                if (!isChecked)
                    edtHighX.setText("0");
                break;
            case R.id.cbAlertY:
                edtHighY.setEnabled(isChecked);
                if (!isChecked)
                    edtHighY.setText("0");
                break;
            case R.id.cbAlertZ:
                edtHighZ.setEnabled(isChecked);
                if (!isChecked)
                    edtHighZ.setText("0");
                break;
            default:
                break;
        }
    }

    /**
     * Used to preselect the picker entry; an unknown axis gives 0.
     */
    public float getValue(String axis) {
        switch (axis) {
            case "X":
                return getMaxXValue();
            case "Y":
                return getMaxYValue();
            case "Z":
                return getMaxValue();
            default:
                return 0f;
        }
    }

    /**
     * Parses the X field; text that is not a number throws NumberFormatException.
     */
    public float getMaxXValue() {
        return Float.valueOf(Utils.getEditText(edtHighX));
    }

    public float getMaxYValue() {
        return Float.valueOf(Utils.getEditText(edtHighY));
    }

    /**
     * Alert flags as 1 for checked and 0 for unchecked; getAlert reports the Z axis.
     */
    public int getAlertX() {
        return cbAlertX.isChecked() ? 1 : 0;
    }

    public int getAlertY() {
        return cbAlertY.isChecked() ? 1 : 0;
    }

    public int getAlert() {
        return cbAlertZ.isChecked() ? 1 : 0;
    }

    /**
     * Only upper thresholds are edited here, so the lower value is a constant 0.
     */
    @Override
    public float getMinValue() {
        return 0;
    }

    @Override
    public boolean minValueValid() {
        return minValid;
    }

    /**
     * Left empty: the ranges come from the three-axis setRange called by the angle base init.
     */
    @Override
    void setRange(String dataType, float minRange, float maxRange) {

    }

    /**
     * Nothing to set, since the lower value is fixed at 0.
     */
    @Override
    void setMinValue(float minValue) {

    }
}
