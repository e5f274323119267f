/*
 * Read-only field that lets the user pick an interval from a list of integers through a wheel
 * picker. setRange supplies the choices, and setWorkTime supplies an optional array matched to
 * them by index. Each work-time entry adds a pluralised note both to the picker labels and to the
 * mark under the field. A chosen item notifies the select listener, updates the mark and stores
 * the value through setValue. Validity is set from outside with setValid and setErrorMsg, and it
 * is shown only when checkError or setValue runs.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.IIntervalSelect;
import com.dorrovia.friggatrack.utils.UIUtils;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingIntervalSelector extends LinearLayout {

    private String title;
    private EditText edtInterval;
    /**
     * Integer.MAX_VALUE means no value has been set yet, and setWorkTime skips the mark in that
     * case.
     */
    private int value = Integer.MAX_VALUE;
    private int[] range = new int[0];
    private int[] workTime = new int[0];
    private boolean isValid = true;
    private String errorMsg = "";
    private IIntervalSelect.OnIntervalSelectListener selectListener;
    /**
     * Counts picker requests made while invalid, and is reset each time the picker is shown.
     */
    private int cntClicked = 0;
    private TextView tvMark;

    public SettingIntervalSelector(Context context) {
        super(context);
        initViews(context);
    }

    public SettingIntervalSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingIntervalSelector);
        // The title is read only here, from styleable index 0, so the one-argument constructor
        // leaves it null for both the title view and the picker title.
        title = a.getString(0);
        a.recycle();
        initViews(context);
    }

    public void setSelectListener(IIntervalSelect.OnIntervalSelectListener listener) {
        this.selectListener = listener;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_interval_selecter, this, true);
        ((TextView) findViewById(R.id.title)).setText(title);
        edtInterval = findViewById(R.id.edtInterval);
        tvMark = findViewById(R.id.tv_mark);
        edtInterval.setInputType(InputType.TYPE_NULL);
        // Focus covers the first tap, which in touch mode gives focus without a click; the click
        // listener covers later taps. Both hide the keyboard first.
        edtInterval.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.hideKeyboard(SettingIntervalSelector.this);
                    showOptionsPickerDialog();
                }
            }
        });
        edtInterval.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(SettingIntervalSelector.this);
                showOptionsPickerDialog();
            }
        });
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        edtInterval.setText(String.valueOf(value));
        // Redraws the error from the current isValid and errorMsg, neither of which setValue
        // changes.
        checkError();
    }

    /**
     * Call this after setValid or setErrorMsg, because those setters only store state and do not
     * touch the field.
     */
    public void checkError() {
        edtInterval.setError(isValid ?
                null : UIUtils.getErrorMsg(getContext(), errorMsg));
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setRange(int[] range) {
        this.range = new int[range.length];
        System.arraycopy(range, 0, this.range, 0, range.length);
    }

    public void setWorkTime(int[] workTime) {
        this.workTime = new int[workTime.length];
        System.arraycopy(workTime, 0, this.workTime, 0, workTime.length);
        // Call setRange and setValue first: the mark appears only when value is found in range and
        // that index has a work time. Example: range {5,10}, workTime {3,6} and value 10 show the
        // plural for 6. If value is not in range, the mark keeps its previous state.
        if (workTime.length > 0 && range.length > 0 && value != Integer.MAX_VALUE) {
            for (int i = 0; i < range.length; i++) {
                int val = range[i];
                if (val == value && i < workTime.length) {
                    tvMark.setVisibility(View.VISIBLE);
                    tvMark.setText(getResources().getQuantityString(R.plurals.tag_work_time, workTime[i], workTime[i]));
                    break;
                }
            }
        } else {
            tvMark.setText("");
            tvMark.setVisibility(View.GONE);
        }
    }

    private void showOptionsPickerDialog() {
        final Context context = getContext();
        OnOptionsSelectListener listener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the picked row index, and it matches range order because the labels
                // below are built from range.
                if (options1 < range.length) {
                    int interval = range[options1];
                    // The mark is updated only when a listener is set; setValue runs either way.
                    if (selectListener != null) {
                        selectListener.onSelected(interval);
                        if (workTime.length > 0 && options1 < workTime.length) {
                            tvMark.setVisibility(View.VISIBLE);
                            tvMark.setText(getResources().getQuantityString(R.plurals.tag_work_time, workTime[options1], workTime[options1]));
                        } else {
                            tvMark.setText("");
                            tvMark.setVisibility(View.GONE);
                        }
                    }
                    setValue(interval);
                }
            }
        };
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, listener);
        builder.setSubmitText(context.getString(android.R.string.ok))
                .setCancelText(context.getString(android.R.string.cancel))
                .setTitleText(this.title)
                .setOutSideCancelable(true);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < range.length; i++) {
            int interval = range[i];
            String label = "";
            // Rows past the end of workTime get no note. Example: range {5,10} with workTime {3}
            // gives 5 with a note and a plain 10.
            if (workTime.length > 0 && i < workTime.length) {
                label = "   (" + getResources().getQuantityString(R.plurals.tag_work_time, workTime[i], workTime[i]) + ")";
            }
            values.add(String.valueOf(interval) + label);
            // Preselects the row equal to the current value, so the picker opens on it.
            if (value == interval) {
                builder.setSelectOptions(i);
            }
        }

        OptionsPickerView view = builder.build();
        view.setPicker(values);
        // While the value is invalid, the picker opens only on every second click
        if (isValid) {
            cntClicked = 0;
            view.show();
        } else {
            cntClicked++;
            if (cntClicked >= 2) {
                cntClicked = 0;
                view.show();
            }
        }
    }
}
