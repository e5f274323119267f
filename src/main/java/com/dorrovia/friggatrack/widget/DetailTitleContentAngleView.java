/*
 * Compound view showing a title and three axis rows, each with an alert checkbox and a value text,
 * inflated from a three-axis layout. The XML constructor reads the title from the same styleable
 * that DetailTitleContentView uses before inflating, so initView can apply it at once. Callers
 * then update all three axes together through setAngle.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;

public class DetailTitleContentAngleView extends LinearLayout {
    private String title;
    private TextView tvTitle;
    private TextView tvXValue, tvYValue, tvZValue;
    private CheckBox cbXAlert, cbYAlert, cbZAlert;

    /**
     * Built in code, title stays null, so the title view shows nothing until setTitle is called.
     */
    public DetailTitleContentAngleView(Context context) {
        super(context);
        initView(context);
    }

    public DetailTitleContentAngleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.DetailTitleContentView);
        // index 2 of the DetailTitleContentView styleable holds the title
        title = typedArray.getString(2);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.detail_title_content_three_axis, this, true);
        tvTitle = findViewById(R.id.title);
        tvTitle.setText(title);
        cbXAlert = findViewById(R.id.cb_x_alert);
        cbYAlert = findViewById(R.id.cb_y_alert);
        cbZAlert = findViewById(R.id.cb_z_alert);
        tvXValue = findViewById(R.id.tv_x_value);
        tvYValue = findViewById(R.id.tv_y_value);
        tvZValue = findViewById(R.id.tv_z_value);
    }

    public void setTitle(String string) {
        tvTitle.setText(string);
    }

    /**
     * Each axis pairs a checked state with its value string, and they are applied in x, y, z
     * order; every argument is written, so one axis cannot be updated alone.
     */
    public void setAngle(boolean xAlert, String xValue, boolean yAlert, String yValue, boolean zAlert, String zValue) {
        cbXAlert.setChecked(xAlert);
        tvXValue.setText(xValue);
        cbYAlert.setChecked(yAlert);
        tvYValue.setText(yValue);
        cbZAlert.setChecked(zAlert);
        tvZValue.setText(zValue);
    }
}
