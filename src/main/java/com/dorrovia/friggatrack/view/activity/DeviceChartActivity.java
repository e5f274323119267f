/*
 * Shows an order's sensor history as one line chart per data type, with a switch per type that
 * decides which charts are visible. onCreate takes the ids, status and day range from saved state
 * or from the launching intent. onResume rebuilds the views and either redraws from the cached
 * QueryChartResponse or asks the presenter to load data for the current range. updateViews stores
 * a response, builds the switches and chart views once, clears each chart's drawn flag and redraws
 * only the checked charts. Each chart is drawn in three steps (axis range, data lines, threshold
 * limit lines), with Float.MAX_VALUE marking a missing value throughout.
 */
package com.dorrovia.friggatrack.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.gridlayout.widget.GridLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.ISwichTextClick;
import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.presenter.IDeviceChartPresenter;
import com.dorrovia.friggatrack.presenter.impl.DeviceChartPresenterImpl;
import com.dorrovia.friggatrack.response.QueryChartResponse;
import com.dorrovia.friggatrack.response.TimeValue;
import com.dorrovia.friggatrack.response.chart.ChartData;
import com.dorrovia.friggatrack.response.chart.ChartDataAcc;
import com.dorrovia.friggatrack.response.chart.ChartDataAngle;
import com.dorrovia.friggatrack.response.chart.Threshold;
import com.dorrovia.friggatrack.response.chart.ThresholdAngle;
import com.dorrovia.friggatrack.response.chart.TimeValueAcc;
import com.dorrovia.friggatrack.response.chart.TimeValueAngle;
import com.dorrovia.friggatrack.utils.CollectionUtils;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.IDeviceChartView;
import com.dorrovia.friggatrack.widget.AutoLineLinerLayout;
import com.dorrovia.friggatrack.widget.CommonTitleBar;
import com.dorrovia.friggatrack.widget.DaySelectButtons;
import com.dorrovia.friggatrack.widget.MyMarkerView;
import com.dorrovia.friggatrack.widget.SwitchTextView;
import com.dorrovia.friggatrack.widget.TitleLineChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the presenter's view, as the click listener that redraws charts when a switch changes,
 * and as the ISwichTextClick callback that records which types are checked.
 */
public class DeviceChartActivity extends BaseActivity implements IDeviceChartView, View.OnClickListener, ISwichTextClick {
    private IDeviceChartPresenter deviceChartPresenter;

    /**
     * Bundle keys for the state that the intent does not supply; the other keys reuse the intent
     * extra names, so both sources fill the same fields.
     */
    private final String KEY_RANGE = "range";
    private final String KEY_SWITCH = "switch";
    private final String KEY_DATA = "data";

    /**
     * Length of the queried period in milliseconds; it starts at one day, is changed by
     * DaySelectButtons and is sent with each data request.
     */
    private long currentDayRange;
    /**
     * Only one of these two switch containers is looked up, depending on orientation, so the other
     * stays null and every access goes through isPortraitOrientation first.
     */
    private GridLayout gridLayoutSwitch;
    private AutoLineLinerLayout linerLayoutSwitch;
    private LinearLayout linearLayoutChart;
    /**
     * Last loaded response; when it is non-null, onResume redraws from it instead of requesting
     * the data again.
     */
    private QueryChartResponse mData;
    private Configuration configuration;
    /**
     * Data types whose switch is checked; seeded with temp on a fresh start and saved as an
     * ArrayList in onSaveInstanceState.
     */
    private Set<String> openSwitchers;

    private String deviceId;
    private String orderId;
    private boolean isReport;
    private int status;
    /**
     * Passed unchanged to every presenter request together with orderId and the day range;
     * defaults to Constant.INVALID_LONG when the intent has no value.
     */
    private long unbounded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        // A restored state takes priority over the intent, so values changed while running, such
        // as the day range and the checked switches, survive recreation.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
            orderId = savedInstanceState.getString("order_id");
            isReport = savedInstanceState.getBoolean("is_report");
            status = savedInstanceState.getInt("order_status");
            unbounded = savedInstanceState.getLong("unbounded_time");
            // Reads back the list written under KEY_SWITCH by onSaveInstanceState and copies it
            // into a set.
            ArrayList<String> openSwitchArray = (ArrayList<String>) savedInstanceState.get(KEY_SWITCH);
            openSwitchers = new HashSet<>(openSwitchArray);
            currentDayRange = savedInstanceState.getLong(KEY_RANGE);
            // Null when no response had arrived before the state was saved; onResume then requests
            // the data again.
            mData = (QueryChartResponse) savedInstanceState.get(KEY_DATA);
        } else {
            Intent intent = getIntent();
            deviceId = intent.getStringExtra("deviceId");
            orderId = intent.getStringExtra("order_id");
            isReport = intent.getBooleanExtra("is_report", false);
            // -99 is the fallback status when the extra is missing; it is later passed to the icon
            // lookup in initTitleBar.
            status = intent.getIntExtra("order_status", -99);
            unbounded = intent.getLongExtra("unbounded_time", Constant.INVALID_LONG);
            openSwitchers = new HashSet<>();
            // Only the temperature chart is shown until the user checks other switches.
            openSwitchers.add("temp");
            // one day in milliseconds
            currentDayRange = 86400000L;
        }

        // The presenter gets this activity as its view; the configuration is read once here and
        // decides every later portrait or landscape branch.
        deviceChartPresenter = new DeviceChartPresenterImpl(this);
        configuration = getResources().getConfiguration();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Views are looked up on every resume, not only in onCreate, so the layout fields always
        // point at the current content view.
        initViews();
        initTitleBar();

        // With cached data the charts are rebuilt locally; the drawn flags are cleared first so
        // that updateChart redraws each checked chart instead of skipping it.
        if (mData != null) {
            updateSwitch(mData);
            clearAllChartDrawnFlag();
            updateChart(mData);
        } else {
            // No cached data yet, so the presenter is asked to load the chart data for the current
            // range.
            deviceChartPresenter.getOrderChartData(orderId, unbounded, currentDayRange);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes every field that onCreate reads back; the keys must stay the same on both sides.
        ArrayList<String> openSwitchArray = new ArrayList<>(openSwitchers);
        outState.putSerializable(KEY_SWITCH, openSwitchArray);
        outState.putSerializable(KEY_DATA, mData);
        outState.putLong(KEY_RANGE, currentDayRange);
        outState.putString("deviceId", deviceId);
        outState.putString("order_id", orderId);
        outState.putBoolean("is_report", isReport);
        outState.putInt("order_status", status);
        outState.putLong("unbounded_time", unbounded);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {

        // Only the container for the current orientation is resolved; code that touched the other
        // one would get null.
        if (isPortraitOrientation()) {
            gridLayoutSwitch = findViewById(R.id.gridLayoutSwitch);
        } else {
            linerLayoutSwitch = findViewById(R.id.linerLayoutSwitch);
        }

        linearLayoutChart = findViewById(R.id.linearLayoutChart);
        DaySelectButtons daySelectButtons = findViewById(R.id.daySelectButtons);
        daySelectButtons.setCurrentDayRange(currentDayRange);
        // A new range replaces currentDayRange before the request, so a later save or resume keeps
        // the chosen range.
        daySelectButtons.setOnClickListener(new DaySelectButtons.OnClickListener() {
            @Override
            public void onClick(long day_range) {
                currentDayRange = day_range;
                deviceChartPresenter.getOrderChartData(orderId, unbounded, day_range);
            }
        });
    }

    /**
     * Shows the device id as the title and a status icon chosen from the order status.
     */
    private void initTitleBar() {
        CommonTitleBar deviceInfoTitle = findViewById(R.id.chartTitleBar);

        deviceInfoTitle.setTitle(deviceId);
        // Report mode and device mode map the same status code through different icon lookups.
        if (isReport) {
            int drawId = Utils.getReportStatusIcon(status);
            deviceInfoTitle.setImgStatus(drawId);
        } else {
            int drawId = Utils.getDeviceStatusIcon(status, 1);
            deviceInfoTitle.setImgStatus(drawId);
        }
    }

    // 设置表显示的值
    private void redrawChart(TitleLineChart titleLineChart, ChartData chartData) {
        // Draws one chart from its ChartData, and a null ChartData clears the chart. The exact
        // runtime class chooses the path, so only ChartDataAngle and ChartDataAcc themselves get
        // multi-axis handling; any other class, subclasses included, takes the generic
        // single-value path.
        if (titleLineChart == null) return;
        String dataType = titleLineChart.getDataType();
        LineChart lineChart = titleLineChart.getLineChart();
        if (chartData == null) {
            lineChart.setData(null);
            lineChart.invalidate();
            return;
        }
        if (chartData.getClass() == ChartDataAngle.class) {
            ChartDataAngle chartDataAngle = (ChartDataAngle) chartData;
            // init
            setupAngleLineChart(lineChart, chartDataAngle);  // set range

            // add line
            drawAngleDataLine(lineChart, chartDataAngle);

            // add limit line
            drawAngleLimitLines(lineChart, chartDataAngle);

            // Each redraw attaches a new marker bound to this chart, its data type and the current
            // data.
            MyMarkerView mv = new MyMarkerView(this, R.layout.my_marker_view, lineChart, dataType, chartData);
            lineChart.setMarker(mv);
        } else if (chartData.getClass() == ChartDataAcc.class) {
            ChartDataAcc chartDataAcc = (ChartDataAcc) chartData;
            // init
            setupAccLineChart(lineChart, chartDataAcc);  // set range

            // add line
            drawAccDataLine(lineChart, chartDataAcc);

            // add limit line
            drawLimitLines(lineChart, dataType, chartData);

            MyMarkerView mv = new MyMarkerView(this, R.layout.my_marker_view, lineChart, dataType, chartData);
            lineChart.setMarker(mv);
        } else {
            // The generic path uses dataType for axis labels, temperature conversion and the
            // choice of which thresholds apply.
            setupLineChart(lineChart, dataType, chartData);  // set range

            // add line
            drawDataLine(lineChart, dataType, chartData);

            // add limit line
            drawLimitLines(lineChart, dataType, chartData);

            MyMarkerView mv = new MyMarkerView(this, R.layout.my_marker_view, lineChart, dataType, chartData);
            lineChart.setMarker(mv);
        }

        // redraw chart
        lineChart.invalidate();
    }



    // 设置表的范围
    private void setupLineChart(LineChart lineChart, final String dataType, ChartData chartData) {
        // Computes the y range for a single-value chart. Float.MAX_VALUE means not set for data
        // values, thresholds and the running max and min, so each step below checks for it before
        // comparing.
        float max = Float.MAX_VALUE;
        float min = Float.MAX_VALUE;

        float yAxisMax = 0;
        float yAxisMin = 0;

        // temperature unit 1 is Fahrenheit
        boolean convertTemp = false;
        // Temperature types are shown in Fahrenheit when the unit setting is 1; data extremes and
        // thresholds are then converted with Sensor.c2f so that the axis matches the converted
        // line.
        if ((dataType.equals("temp") || dataType.equals("subTemp")) && Sensor.getTempUnit() == 1) {
            convertTemp = true;
        }

        Threshold threshold;
        if (lineChart == null) return;

        final Context context = this;
        ValueFormatter xAxisValueFormatter = null;
        ValueFormatter yAxisValueFormatter = null;

        if (chartData != null) {
            final List<TimeValue> timeValueList = chartData.getData();
            if (timeValueList != null) {
                int size = timeValueList.size();
                max = Float.MAX_VALUE;
                min = Float.MAX_VALUE;
                // Finds the largest and smallest present value, with the first present value
                // seeding both; values 5, MAX, 3, 8 give max 8 and min 3.
                for (int index = 0; index < size; ++index) {
                    TimeValue timeValue = timeValueList.get(index);
                    if (timeValue == null) continue;
                    float fvalue = timeValue.getVal();
                    if (fvalue == Float.MAX_VALUE) {
                        continue;
                    } else {
                        if (max == Float.MAX_VALUE) {
                            max = fvalue;
                            min = max;
                        } else {
                            if (max < fvalue) {
                                max = fvalue;
                            } else if (min > fvalue) {
                                min = fvalue;
                            }
                        }
                    }
                }

                if (convertTemp) {
                    // 转华氏度 c2f
                    if (min != Float.MAX_VALUE) {
                        min = Sensor.c2f(min);
                    }
                    if (max != Float.MAX_VALUE) {
                        max = Sensor.c2f(max);
                    }
                }

                // 设置坐标信息
                if (size > 0) {
                    xAxisValueFormatter = new ValueFormatter() {
                        @Override
                        public String getAxisLabel(float value, AxisBase axis) {
                            // Entries are placed at their list index, so the x value is an index
                            // back into timeValueList; values outside the list give an empty
                            // label.
                            if (value < 0 || value >= size) return "";
                            TimeValue timeValue = timeValueList.get((int)value);
                            if (timeValue == null) {
                                return "";
                            } else {
                                return Utils.getDateTimeStringShort(timeValue.getTime());
                            }
                        }
                    };

                    yAxisValueFormatter = new ValueFormatter() {
                        @Override
                        public String getAxisLabel(float value, AxisBase axis) {
                            if (dataType.equals("openBox")) {
                                return Sensor.getValueString(context, "openBox", value);
                            } else {
                                return Sensor.getValueString(context, dataType, value);
                            }

                        }
                    };
                }
            }

            // threadhold
            float thresholdMax;
            float thresholdMin;
            threshold = chartData.getThreshold();
            // Threshold bounds are converted only when set, which keeps Float.MAX_VALUE as the
            // marker for a missing bound.
            if (threshold != null) {
                thresholdMax = threshold.getMax();
                if (convertTemp && thresholdMax != Float.MAX_VALUE) {
                    thresholdMax = Sensor.c2f(thresholdMax);
                }

                thresholdMin = threshold.getMin();
                if (convertTemp && thresholdMin != Float.MAX_VALUE) {
                    thresholdMin = Sensor.c2f(thresholdMin);
                }
            } else {
                thresholdMax = Float.MAX_VALUE;
                thresholdMin = Float.MAX_VALUE;
            }

            // calc axis y range
            if (!Sensor.onlyUseThreadholdMax(dataType)) {
                // 允许有负数
                yAxisMin = getMinAvailableFloat(thresholdMin, min);
                // The lower bound is the smaller of threshold min and data min. A positive result
                // is replaced by 0 so the axis starts at zero, and a zero or negative one is
                // stretched by 10%, so -20 becomes -22. For types that only use the maximum
                // threshold this block is skipped and yAxisMin stays 0.
                if (yAxisMin != Float.MAX_VALUE) {
                    if (yAxisMin > 0) {
                        yAxisMin = 0;
                    } else {
                        yAxisMin *= 1.1f;
                    }
                }
            }
            // The upper bound is the larger of threshold max and data max with 10% headroom, so 50
            // becomes 55; a non-positive value is scaled by 0.9 so it still moves up, so -10
            // becomes -9.
            yAxisMax = getMaxAvailableFloat(thresholdMax, max);
            if (yAxisMax != Float.MAX_VALUE) {
                if (yAxisMax > 0) {
                    yAxisMax *= 1.1f;
                } else {
                    yAxisMax *= 0.9f;
                }
            }
        }

        // init lineChart
        initChart(lineChart, dataType, yAxisMax, yAxisMin, xAxisValueFormatter, yAxisValueFormatter, false);
    }

    /**
     * Computes the y range for angle data. One range covers the X, Y and main values of every
     * sample, and the thresholds of all three axes are reduced to one lower and one upper extreme
     * with getAngleExtreme.
     */
    private void setupAngleLineChart(LineChart lineChart, ChartDataAngle chartData) {
        if (lineChart == null) return;

        float max = Float.MAX_VALUE;
        float min = Float.MAX_VALUE;

        float yAxisMax = 0;
        float yAxisMin = 0;
        float minX, minY, maxX, maxY;
        float thresholdMax, thresholdMin;

        ThresholdAngle threshold;

        final Context context = this;
        ValueFormatter xAxisValueFormatter = null;
        ValueFormatter yAxisValueFormatter = null;

        boolean showLegend = false;

        if (chartData != null) {
            // A legend is needed only when a threshold exists and is not one-axis, since only then
            // does drawAngleDataLine draw several lines.
            showLegend = chartData.getThreshold() != null && !chartData.getThreshold().isOneAxis();

            final List<TimeValueAngle> timeValueList = chartData.getAngleData();
            if (timeValueList != null) {
                int size = timeValueList.size();
                max = Float.MAX_VALUE;
                min = Float.MAX_VALUE;
                for (int index = 0; index < size; ++index) {
                    TimeValueAngle timeValue = timeValueList.get(index);
                    if (timeValue == null) continue;
                    float fvalueX = timeValue.getValX();
                    float fvalueY = timeValue.getValY();
                    float fvalue = timeValue.getVal();
                    // A sample counts when any of its three values is present; each present value
                    // then widens min or max.
                    if (fvalueX != Float.MAX_VALUE || fvalueY != Float.MAX_VALUE || fvalue != Float.MAX_VALUE) {

                        // The first counted sample seeds min and max from its main value before
                        // its axis values are compared.
                        if (max == Float.MAX_VALUE) {
                            max = fvalue;
                            min = max;
                        }

                        if (fvalueX != Float.MAX_VALUE) {
                            // min range
                            if (fvalueX < min) {
                                min = fvalueX;
                                // max range
                            } else if (fvalueX > max) {
                                max = fvalueX;
                            }
                        }

                        if (fvalueY != Float.MAX_VALUE) {
                            // min range
                            if (fvalueY < min) {
                                min = fvalueY;
                                // max range
                            } else if (fvalueY > max) {
                                max = fvalueY;
                            }
                        }

                        if (fvalue != Float.MAX_VALUE) {
                            // min range
                            if (fvalue < min) {
                                min = fvalue;
                                // max range
                            } else if (fvalue > max) {
                                max = fvalue;
                            }
                        }
                    }
                }

                // 设置坐标信息
                if (size > 0) {
                    xAxisValueFormatter = new ValueFormatter() {
                        @Override
                        public String getAxisLabel(float value, AxisBase axis) {
                            // The x value is the sample's list index, mapped back to that sample's
                            // time.
                            if (value < 0 || value >= size) return "";
                            TimeValueAngle timeValue = timeValueList.get((int)value);
                            if (timeValue == null) {
                                return "";
                            } else {
                                return Utils.getDateTimeStringShort(timeValue.getTime());
                            }
                        }
                    };

                    yAxisValueFormatter = new ValueFormatter() {
                        @Override
                        public String getAxisLabel(float value, AxisBase axis) {
                            return Sensor.getValueString(context, "angle", value);
                        }
                    };
                }
            }
            // threadhold
            threshold = chartData.getThreshold();
            // A null threshold leaves every bound at Float.MAX_VALUE, so only the data decides the
            // range.
            if (threshold != null) {
                maxX = threshold.getMaxX();
                minX = threshold.getMinX();
                maxY = threshold.getMaxY();
                minY = threshold.getMinY();
                thresholdMax = threshold.getMax();
                thresholdMin = threshold.getMin();
            } else {
                maxX = Float.MAX_VALUE;
                minX = Float.MAX_VALUE;
                maxY = Float.MAX_VALUE;
                minY = Float.MAX_VALUE;
                thresholdMax = Float.MAX_VALUE;
                thresholdMin = Float.MAX_VALUE;
            }

            // calc axis y range
            float min_valid_value = getAngleExtreme(minX, minY, thresholdMin, -1);
            // The lowest of the three lower thresholds is combined with the data minimum and
            // padded the same way as in setupLineChart.
            yAxisMin = getMinAvailableFloat(min_valid_value, min);
            if (yAxisMin != Float.MAX_VALUE) {
                if (yAxisMin > 0) {
                    yAxisMin = 0;
                } else {
                    yAxisMin *= 1.1f;
                }
            }
            // The highest of the three upper thresholds is combined with the data maximum and
            // given the same 10% headroom.
            float max_valid_value = getAngleExtreme(maxX, maxY, thresholdMax, 1);
            yAxisMax = getMaxAvailableFloat(max_valid_value, max);

            if (yAxisMax != Float.MAX_VALUE) {
                if (yAxisMax > 0) {
                    yAxisMax *= 1.1f;
                } else {
                    yAxisMax *= 0.9f;
                }
            }
        }

        // init lineChart
        if (showLegend) {
            // Both calls pass the fixed type angle, which gets no whole-number granularity in
            // initChart; only the legend flag differs.
            initChart(lineChart, "angle", yAxisMax, yAxisMin, xAxisValueFormatter, yAxisValueFormatter, true);
        } else {
            initChart(lineChart, "angle", yAxisMax, yAxisMin, xAxisValueFormatter, yAxisValueFormatter, false);
        }
    }

    /**
     * Same range logic as the angle chart, extended to four values per sample (total, X, Y and Z)
     * and using only the plain max and min threshold.
     */
    private void setupAccLineChart(LineChart lineChart, ChartDataAcc chartData) {
        if (lineChart == null) return;

        float max = Float.MAX_VALUE;
        float min = Float.MAX_VALUE;

        float yAxisMax = 0;
        float yAxisMin = 0;

        Threshold threshold;

        final Context context = this;
        ValueFormatter xAxisValueFormatter = null;
        ValueFormatter yAxisValueFormatter = null;

        if (chartData != null) {
            final List<TimeValueAcc> timeValueList = chartData.getAccData();
            if (timeValueList != null) {
                int size = timeValueList.size();
                max = Float.MAX_VALUE;
                min = Float.MAX_VALUE;
                for (int index = 0; index < size; ++index) {
                    TimeValueAcc timeValue = timeValueList.get(index);
                    if (timeValue == null) continue;
                    float fvalueX = timeValue.getValX();
                    float fvalueY = timeValue.getValY();
                    float fvalueZ = timeValue.getValZ();
                    float fvalue = timeValue.getVal();
                    // A sample counts when any of its four values is present.
                    if (fvalueX != Float.MAX_VALUE || fvalueY != Float.MAX_VALUE || fvalueZ != Float.MAX_VALUE || fvalue != Float.MAX_VALUE) {

                        if (max == Float.MAX_VALUE) {
                            max = fvalue;
                            min = max;
                        }

                        if (fvalueX != Float.MAX_VALUE) {
                            // min range
                            if (fvalueX < min) {
                                min = fvalueX;
                                // max range
                            } else if (fvalueX > max) {
                                max = fvalueX;
                            }
                        }

                        if (fvalueY != Float.MAX_VALUE) {
                            // min range
                            if (fvalueY < min) {
                                min = fvalueY;
                                // max range
                            } else if (fvalueY > max) {
                                max = fvalueY;
                            }
                        }

                        if (fvalueZ != Float.MAX_VALUE) {
                            // min range
                            if (fvalueZ < min) {
                                min = fvalueZ;
                                // max range
                            } else if (fvalueZ > max) {
                                max = fvalueZ;
                            }
                        }

                        if (fvalue != Float.MAX_VALUE) {
                            // min range
                            if (fvalue < min) {
                                min = fvalue;
                                // max range
                            } else if (fvalue > max) {
                                max = fvalue;
                            }
                        }
                    }
                }

                // 设置坐标信息
                if (size > 0) {
                    xAxisValueFormatter = new ValueFormatter() {
                        @Override
                        public String getAxisLabel(float value, AxisBase axis) {
                            if (value < 0 || value >= size) return "";
                            TimeValueAcc timeValue = timeValueList.get((int)value);
                            if (timeValue == null) {
                                return "";
                            } else {
                                return Utils.getDateTimeStringShort(timeValue.getTime());
                            }
                        }
                    };

                    yAxisValueFormatter = new ValueFormatter() {
                        @Override
                        public String getAxisLabel(float value, AxisBase axis) {
                            return Sensor.getValueString(context, "acceleration", value);
                        }
                    };
                }
            }
            // threadhold
            float thresholdMax;
            float thresholdMin;
            threshold = chartData.getThreshold();
            if (threshold != null) {
                thresholdMax = threshold.getMax();
                thresholdMin = threshold.getMin();
            } else {
                thresholdMax = Float.MAX_VALUE;
                thresholdMin = Float.MAX_VALUE;
            }

            // calc axis y range
            yAxisMin = getMinAvailableFloat(thresholdMin, min);
            // Padding follows the same rules as setupLineChart; the chart is then set up with the
            // angle type and with the legend always on, since four series are drawn.
            if (yAxisMin != Float.MAX_VALUE) {
                if (yAxisMin > 0) {
                    yAxisMin = 0;
                } else {
                    yAxisMin *= 1.1f;
                }
            }
            yAxisMax = getMaxAvailableFloat(thresholdMax, max);
            if (yAxisMax != Float.MAX_VALUE) {
                if (yAxisMax > 0) {
                    yAxisMax *= 1.1f;
                } else {
                    yAxisMax *= 0.9f;
                }
            }
        }


        // init lineChart
        initChart(lineChart, "angle", yAxisMax, yAxisMin, xAxisValueFormatter, yAxisValueFormatter, true);
    }

    /**
     * Turns the sample list into line data sets, one per run of consecutive present values, so a
     * missing value leaves a gap instead of a connecting line. For values 1, 2, MAX, 4 the first
     * run gives entries at x 0 and 1, and the second gives x 3.
     */
    private void drawDataLine(LineChart lineChart, String dataType, ChartData chartData) {
        String legendName = Sensor.getDataTypeName(this, dataType);
        LineDataSet originSet;
        List<ILineDataSet> entries = new ArrayList<>();

        boolean convertTemp = false;
        if ((dataType.equals("temp") || dataType.equals("subTemp")) && Sensor.getTempUnit() == 1) {
            convertTemp = true;
        }

        // Open-box data is drawn as one data set per point rather than as connected runs.
        boolean showUnknow = false;
        if (dataType.equals("openBox")) {
            showUnknow = true;
        }

        boolean useBezier = false;
        if (dataType.equals("openBox")) {
            useBezier = true;
        }

        if (lineChart == null) return;

        LineData lineData = new LineData();

        if (chartData != null) {
            int color;
            int start = 0;
            int end = 0;
            float fvalue;
            List<Entry> values = null;
            List<TimeValue> timeValueList = chartData.getData();
            if (!CollectionUtils.isEmpty(timeValueList)) {
                int size = timeValueList.size();

                // start skips null and missing samples to find the beginning of the next run.
                while(start < size) {
                    TimeValue timeValue = timeValueList.get(start);
                    if (timeValue == null) {
                        start++;
                        continue;
                    }
                    if (timeValue.getVal() == Float.MAX_VALUE) {
                        start++;
                        continue;
                    }

                    values = new ArrayList<Entry>();
                    end = start;
                    // A null sample inside a run is skipped without ending it, so the run
                    // continues at the next index.
                    while (end < size) {
                        timeValue = timeValueList.get(end);
                        if (timeValue != null) {
                            fvalue = timeValue.getVal();
                            if (fvalue == Float.MAX_VALUE) {
                                // a missing value ends the current segment
                                end++;
                                break;
                            }

                            if (convertTemp) {
                                // 转华氏度 c2f
                                fvalue = Sensor.c2f(fvalue);
                            }

                            // The x value is the list index, matching the axis formatter built in
                            // setupLineChart.
                            values.add(new Entry(end, fvalue));

                            // open-box data: every point is its own data set
                            if (showUnknow) {
                                // For open-box data the single point becomes its own data set at
                                // once and the list is restarted for the next point.
                                if (values.size() > 0) {
                                    originSet = new LineDataSet(values, legendName);
                                    color = Color.parseColor("#1990FF");
                                    initLineDataSet(originSet, color, useBezier ? LineDataSet.Mode.CUBIC_BEZIER: LineDataSet.Mode.LINEAR);
                                    entries.add(originSet);
                                    values = new ArrayList<>();
                                }
                            }
                        }
                        end++;
                    }
                    // end already points past the sample that closed the run, so scanning resumes
                    // there.
                    start = end;

                    // For other types the whole run becomes one data set in the shared color.
                    if (!showUnknow) {
                        if (values.size() > 0) {
                            originSet = new LineDataSet(values, legendName);
                            color = Color.parseColor("#1990FF");
                            initLineDataSet(originSet, color, useBezier ? LineDataSet.Mode.CUBIC_BEZIER: LineDataSet.Mode.LINEAR);
                            entries.add(originSet);
                        }
                    }
                }
            }
        }

        if (entries.size() > 0) {
            lineData = new LineData(entries);
        }

        // An empty result sets null data, so the chart shows no lines instead of earlier ones.
        if (lineData.getDataSetCount() > 0) {
            lineChart.setData(lineData);
        } else {
            lineChart.setData(null);
        }
    }

    /**
     * Builds the angle lines. With no threshold or a one-axis threshold, one series of main values
     * is split into runs at missing values; otherwise three series are built (X, Y, and the main
     * value labelled Z), each with its own color and legend name.
     */
    private void drawAngleDataLine(LineChart lineChart, ChartDataAngle chartData) {
        String legendName = Sensor.getDataTypeName(this, "angle");
        LineDataSet originSet;
        List<ILineDataSet> entries = new ArrayList<>();

        if (lineChart == null) return;

        LineData lineData = new LineData();

        if (chartData != null) {

            ThresholdAngle threshold = chartData.getThreshold();
            // This test is the exact opposite of showLegend in setupAngleLineChart, so the legend
            // appears exactly when several series are drawn.
            boolean showOneLine = threshold == null || threshold.isOneAxis();

            int color;
            int start = 0;
            int end = 0;
            float fvalue;
            List<Entry> values = null;
            List<TimeValueAngle> timeValueList = chartData.getAngleData();
            if (!CollectionUtils.isEmpty(timeValueList)) {
                int size = timeValueList.size();

                if (showOneLine) {
                    while(start < size) {
                        TimeValueAngle timeValue = timeValueList.get(start);
                        if (timeValue == null) {
                            start++;
                            continue;
                        }
                        if (timeValue.getVal() == Float.MAX_VALUE) {
                            start++;
                            continue;
                        }

                        values = new ArrayList<Entry>();
                        end = start;
                        while (end < size) {
                            timeValue = timeValueList.get(end);
                            if (timeValue != null) {
                                fvalue = timeValue.getVal();
                                if (fvalue == Float.MAX_VALUE) {
                                    // a missing value ends the current segment
                                    end++;
                                    break;
                                }

                                values.add(new Entry(end, fvalue));
                            }
                            end++;
                        }
                        start = end;

                        if (values.size() > 0) {
                            originSet = new LineDataSet(values, legendName);
                            color = Color.parseColor("#1990FF");
                            initLineDataSet(originSet, color, LineDataSet.Mode.LINEAR);
                            entries.add(originSet);
                        }
                    }
                } else {

                    // draw x, y and z
                    color = Color.parseColor("#1990FF");
                    // Each axis scans the whole list again from index 0; color and legend name are
                    // set when a run begins, so every data set of one axis gets the same style.
                    for (int axis = 0; axis < 3; ++axis) {
                        start = 0;
                        while (start < size) {
                            TimeValueAngle timeValue = timeValueList.get(start);
                            if (timeValue == null) {
                                start++;
                                continue;
                            }

                            if (axis == 0) {
                                fvalue = timeValue.getValX();
                                color = Color.parseColor("#1990FF");
                                legendName = "X";
                            } else if (axis == 1){
                                fvalue = timeValue.getValY();
                                color = Color.parseColor("#30C25B");
                                legendName = "Y";
                            } else {
                                fvalue = timeValue.getVal();
                                color = Color.parseColor("#FACC14");
                                legendName = "Z";
                            }

                            // A sample missing this axis is skipped before a run starts; inside a
                            // run it ends the run.
                            if (fvalue == Float.MAX_VALUE) {
                                start++;
                                continue;
                            }

                            values = new ArrayList<Entry>();
                            end = start;
                            while (end < size) {
                                timeValue = timeValueList.get(end);
                                if (timeValue != null) {
                                    if (axis == 0) {
                                        fvalue = timeValue.getValX();
                                    } else if (axis == 1){
                                        fvalue = timeValue.getValY();
                                    } else {
                                        fvalue = timeValue.getVal();
                                    }

                                    if (fvalue == Float.MAX_VALUE) {
                                        // a missing value ends the current segment
                                        end++;
                                        break;
                                    }

                                    values.add(new Entry(end, fvalue));
                                }
                                end++;
                            }
                            start = end;

                            if (values.size() > 0) {
                                originSet = new LineDataSet(values, legendName);
                                initLineDataSet(originSet, color, LineDataSet.Mode.LINEAR);
                                entries.add(originSet);
                            }
                        }
                    }
                }
            }

            if (entries.size() > 0) {
                lineData = new LineData(entries);
            }
        }

        if (lineData.getDataSetCount() > 0) {
            lineChart.setData(lineData);
        } else {
            lineChart.setData(null);
        }
    }

    /**
     * Same run splitting as drawAngleDataLine, for four series: the total under the type's name,
     * then X, Y and Z, each in its own color.
     */
    private void drawAccDataLine(LineChart lineChart, ChartDataAcc chartData) {
        String dataTypeName = Sensor.getDataTypeName(this, "acceleration");
        String legendName;
        LineDataSet originSet;
        List<ILineDataSet> entries = new ArrayList<>();

        if (lineChart == null) return;

        LineData lineData = new LineData();

        if (chartData != null) {

            int color;
            int start = 0;
            int end = 0;
            float fvalue;
            List<Entry> values = null;
            List<TimeValueAcc> timeValueList = chartData.getAccData();
            if (!CollectionUtils.isEmpty(timeValueList)) {
                int size = timeValueList.size();

                // draw total, x, y and z
                color = Color.parseColor("#1990FF");
                // Four passes over the list, one per series, each restarting at index 0 so the
                // runs of one series never mix with another.
                for (int axis = 0; axis < 4; ++axis) {
                    start = 0;
                    while (start < size) {
                        TimeValueAcc timeValue = timeValueList.get(start);
                        if (timeValue == null) {
                            start++;
                            continue;
                        }

                        if (axis == 0) {
                            fvalue = timeValue.getVal();
                            color = Color.parseColor("#1990FF");
                            legendName = dataTypeName;
                        } else if (axis == 1){
                            fvalue = timeValue.getValX();
                            color = Color.parseColor("#30C25B");
                            legendName = "X";
                        } else if (axis == 2){
                            fvalue = timeValue.getValY();
                            color = Color.parseColor("#FACC14");
                            legendName = "Y";
                        } else {
                            fvalue = timeValue.getValZ();
                            color = Color.parseColor("#1A235F");
                            legendName = "Z";
                        }

                        if (fvalue == Float.MAX_VALUE) {
                            start++;
                            continue;
                        }

                        values = new ArrayList<Entry>();
                        end = start;
                        while (end < size) {
                            timeValue = timeValueList.get(end);
                            if (timeValue != null) {
                                if (axis == 0) {
                                    fvalue = timeValue.getVal();
                                } else if (axis == 1){
                                    fvalue = timeValue.getValX();
                                } else if (axis == 2){
                                    fvalue = timeValue.getValY();
                                } else {
                                    fvalue = timeValue.getValZ();
                                }

                                if (fvalue == Float.MAX_VALUE) {
                                    // a missing value ends the current segment
                                    end++;
                                    break;
                                }

                                values.add(new Entry(end, fvalue));
                            }
                            end++;
                        }
                        start = end;

                        if (values.size() > 0) {
                            originSet = new LineDataSet(values, legendName);
                            initLineDataSet(originSet, color, LineDataSet.Mode.LINEAR);
                            entries.add(originSet);
                        }
                    }
                }
            }

            if (entries.size() > 0) {
                lineData = new LineData(entries);
            }
        }

        if (lineData.getDataSetCount() > 0) {
            lineChart.setData(lineData);
        } else {
            lineChart.setData(null);
        }
    }

    /**
     * Replaces the left axis limit lines with red lines at the threshold max and, unless the type
     * only uses the maximum, the threshold min, converted for temperature types when needed.
     * chartData must be non-null; redrawChart returns before this on null data.
     */
    private void drawLimitLines(LineChart lineChart, String dataType, ChartData chartData) {
        float max;
        float min;
        Threshold threshold;

        boolean convertTemp = false;
        if ((dataType.equals("temp") || dataType.equals("subTemp")) && Sensor.getTempUnit() == 1) {
            convertTemp = true;
        }

        if (lineChart == null) return;

        YAxis leftAxis = lineChart.getAxisLeft();
        // Clearing first stops lines from an earlier draw of the same chart from piling up.
        leftAxis.removeAllLimitLines();

        // threadhold
        threshold = chartData.getThreshold();
        if (threshold != null) {
            max = threshold.getMax();
            if (convertTemp) {
                max= Sensor.c2f(max);
            }

            min = threshold.getMin();
            if (convertTemp) {
                min = Sensor.c2f(min);
            }
        } else {
            max = Float.MAX_VALUE;
            min = Float.MAX_VALUE;
        }

        if (max != Float.MAX_VALUE) {
            addLimitLineToChart(lineChart, max);
        }

        if (!Sensor.onlyUseThreadholdMax(dataType)) {
            if (min != Float.MAX_VALUE) {
                addLimitLineToChart(lineChart, min);
            }
        }
    }

    /**
     * Draws angle thresholds: a one-axis threshold gives one red pair from min and max, otherwise
     * three pairs, the first two in the same colors as the X and Y data lines and the last in red.
     */
    private void drawAngleLimitLines(LineChart lineChart, ChartDataAngle chartData) {
        float max = Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        float maxX, minX, maxY, minY;
        ThresholdAngle threshold;

        if (lineChart == null) return;

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();

        // threadhold
        threshold = chartData.getThreshold();
        if (threshold != null) {

            if (threshold.isOneAxis()) {
                min = threshold.getMin();
                max = threshold.getMax();
                addLimitLine(lineChart, min, max, Color.RED);
            } else {
                minX = threshold.getMinX();
                maxX = threshold.getMaxX();
                minY = threshold.getMinY();
                maxY = threshold.getMaxY();
                min = threshold.getMin();
                max = threshold.getMax();

                // x
                addLimitLine(lineChart, minX, maxX, Color.parseColor("#1990FF"));

                // y
                addLimitLine(lineChart, minY, maxY, Color.parseColor("#30C25B"));

                // z
                addLimitLine(lineChart, min, max, Color.RED);

            }
        }
    }

    /**
     * Adds a line for each bound that is set. A pair where both bounds are exactly 0 counts as no
     * threshold and draws nothing, while a pair with one bound 0 and the other missing still draws
     * the 0 line.
     */
    private void addLimitLine(LineChart lineChart, float min, float max, int color) {
        if (min != Float.MAX_VALUE && max != Float.MAX_VALUE && min == 0 && max == 0) {
            // there is no threadhold
        } else {
            if (min != Float.MAX_VALUE) {
                addLimitLineToChart(lineChart, min, color);
            }
            if (max != Float.MAX_VALUE) {
                addLimitLineToChart(lineChart, max, color);
            }
        }
    }

    /**
     * Applies the shared look and axes for every chart type before its data is set. The y range
     * comes from the setup methods, and showLegnend decides whether the legend appears.
     */
    private void initChart(LineChart lineChart, String dataType, float yAxisMax, float yAxisMin, ValueFormatter xAxisValueFormatter, ValueFormatter yAxisValueFormatter, boolean showLegnend) {
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        // Dragging is allowed while y scaling is turned off below, so zooming works only along the
        // x axis.
        lineChart.setDragEnabled(true);
        lineChart.setTouchEnabled(true);

        XAxis xAxis = lineChart.getXAxis();
        YAxis leftAxis = lineChart.getAxisLeft();
        YAxis rightAxis = lineChart.getAxisRight();

        // -- XAxis start ---

        // Set x Axis position bottom
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // The x axis starts at index 0 because entries use list indexes; four labels are forced
        // across the range.
        xAxis.setAxisMinimum(0);
        xAxis.setDrawGridLines(false);

        // Set x Axis value format
        xAxis.setValueFormatter(xAxisValueFormatter);

        // set x label line count
        xAxis.setLabelCount(4, true);

        //设置第一个label是否超出边界还原，防止物体越界进行平移
        xAxis.setAvoidFirstLastClipping(true);

        // -- XAxix end ---

        // -- YAxis left start ---

        if (yAxisMax != yAxisMin) {
            // reset axis range
            leftAxis.setAxisMaximum(yAxisMax);
            leftAxis.setAxisMinimum(yAxisMin);
        } else {
            // When max equals min, only the minimum is fixed, since an equal maximum would leave
            // no range.
            leftAxis.setAxisMinimum(yAxisMin);
        }

        // 根据不同类型设置不同的小数位
        switch (dataType) {
            // 不允许出现小数
            case "humi":
            case "subHumi":
            case "shock":
                // Humidity and shock labels step by whole units, so their axis never shows
                // fractional values.
                leftAxis.setGranularity(1f);
        }

        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        // Set y Axis value format
        leftAxis.setValueFormatter(yAxisValueFormatter);

        // Only the left axis carries labels and threshold lines.
        rightAxis.setEnabled(false);

        // -- YAxis left end ---

        // -- legend start ---
        Legend legend = lineChart.getLegend();
        // The legend is only useful when several series share a chart.
        legend.setEnabled(showLegnend);
        legend.setTextSize(12);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        // -- legend end ---

        // disable vertical scaling
        lineChart.setScaleYEnabled(false);

        // disable chart description
        Description desc = new Description();
        // Setting a disabled Description hides the chart's default description text.
        desc.setEnabled(false);
        lineChart.setDescription(desc);
    }

    /**
     * Red is the default color for threshold lines.
     */
    private void addLimitLineToChart(LineChart lineChart, float thresold) {
        addLimitLineToChart(lineChart, thresold, Color.RED);
    }

    private void addLimitLineToChart(LineChart lineChart, float thresold, int color) {
        YAxis leftAxis = lineChart.getAxisLeft();

        // Each threshold is a dashed horizontal line of width 2 on the left axis.
        LimitLine limitLine = new LimitLine(thresold);
        limitLine.enableDashedLine(10f, 10f, 0f);
        limitLine.setLineWidth(2f);
        limitLine.setLineColor(color);
        leftAxis.addLimitLine(limitLine);
    }

    /**
     * Shared style for every data set: the series color for line and dots, no value labels and no
     * fill. A null mode falls back to CUBIC_BEZIER.
     */
    private void initLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        lineDataSet.setColor(color);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setCircleColor(color);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        if (mode == null) {
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
    }

    /**
     * Stores a new response and redraws from it. Switch and chart views are built only if none
     * exist yet, and clearing the drawn flags makes every checked chart redraw with the new data.
     */
    @Override
    public void updateViews(QueryChartResponse data) {
        mData = data;
        updateSwitch(mData);
        clearAllChartDrawnFlag();
        updateChart(mData);
    }

    private boolean isPortraitOrientation() {
        // Uses the configuration read in onCreate.
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Builds one SwitchTextView per data type in the response. It returns early when the container
     * already has children, so switches are created once and later responses reuse them.
     */
    private void updateSwitch(QueryChartResponse data) {
        Map<String, ChartData> chartDataMap = data.getChartData();
        if (chartDataMap == null) return;

        int childCount;
        if (isPortraitOrientation()) {
            childCount = gridLayoutSwitch.getChildCount();
        } else {
            childCount = linerLayoutSwitch.getChildCount();
        }

        // already set
        if (childCount != 0) return;

        // two switches per row
        int size = chartDataMap.size();
        // Rows for two switches per row, rounded up: 5 types give 5 / 2 + 1 = 3 rows, while 0 to 2
        // types give 1 row.
        int rowCount = size > 2 ? size / 2 + (size % 2 > 0 ? 1 : 0) : 1;
        if (isPortraitOrientation()) {
            gridLayoutSwitch.removeAllViews();
            gridLayoutSwitch.setRowCount(rowCount);
            gridLayoutSwitch.setColumnCount(2);
        } else {
            linerLayoutSwitch.removeAllViews();
        }

        SwitchTextView switchTextView;
        int index = 0;
        for (Map.Entry<String, ChartData> entry : chartDataMap.entrySet()) {
            switchTextView = new SwitchTextView(this);
            String dataType = entry.getKey();
            switchTextView.setDataType(dataType);
            switchTextView.setTitle(Sensor.getDataTypeName(this, dataType));
            switchTextView.setBtnSwitchListener(this);
            switchTextView.registClickCallback(this);
            // The checked state comes from openSwitchers, so a restored set re-checks the same
            // types.
            if (openSwitchers != null) {
                switchTextView.setChecked(openSwitchers.contains(dataType));
            } else if (dataType.equals("temp")) {
                switchTextView.setChecked(true);
            }

            // index / 2 and index % 2 place the switches row by row, so index 3 goes to row 1,
            // column 1. Width 0 with weight 1 shares each row evenly between the two columns.
            GridLayout.Spec rowSpec = GridLayout.spec(index / 2, 1f);
            GridLayout.Spec columnSpec = GridLayout.spec(index % 2, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);

            layoutParams.width =  0;
            layoutParams.height = 0;

            int margin = getResources().getDimensionPixelSize(isPortraitOrientation() ? R.dimen.dva_layout_margin_port: R.dimen.dva_layout_margin_land);
            // Only the first row gets a top margin, and every row gets a bottom margin, so rows
            // are separated by one margin each.
            if ((index / 2) == 0) {
                layoutParams.topMargin = margin;
            }

            layoutParams.bottomMargin = margin;

            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.chart_grid_row_height);
            if (isPortraitOrientation()) {
                gridLayoutSwitch.addView(switchTextView, layoutParams);
            } else {
                // In landscape the grid parameters are not used; the switch is added with the
                // container's default layout.
                linerLayoutSwitch.addView(switchTextView);
            }

            index++;
        }
    }

    /**
     * Clears the drawn flag of the chart matching each switch, so the next updateChart redraws
     * every checked chart. Charts without a switch keep their flag.
     */
    private void clearAllChartDrawnFlag() {
        int childCount;
        if (isPortraitOrientation()) {
            childCount = gridLayoutSwitch.getChildCount();
        } else {
            childCount = linerLayoutSwitch.getChildCount();
        }

        for ( int index = 0; index < childCount; ++index) {
            View child = null;
            if (isPortraitOrientation()) {
                child = gridLayoutSwitch.getChildAt(index);
            } else {
                child = linerLayoutSwitch.getChildAt(index);
            }

            if (child instanceof SwitchTextView) {
                SwitchTextView switchTextView = (SwitchTextView) child;
                String type = switchTextView.getDataType();
                TitleLineChart titleLineChart = getTitleLineChart(type);
                if (titleLineChart != null) {
                    titleLineChart.setDrawn(false);
                }
            }
        }
    }

    /**
     * Shows the charts whose switch is checked and hides the rest. A checked chart is drawn only
     * if its drawn flag is clear, so toggling a switch does not redraw a chart that is already
     * drawn.
     */
    private void updateChart(QueryChartResponse data) {
        int childCount;

        // Chart views are added once per layout; addChart adds none if the response has no chart
        // map.
        if (linearLayoutChart.getChildCount() == 0) addChart(data);

        if (isPortraitOrientation()) {
            childCount = gridLayoutSwitch.getChildCount();
        } else {
            childCount = linerLayoutSwitch.getChildCount();
        }

        for ( int index = 0; index < childCount; ++index) {
            View child = null;
            if (isPortraitOrientation()) {
                child = gridLayoutSwitch.getChildAt(index);
            } else {
                child = linerLayoutSwitch.getChildAt(index);
            }

            if (child instanceof SwitchTextView) {
                SwitchTextView switchTextView = (SwitchTextView) child;
                String type = switchTextView.getDataType();
                TitleLineChart titleLineChart = getTitleLineChart(type);
                if (titleLineChart == null) continue;

                // A type with no entry in the map gives null data, which clears that chart.
                Map<String, ChartData> chartDataMap = data.getChartData();
                ChartData chartData = null;
                if (chartDataMap != null) {
                    chartData = chartDataMap.get(type);
                }

                if (switchTextView.isChecked()) {
                    if (!titleLineChart.isDrawn()) {
                        redrawChart(titleLineChart, chartData);
                        titleLineChart.setDrawn(true);
                    }
                    titleLineChart.setVisibility(View.VISIBLE);
                } else {
                    titleLineChart.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Linear search of the chart container; it returns null when no chart has this type and the
     * last match when several do.
     */
    private TitleLineChart getTitleLineChart(String type) {
        TitleLineChart titleLineChart = null;
        int childCount = linearLayoutChart.getChildCount();
        for ( int index = 0; index < childCount; ++index) {
            View child = linearLayoutChart.getChildAt(index);
            if (child instanceof TitleLineChart) {
                TitleLineChart item = (TitleLineChart) child;
                if (type.equals(item.getDataType())) {
                    titleLineChart = item;
                }
            }
        }

        return titleLineChart;
    }

    /**
     * Adds one hidden TitleLineChart per data type; updateChart sets visibility later.
     */
    private void addChart(QueryChartResponse data) {
        TitleLineChart titleLineChart;
        Map<String, ChartData> chartDataMap = data.getChartData();
        if (chartDataMap == null) return;

        linearLayoutChart.removeAllViews();
        for (Map.Entry<String, ChartData> entry : chartDataMap.entrySet()) {
            titleLineChart = new TitleLineChart(this);
            String dataType = entry.getKey();
            titleLineChart.setDataType(dataType);
            titleLineChart.setTitle(Sensor.getDataTypeName(this, dataType));
            titleLineChart.setVisibility(View.GONE);
            linearLayoutChart.addView(titleLineChart);
        }
    }

    /**
     * Redraws the visible charts after a switch change; updateSwitch registers this activity as
     * each switch's listener.
     */
    @Override
    public void onClick(View v) {
        updateChart(mData);
    }

    /**
     * Keeps openSwitchers in step with the switches so onSaveInstanceState stores the current
     * choice. Removing an absent type does nothing, and adding a type already present leaves the
     * set unchanged.
     */
    @Override
    public void clickCallback(String type, boolean checked) {
        if (!checked) {
            if (openSwitchers != null && openSwitchers.contains(type)) {
                openSwitchers.remove(type);
            }
        } else {
            openSwitchers.add(type);
        }
    }

    // extreme > 0 maximum
    // extreme < 0 minimum
    private float getAngleExtreme(float x, float y, float z, float extreme) {
        // Reduces three angle bounds to the most extreme one, ignoring any at Float.MAX_VALUE. For
        // a maximum with x 30, y 20 and z unset, y seeds the value, x replaces it because 20 is
        // not above 30, and the result is 30. For a minimum with x -10, y -5 and z -20 the result
        // is -20. With all three unset the result stays Float.MAX_VALUE.
        float value = Float.MAX_VALUE;
        if (x == Float.MAX_VALUE) {
            x = Float.MAX_VALUE;
        }

        if (extreme > 0) {
            if (y != Float.MAX_VALUE) {
                value = y;

                if (x != Float.MAX_VALUE && !(y > x)) {
                    value = x;
                }
            } else {
                value = x;
            }

            if (z != Float.MAX_VALUE) {
                if ((value == Float.MAX_VALUE) || (z > value)) {
                    value = z;
                }
            }
        } else {
            if (y != Float.MAX_VALUE) {
                value = y;

                if (x != Float.MAX_VALUE && !(y < x)) {
                    value = x;
                }
            } else {
                value = x;
            }

            if (z != Float.MAX_VALUE) {
                if ((value == Float.MAX_VALUE) || (z < value)) {
                    value = z;
                }
            }
        }

        return value;
    }

    /**
     * Larger of two values where Float.MAX_VALUE means unset: (MAX, 12) gives 12, (30, 12) gives
     * 30, and two unset values give Float.MAX_VALUE.
     */
    private float getMaxAvailableFloat(float value1, float value2) {
        float result;
        if (value1 == Float.MAX_VALUE) {
            result = value2;
        } else if (value2 == Float.MAX_VALUE) {
            result = value1;
        } else {
            if (value1 > value2) {
                result = value1;
            } else  {
                result = value2;
            }
        }

        return result;
    }

    /**
     * Smaller of two values with the same unset rule: (-5, 3) gives -5, and (MAX, 3) gives 3.
     */
    private float getMinAvailableFloat(float value1, float value2) {
        float result;
        if (value1 == Float.MAX_VALUE) {
            result = value2;
        } else if (value2 == Float.MAX_VALUE) {
            result = value1;
        } else {
            if (value1 < value2) {
                result = value1;
            } else  {
                result = value2;
            }
        }

        return result;
    }
}
