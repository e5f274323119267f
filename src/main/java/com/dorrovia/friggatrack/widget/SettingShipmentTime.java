/*
 * A titled read-only date-time field that opens a wheel time picker on focus gain or tap and keeps
 * the chosen moment as epoch milliseconds in currentTime, shown through
 * Utils.getDateTimeStringLong2. The picker is limited to a fixed range and starts at the stored
 * time when that time lies inside it. setText changes only the shown text, so getTime reflects
 * just setCurrentTime and picker choices.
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

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class SettingShipmentTime extends LinearLayout {
    /**
     * Long.MAX_VALUE - 1 marks that no time has been set; getTime returns it until setCurrentTime
     * runs.
     */
    private long currentTime = Long.MAX_VALUE - 1;
    private boolean isRequired;
    private String title;

    private EditText edtValue;

    public SettingShipmentTime(Context context) {
        super(context);
        initViews(context);
    }

    public SettingShipmentTime(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is read as the required flag, default false, and index 1 as the title.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingShipmentTime);
        isRequired = a.getBoolean(0, false);
        title = a.getString(1);
        a.recycle();
        
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.setting_shipment_time, this, true);

        //settings required.
        ImageView requiredImage = findViewById(R.id.imgRequired);
        if (isRequired) {
            requiredImage.setVisibility(View.VISIBLE);
        }

        //settings time title.
        TextView title = findViewById(R.id.title);
        title.setText(this.title);

        //settings time.
        edtValue = findViewById(R.id.value);
        edtValue.setInputType(InputType.TYPE_NULL);
        edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.hideKeyboard(SettingShipmentTime.this);
                    showTimePickDialog();
                }
            }
        });

        edtValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(SettingShipmentTime.this);
                showTimePickDialog();
            }
        });
    }

    public void setText(String time) {
        this.edtValue.setText(time);
    }

    public String getText() {
        return this.edtValue.getText().toString().trim();
    }

    private void showTimePickDialog() {
        Context context = getContext();

        //time range.
        Calendar startDate = Calendar.getInstance();
        // Calendar.getInstance starts at the current moment and set(year, month, day) leaves hour,
        // minute and second untouched, so both bounds carry the present clock time; months are
        // zero-based.
        Calendar endDate = Calendar.getInstance();
        startDate.set(2018, 0, 1); //2018-1-1
        endDate.set(2030, 11, 31); //2030-12-31
        Calendar selectDate = null;
        // The stored time preselects the wheels only when it is set and inside the range, end
        // bound exclusive; otherwise the picker keeps its own default.
        if (currentTime != Long.MAX_VALUE - 1 && currentTime >= startDate.getTimeInMillis() && currentTime < endDate.getTimeInMillis()) {
            selectDate = Calendar.getInstance();
            selectDate.setTimeInMillis(currentTime);
        }

        TimePickerBuilder builder = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Choices go through setCurrentTime so the stored millis and the shown text stay
                // in step.
                setCurrentTime(date.getTime());
            }
        });
        // The six flags choose which wheels show; every one is on except the last.
        builder.setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText(context.getString(android.R.string.cancel))
                .setSubmitText(context.getString(android.R.string.ok))
                .setTitleText(title)
                .setOutSideCancelable(true)
                .setRangDate(startDate, endDate);
        if (selectDate != null) {
            builder.setDate(selectDate);
        }
        builder.build().show();
    }

    public void setCurrentTime(long time) {
        this.currentTime = time;
        edtValue.setText(Utils.getDateTimeStringLong2(time));
    }

    public long getTime() {
        return currentTime;
    }
}
