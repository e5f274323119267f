/*
 * Shows a titled read-only field whose text is the label paired with the current integer value,
 * and opens a wheel picker of those labels on focus gain or a tap on the input row.
 * setValuesAndLabels supplies the parallel arrays first. A choice from the picker and a direct
 * setValue call both end in setValue, which looks up the label and toggles the remove icon. The
 * remove icon resets the value to the no-selection code 0.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.IIntervalSelect;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingSelector extends LinearLayout {
    /**
     * Starts at Integer.MAX_VALUE, so the picker preselects no row unless values holds that
     * number; getValue returns it until setValue runs.
     */
    private int value = Integer.MAX_VALUE;
    private String title;
    private String[] labels = new String[0];
    private int[] values = new int[0];
    private boolean isValid = true;
    private String errorMsg = "";
    private View layoutInput;
    private ImageView imgRemove;
    private EditText edtSelect;

    private IIntervalSelect.OnIntervalSelectListener selectListener;
    private int cntClicked = 0;
    /**
     * setValue treats this value as cleared and hides the remove icon; the field shows empty text
     * unless 0 also appears in values.
     */
    private final int VALUE_NO_SELECT = 0;
    public SettingSelector(Context context) {
        super(context);
        initViews(context);
    }

    public SettingSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingIntervalSelector);
        title = a.getString(0);
        a.recycle();
        initViews(context);
    }

    public void setSelectListener(IIntervalSelect.OnIntervalSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_selecter, this, true);

        //settings title.
        TextView title = findViewById(R.id.title);
        title.setText(this.title);

        //settings value.
        layoutInput = findViewById(R.id.layoutInput);
        edtSelect = findViewById(R.id.edtSelect);
        imgRemove = findViewById(R.id.imgRemove);
        // TYPE_NULL keeps the field from taking typed text, so its content comes only from
        // setValue.
        edtSelect.setInputType(InputType.TYPE_NULL);
        edtSelect.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    Utils.hideKeyboard(SettingSelector.this);
                    showOptionsPickerDialog();
                }
            }
        });

        imgRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(VALUE_NO_SELECT);
            }
        });

        layoutInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(SettingSelector.this);
                showOptionsPickerDialog();
            }
        });
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        // Linear search for the first index holding the value; e.g. values {5, 10} with labels {"5
        // min", "10 min"} and setValue(10) gives j = 1, so the field reads "10 min" and the remove
        // icon shows.
        int j = -1;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                j = i;
                break;
            }
        }
        if (j != -1) {
            edtSelect.setText(labels[j]);
        } else {
            edtSelect.setText("");
        }

        if (value != VALUE_NO_SELECT){
            imgRemove.setVisibility(VISIBLE);
        }else{
            imgRemove.setVisibility(GONE);
        }
    }

    /**
     * Stores copies, so later edits to the caller's arrays do not reach the picker; values is read
     * by each label's index and must be at least as long as labels.
     */
    public void setValuesAndLabels(int[] values, String[] labels) {
        this.labels = new String[labels.length];
        System.arraycopy(labels, 0, this.labels, 0, labels.length);
        this.values = new int[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    private void showOptionsPickerDialog(){
        final Context context = getContext();

        OnOptionsSelectListener optionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the chosen row index. The listener runs before setValue, so inside
                // onSelected getValue still returns the previous value.
                if (options1 < labels.length) {
                    int value = values[options1];
                    if (selectListener != null) {
                        selectListener.onSelected(value);
                    }
                    setValue(value);
                }
            }
        };

        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, optionsSelectListener);
        builder.setSubmitText(context.getString(android.R.string.ok))
                .setCancelText(context.getString(android.R.string.cancel))
                .setTitleText(title)
                .setOutSideCancelable(true);
        List<String> intervalLabels = new ArrayList<>();
        for (int i = 0; i < labels.length;i++){
            intervalLabels.add(labels[i]);
            // The loop does not stop at a match, so with duplicate values the last matching row is
            // preselected.
            if (value == values[i]){
                builder.setSelectOptions(i);
            }
        }

        // A fresh picker is built each time, so it shows the current labels and value.
        final OptionsPickerView pickerView = builder.build();
        pickerView.setPicker(intervalLabels);
        // When not valid, only every second request opens the picker, counted in cntClicked; each
        // shown picker resets the count.
        if (isValid){
            cntClicked = 0;
            pickerView.show();
        }else {
            cntClicked++;
            if (cntClicked >= 2){
                cntClicked = 0;
                pickerView.show();
            }
        }
    }
}
