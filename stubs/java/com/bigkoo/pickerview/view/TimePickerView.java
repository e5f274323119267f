// Stand-in for Android-PickerView's TimePickerView (not served by any registry here): a spinner DatePicker and
// hour / minute wheels, limited to the given range; submit reports the chosen date and time.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView extends BasePickerView {
    private final DatePicker datePicker;
    private final NumberPicker hourPicker, minutePicker;
    private final OnTimeSelectListener listener;
    private final Calendar startDate, endDate;

    /** type: year, month, day, hour, minute, second shown (seconds are not picked: 0); range and date may be null. */
    @SuppressWarnings("deprecation")
    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String title, String submitText,
                          String cancelText, boolean outSideCancelable, Calendar startDate, Calendar endDate, Calendar date) {
        super(context);
        this.listener = listener;
        this.startDate = startDate;
        this.endDate = endDate;
        Calendar initial = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        if (startDate != null && initial.before(startDate)) initial = (Calendar) startDate.clone();
        if (endDate != null && initial.after(endDate)) initial = (Calendar) endDate.clone();
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        if (startDate != null) datePicker.setMinDate(startDate.getTimeInMillis());
        if (endDate != null) datePicker.setMaxDate(endDate.getTimeInMillis());
        datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        // Year, month and day are shown or hidden together here, while the library hides each
        // unselected wheel on its own.
        datePicker.setVisibility(type[0] || type[1] || type[2] ? View.VISIBLE : View.GONE);
        datePicker.setCalendarViewShown(false);
        hourPicker = twoDigitPicker(context, 23, initial.get(Calendar.HOUR_OF_DAY));
        minutePicker = twoDigitPicker(context, 59, initial.get(Calendar.MINUTE));
        LinearLayout time = new LinearLayout(context);
        time.setGravity(Gravity.CENTER);
        time.addView(hourPicker);
        time.addView(minutePicker);
        // Hour and minute are shown or hidden together, and type[5] is ignored, so no seconds
        // wheel ever appears. The library hides each field separately and can show a seconds
        // wheel.
        time.setVisibility(type[3] || type[4] ? View.VISIBLE : View.GONE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(time);
        initDialog(title, submitText, cancelText, outSideCancelable, content);
    }

    private static NumberPicker twoDigitPicker(Context context, int max, int value) {
        String[] labels = new String[max + 1];
        for (int i = 0; i <= max; i++) labels[i] = String.format(Locale.US, "%02d", i);
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
        return picker;
    }

    @Override
    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                hourPicker.getValue(), minutePicker.getValue(), 0);
        if (startDate != null && c.before(startDate)) c = (Calendar) startDate.clone();
        if (endDate != null && c.after(endDate)) c = (Calendar) endDate.clone();
        // The view is always null here; the library passes the clicked submit view.
        if (listener != null) listener.onTimeSelect(c.getTime(), null);
    }
}
