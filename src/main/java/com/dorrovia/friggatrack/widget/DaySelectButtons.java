/*
 * Row of four range buttons (one day, seven days, thirty days and two years) that reports the
 * chosen span in milliseconds. A click maps the button id to a span, stores it as the current
 * range, calls the listener and then repaints the backgrounds so only the matching button looks
 * pressed. setCurrentDayRange repaints without calling the listener.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrovia.friggatrack.R;

public class DaySelectButtons extends LinearLayout implements View.OnClickListener {

    private Button btnAllDays;
    private Button btnOneDay;
    private Button btnSevenDays;
    private Button btnThirtyDays;
    private OnClickListener listener;
    /**
     * Starts at one day, so the one-day button is highlighted as soon as initViews runs.
     */
    private long currentDayRange = DateUtils.DAY_IN_MILLIS;

    private final Drawable drawableNormal;
    private final Drawable drawableSelect;

    public DaySelectButtons(Context context) {
        super(context);
        // The drawables are loaded before initViews because initViews calls
        // changeDayButtonBackground, which sets them on the buttons.
        drawableNormal = context.getDrawable(R.drawable.btn_primary_bg_normal);
        drawableSelect = context.getDrawable(R.drawable.btn_primary_bg_pressed);
        initViews(context);
    }

    public DaySelectButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawableNormal = context.getDrawable(R.drawable.btn_primary_bg_normal);
        drawableSelect = context.getDrawable(R.drawable.btn_primary_bg_pressed);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.day_select_buttons, this, true);

        btnOneDay= findViewById(R.id.btnOneDay);
        btnOneDay.setOnClickListener(this);
        btnSevenDays = findViewById(R.id.btnSevenDays);
        btnSevenDays.setOnClickListener(this);
        btnThirtyDays = findViewById(R.id.btnThirtyDays);
        btnThirtyDays.setOnClickListener(this);
        btnAllDays = findViewById(R.id.btnAllDays);
        btnAllDays.setOnClickListener(this);

        changeDayButtonBackground();
    }

    @Override
    public void onClick(View v) {

        // 0 marks a click from an id not in the switch, and the check below ignores it.
        long range = 0;

        switch (v.getId()) {
            case R.id.btnOneDay:
                range = DateUtils.DAY_IN_MILLIS;
                break;
            case R.id.btnSevenDays:
                range = DateUtils.WEEK_IN_MILLIS;
                break;
            case R.id.btnThirtyDays:
                // 30 × 86,400,000 = 2,592,000,000 ms. The all-days span is 365 × 2 = 730 days, or
                // 63,072,000,000 ms. DAY_IN_MILLIS is a long, so neither product overflows.
                range = DateUtils.DAY_IN_MILLIS * 30;
                break;
            case R.id.btnAllDays:
                range = DateUtils.DAY_IN_MILLIS * 365 * 2;
                break;
        }

        if (range != 0) {
            currentDayRange = range;

            // The listener is told before the backgrounds are repainted.
            if (listener != null) {
                listener.onClick(range);
            }
            changeDayButtonBackground();
        }

    }

    /**
     * Takes the nested OnClickListener, so this overloads View.setOnClickListener rather than
     * replacing it, and the callback receives a millisecond span instead of a View.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentDayRange(long currentDayRange) {
        this.currentDayRange = currentDayRange;
        changeDayButtonBackground();
    }

    /**
     * Resets all four buttons first so the previous highlight is cleared. A range matching none of
     * the four spans leaves every button normal.
     */
    private void changeDayButtonBackground() {
        btnOneDay.setBackground(drawableNormal);
        btnSevenDays.setBackground(drawableNormal);
        btnThirtyDays.setBackground(drawableNormal);
        btnAllDays.setBackground(drawableNormal);

        if (currentDayRange == DateUtils.DAY_IN_MILLIS) {
            btnOneDay.setBackground(drawableSelect);
        } else if(currentDayRange == DateUtils.WEEK_IN_MILLIS){
            btnSevenDays.setBackground(drawableSelect);
        } else if (currentDayRange == DateUtils.DAY_IN_MILLIS * 30) {
            btnThirtyDays.setBackground(drawableSelect);
        } else if (currentDayRange == DateUtils.DAY_IN_MILLIS * 365 * 2) {
            btnAllDays.setBackground(drawableSelect);
        }
    }

    public interface OnClickListener {
        void onClick(long dayRange);
    }
}
