/*
 * Chart marker that, when a point is highlighted, finds the matching sample in the chart's data by
 * x index and writes its time and formatted values into two text views. The concrete ChartData
 * class picks the format. Angle data shows either one value or three colored axis values,
 * acceleration data shows a named total plus three colored axes, and any other type shows a single
 * value. The data type string decides the unit each value is formatted with.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.response.TimeValue;
import com.dorrovia.friggatrack.response.chart.ChartData;
import com.dorrovia.friggatrack.response.chart.ChartDataAcc;
import com.dorrovia.friggatrack.response.chart.ChartDataAngle;
import com.dorrovia.friggatrack.response.chart.TimeValueAcc;
import com.dorrovia.friggatrack.response.chart.TimeValueAngle;
import com.dorrovia.friggatrack.utils.CollectionUtils;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Utils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class MyMarkerView extends MarkerView {
    private final TextView tvTime;
    private final TextView tvValue;
    private final String dataType;
    private final ChartData chartData;
    private Context ct;

    public MyMarkerView(Context context, int layoutId, Chart chartView, String _dataType, ChartData _chartData) {
        super(context, layoutId);
        setChartView(chartView);
        ct = context;
        dataType = _dataType;
        chartData = _chartData;
        tvTime = findViewById(R.id.time);
        tvValue = findViewById(R.id.value);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float xVal = highlight.getX();
        try {
            // The highlighted x is cast to an index, so x must match the list position; x 3.0
            // reads element 3, and x 2.7 truncates to 2.
            int index = (int) xVal;
            if (chartData != null) {
                // The comparison is on the exact class, so a subclass of ChartDataAngle or
                // ChartDataAcc falls through to the generic branch.
                if (chartData.getClass() == ChartDataAngle.class) {
                    ChartDataAngle cda = (ChartDataAngle) chartData;
                    List<TimeValueAngle> list = cda.getAngleData();
                    // An empty list or an index past the end leaves the previous text in place.
                    if (!CollectionUtils.isEmpty(list) && index < list.size()) {
                        TimeValueAngle tv = list.get(index);

                        // Single-axis thresholds show only time and value. Otherwise the string
                        // resource gets a color and a value for X, Y and then the combined value,
                        // and it is rendered as HTML.
                        if (cda.getThreshold().isOneAxis()) {
                            setViews(tv);
                        } else {
                            tvTime.setText(Utils.getDateTimeStringShort(tv.getTime()));

                            tvValue.setText(Html.fromHtml(ct.getString(R.string.angle_chart_marker,
                                    "#1990FF", Sensor.getValueWithUnit(ct, dataType, tv.getValX()),
                                    "#30C25B", Sensor.getValueWithUnit(ct, dataType, tv.getValY()),
                                    "#FACC14", Sensor.getValueWithUnit(ct, dataType, tv.getVal()))));
                        }
                    }
                } else if (chartData.getClass() == ChartDataAcc.class) {
                    ChartDataAcc cda = (ChartDataAcc) chartData;
                    List<TimeValueAcc> list = cda.getAccData();
                    if (!CollectionUtils.isEmpty(list) && index < list.size()) {
                        TimeValueAcc tv = list.get(index);

                        tvTime.setText(Utils.getDateTimeStringShort(tv.getTime()));

                        // Arguments go in color and value groups: the named total first, then X, Y
                        // and Z, each with its own color.
                        tvValue.setText(Html.fromHtml(ct.getString(R.string.angle_acceleration_marker,
                                "#1990FF", Sensor.getDataTypeName(ct, dataType), Sensor.getValueWithUnit(ct, dataType, tv.getVal()),
                                "#30C25B", Sensor.getValueWithUnit(ct, dataType, tv.getValX()),
                                "#FACC14", Sensor.getValueWithUnit(ct, dataType, tv.getValY()),
                                "#1A235F", Sensor.getValueWithUnit(ct, dataType, tv.getValZ()))));
                    }
                } else {
                    List<TimeValue> list = chartData.getData();
                    if (!CollectionUtils.isEmpty(list) && index < list.size()) {
                        setViews(list.get(index));
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        // The super call runs after the texts change, so the marker is measured against the new
        // content.
        super.refreshContent(e, highlight);
    }

    private void setViews(TimeValue timeValue) {
        tvTime.setText(Utils.getDateTimeStringShort(timeValue.getTime()));

        tvValue.setText(Sensor.getValueWithUnit(ct, dataType, timeValue.getVal()));
    }
}
