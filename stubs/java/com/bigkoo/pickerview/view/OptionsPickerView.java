// Stand-in for Android-PickerView's OptionsPickerView (not served by any registry here): one wheel (a NumberPicker)
// over the given rows; submit reports the chosen index.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final NumberPicker picker;
    private final OnOptionsSelectListener listener;
    private final int selectOption;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, String submitText,
                             String cancelText, boolean outSideCancelable, int selectOption) {
        super(context);
        picker = new NumberPicker(context);
        this.listener = listener;
        this.selectOption = selectOption;
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        initDialog(title, submitText, cancelText, outSideCancelable, picker);
    }

    public void setPicker(List<?> options) {
        String[] labels = new String[Math.max(1, options.size())];
        labels[0] = "";
        for (int i = 0; i < options.size(); i++) labels[i] = String.valueOf(options.get(i));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.max(0, Math.min(selectOption, labels.length - 1)));
    }

    @Override
    public void returnData() {
        // Here the second and third indexes are always 0 and the view is null. The library reports
        // all three wheels and the clicked submit view.
        if (listener != null) listener.onOptionsSelect(picker.getValue(), 0, 0, null);
    }
}
