/*
 * Edits a single upper threshold whose lower value is fixed at 0. The value field takes no typing.
 * Focusing or tapping it opens a picker of whole numbers from 0 to the maximum range, stepped by a
 * size chosen from the data type, and the choice is written back as plain integer text. The choice
 * list is built once, by setRange during the base init.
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
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;

import java.util.ArrayList;
import java.util.List;

public class AlertThresholdOnlyHigh extends AbstractAlertThreshold {
    private final Context context;

    private boolean maxValid = true;  // 标记阈值是否完整
    private boolean minValid = true;  // 标记阈值是否完整

    /**
     * Filled during the base init; with no initializer, it keeps that value after the subclass
     * constructor runs.
     */
    private int[] range;

    public AlertThresholdOnlyHigh(Context context, AlertThresholdVO thresholdVO) {
        super(context, thresholdVO);
        this.context = context;
    }

    @Override
    void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.alert_threshold_only_high, this, true);

        EditText edtThrHigh = findViewById(R.id.edtThrHigh);
        edtThrHigh.setInputType(InputType.TYPE_NULL);
        // Focus covers the first tap, which in touch mode gives focus without a click; the click
        // listener covers later taps.
        edtThrHigh.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Utils.hideKeyboard(AlertThresholdOnlyHigh.this);
                    showOptionsPickerDialog();
                }
            }
        });
        edtThrHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPickerDialog();
            }
        });
    }


    /**
     * Float.valueOf throws NumberFormatException if the field text is not a number;
     * Float.MAX_VALUE is returned when maxValid is false.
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

    @Override
    public float getMinValue() {
        return 0;
    }

    @Override
    public boolean minValueValid() {
        return minValid;
    }

    private void showOptionsPickerDialog() {
        final OnOptionsSelectListener optionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Skips any index past the end of range, e.g. when the data type produced an empty
                // list.
                if (options1 < range.length) {
                    setValue(range[options1]);
                }
            }
        };
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(context, optionsSelectListener);
        optionsPickerBuilder.setSubmitText(context.getString(android.R.string.ok)).setCancelText(context.getString(android.R.string.cancel))
                .setTitleText(getTitle())
                .setOutSideCancelable(true);
        List<String> list = new ArrayList<>();
        // The current value preselects its entry only if it lies on the step grid, e.g. 300 with a
        // step of 100.
        int currentMaxValue = (int) getMaxValue();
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
     * There is no lower field, because the lower value is always 0.
     */
    @Override
    void setMinValue(float minValue) {
    }

    @Override
    void setRange(String dataType, float min, float max) {
        int itv = 0;
        // Step 1 for angle and shock, 100 for light and subLight; any other type keeps 0 and gets
        // an empty list. A null dataType throws NullPointerException in this string switch.
        switch (dataType) {
            case "angle":
            case "shock":
                itv = 1;
                break;
            case "light":
            case "subLight":
                itv = 100;
                break;
            default:
                break;
        }
        // max is truncated before dividing, so light with max 1050 gives 11 entries, 0 through
        // 1000.
        if(itv != 0){
            // 可选值
            int length = ((int) max / itv) + 1;
            range = new int[length];
            for (int i = 0; i < length; i++) {
                range[i] = i * itv;
            }
        } else {
            range = new int[]{};
        }
    }

    private void setValue(int maxValue) {
        ((EditText) findViewById(R.id.edtThrHigh)).setText(String.valueOf(maxValue));
    }

    @Override
    void setMaxValue(float maxValue) {
        setValue((int) maxValue);
    }
}
