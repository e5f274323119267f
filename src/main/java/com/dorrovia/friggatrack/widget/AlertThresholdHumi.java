/*
 * Edits a humidity range through a low field and a high field, both filled only from pickers whose
 * entries step by 10. The outer limits arrive from the base init through setRange and are kept in
 * min and max. Each time a picker opens its list is rebuilt, so the low value stays at least 10
 * below the current high and the high at least 10 above the current low. Picked values are written
 * back as text formatted by Sensor.getValueString and parsed again by the getters.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;

import java.util.ArrayList;
import java.util.List;

public class AlertThresholdHumi extends AbstractAlertThreshold {
    private final int INTERVAL = 10;

    private boolean maxValid = true;  // 标记阈值是否完整
    private boolean minValid = true;  // 标记阈值是否完整

    /**
     * Outer limits stored during the base init; with no initializer, they keep those values after
     * the subclass constructor runs.
     */
    private float min;
    private float max;

    /**
     * Current picker choices, rebuilt by setRange(int, int) just before each picker opens.
     */
    private int[] range;
    private final Context context;
    public AlertThresholdHumi(Context context, AlertThresholdVO thresholdVO) {
        super(context, thresholdVO);
        this.context = context;
    }

    @Override
    void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.alert_threshold, this, true);

        initEditThreshold(R.id.edtThrHigh, new OnEditClickListener() {
            @Override
            public void click() {
                showOptionsPickerDialogMax();
            }
        });
        initEditThreshold(R.id.edtThrLow, new OnEditClickListener() {
            @Override
            public void click() {
                showOptionsPickerDialogMin();
            }
        });
    }

    /**
     * Shared wiring for both fields: typing is blocked, and both gaining focus and a tap run the
     * given action; on focus the keyboard is also hidden.
     */
    private void initEditThreshold(int id , final OnEditClickListener listener) {
        EditText editText = findViewById(id);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Utils.hideKeyboard(AlertThresholdHumi.this);
                    listener.click();
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click();
            }
        });
    }

    /**
     * Lets initEditThreshold run a different picker for each field.
     */
    private interface OnEditClickListener {
        void click();
    }

    /**
     * Parses the high field; Float.valueOf throws NumberFormatException on text that is not a
     * number. Returns Float.MAX_VALUE when maxValid is false.
     */
    @Override
    public float getMaxValue() {
        String editText = Utils.getEditText((EditText) findViewById(R.id.edtThrHigh));    // 这条语句转换后可能为空
        return maxValid ? Float.valueOf(editText) : Float.MAX_VALUE;
    }

    @Override
    public boolean maxValueValid() {
        return maxValid;
    }

    /**
     * Parses the low field the same way, and also returns Float.MAX_VALUE when minValid is false.
     */
    @Override
    public float getMinValue() {
        String editText = Utils.getEditText((EditText) findViewById(R.id.edtThrLow));    // 这条语句转换后可能为空
        return minValid ? Float.valueOf(editText) : Float.MAX_VALUE;
    }

    @Override
    public boolean minValueValid() {
        return minValid;
    }

    // 设置了默认值选中
    private void showOptionsPickerDialog(OnOptionsSelectListener optionsSelectListener, int currentMaxValue) {
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(context, optionsSelectListener);
        optionsPickerBuilder.setSubmitText(context.getString(android.R.string.ok)).setCancelText(context.getString(android.R.string.cancel))
                .setTitleText(getTitle())
                .setOutSideCancelable(true);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < range.length; i++) {
            list.add(String.valueOf(range[i]));
            // Preselects the entry equal to the current value; no entry matches if that value is
            // off the 10-step grid.
            if (currentMaxValue == range[i]) {
                optionsPickerBuilder.setSelectOptions(i);
            }
        }
        OptionsPickerView optionsPickerView = optionsPickerBuilder.build();
        optionsPickerView.setPicker(list);
        optionsPickerView.show();
    }

    private void showOptionsPickerDialogMin() {
        final OnOptionsSelectListener optionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Skips any index past the end of range, which can be empty.
                if (options1 < range.length) {
                    setMinValue(range[options1]);
                }
            }
        };
        // Low choices run from min up to 10 below the current high; e.g. min 0 and high 80 give 0,
        // 10, ..., 70.
        setRange((int) min, (int)getMaxValue() - INTERVAL);
        showOptionsPickerDialog(optionsSelectListener, (int) getMinValue());
    }

    private void showOptionsPickerDialogMax() {
        final OnOptionsSelectListener optionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (options1 < range.length) {
                    setMaxValue(range[options1]);
                }
            }
        };
        // High choices run from 10 above the current low up to max; e.g. low 20 and max 100 give
        // 30, 40, ..., 100.
        setRange((int)getMinValue() + INTERVAL, (int) max);
        showOptionsPickerDialog(optionsSelectListener, (int) getMaxValue());
    }

    private void setRange(int min, int max) {
        // 可选值
        if(min <= max) {
            // Integer division drops a partial step, so min 0 and max 75 give 8 entries, 0 through
            // 70. When min exceeds max the list is empty and the picker shows nothing.
            int length = ((max - min) / INTERVAL) + 1;
            range = new int[length];
            for (int i = 0; i < length; i++) {
                range[i] = i * INTERVAL + min;
            }
        } else {
            range = new int[]{};
        }
    }

    /**
     * Only stores the limits; the list itself is built each time a picker opens.
     */
    @Override
    void setRange(String dataType, float min, float max) {
        this.min = min;
        this.max = max;
    }

    @Override
    void setMaxValue(float maxValue) {
        ((EditText) findViewById(R.id.edtThrHigh)).setText(Sensor.getValueString(context, "humi", maxValue));
    }

    @Override
    void setMinValue(float minValue) {
        EditText edtThrLow = ((EditText) findViewById(R.id.edtThrLow));
        edtThrLow.setText(String.valueOf(minValue));
        // This second setText replaces the first, so the field shows the formatted value.
        edtThrLow.setText(Sensor.getValueString(context, "humi", minValue));
    }
}
