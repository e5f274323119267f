/*
 * Inflates a chart title and an MPAndroidChart LineChart and exposes the chart for callers to
 * fill. dataType and isDrawn are plain holders for callers, with isDrawn false until
 * setDrawn(true).
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.github.mikephil.charting.charts.LineChart;

public class TitleLineChart extends LinearLayout {
    private LineChart lineChart;
    private String dataType;
    private boolean isDrawn;

    public TitleLineChart(Context context) {
        super(context);
        initViews(context);
    }

    public TitleLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.title_line_chart, this, true);
        lineChart = findViewById(R.id.lineChart);
    }

    public LineChart getLineChart() {
        return lineChart;
    }

    public String getDataType() {
        return dataType;
    }

    public void setTitle(String title){
        // The title view is looked up on every call rather than kept in a field.
        TextView tvChartTitle = findViewById(R.id.tvChartTitle);
        tvChartTitle.setText(title);
    }

    public void setDataType(String dataType){
        this.dataType = dataType;
    }

    public boolean isDrawn() {
        return isDrawn;
    }

    public void setDrawn(boolean drawn) {
        isDrawn = drawn;
    }
}
