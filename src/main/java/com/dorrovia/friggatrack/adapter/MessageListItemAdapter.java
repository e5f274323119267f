/*
 * Turns alarm history records into list rows showing an alarm name, the measured value, the
 * threshold text and the time. setData branches on the record's data type string. Temperature, CO2
 * and humidity rows check the alarm status first and then the min/max range. Light and shock rows
 * compare only against max, and open-box rows check for zero. Angle records of the dedicated
 * subclass get per-axis colouring and a tooltip. The caller sets the data through
 * notifyDataSetChanged(List), and getView binds one record per row through a holder cached in the
 * view tag.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.AlarmHistoryBean;
import com.dorrovia.friggatrack.bean.AlarmHistoryBeanAngle;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Utils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;

import java.util.List;

public class MessageListItemAdapter extends BaseAdapter {
    private List<AlarmHistoryBean> mDataList;
    private final Context context;

    /**
     * These hex colours are inserted into the angle HTML template, red for an axis past its limit
     * and black otherwise.
     */
    private final String RED = "#FF0000";
    private final String NORMAL = "#000000";

    public MessageListItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference, not a copy, and redraws; getCount and getView read it
     * directly.
     */
    public void notifyDataSetChanged(List<AlarmHistoryBean> dataList) {
        mDataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list set there are no rows, so getView is never asked for a position.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.message_list_item, null, true);
            holder = new ViewHolder(context, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setData(mDataList.get(i));

        return view;
    }

    /**
     * 自定义的ViewHolder, 减少findViewById调用次数.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final Context context;
        final TextView edtAlarmName;
        final TextView edtMsgData;
        final TextView edtThreshold;
        final TextView edtDateTime;
        final ImageView imgThrQuestion;

        ViewHolder(Context context, View view) {
            super(view);
            this.context = context;

            edtAlarmName = view.findViewById(R.id.edtAlarmName);
            edtMsgData = view.findViewById(R.id.edtMsgData);
            edtThreshold = view.findViewById(R.id.edtThreshold);
            edtDateTime = view.findViewById(R.id.edtDateTime);
            imgThrQuestion = view.findViewById(R.id.imgThrQuestion);
        }

        /**
         * Each branch fills alarmName, msgData and threshold, and the widgets are written once at
         * the end. isHandled marks the angle path, which has already set edtMsgData with styled
         * HTML that the plain text must not overwrite.
         */
        void setData(AlarmHistoryBean item) {

            String alarmName = "";
            String msgData = "";
            String threshold = "";
            boolean isHandled = false;

            int alarmStatus = item.getAlarmStatus();
            float max = item.getMax();
            float min = item.getMin();
            float value = item.getValue();

            // The icon is hidden at the start of every bind, so a recycled row that once showed
            // the angle help icon does not keep it for another type.
            imgThrQuestion.setVisibility(View.GONE);
            final String dataType = item.getDataType();
            // A data type that matches no case leaves all three strings empty, so the row shows a
            // blank name, value and threshold but still shows its time.
            switch (dataType) {
                case "temp":
                case "co2":
                case "subTemp": {
                    // -1 is only a starting value; each of the three labels that reach this block
                    // assigns a real resource id below.
                    int stringId = -1;
                    if ("temp".equals(dataType)) {
                        stringId = R.string.alarm_history_type_temp;
                    } else if ("subTemp".equals(dataType)) {
                        stringId = R.string.alarm_history_type_sub_temp;
                    } else if ("co2".equals(dataType)) {
                        stringId = R.string.alarm_history_type_co2;
                    }

                    // Value text followed by unit text; the status checks below may replace it
                    // with "--" or add an arrow.
                    msgData = Sensor.getValueString(context, dataType, value) + Sensor.getUnitString(dataType);

                    // status 2: abnormal reading (value hidden), 3: back to normal
                    if (alarmStatus == 2) {
                        alarmName = context.getString(R.string.alarm_history_abnormal);
                        msgData = "--";
                    } else if (alarmStatus == 3) {
                        alarmName = context.getString(R.string.alarm_history_normal);
                    } else if (value > max) {
                        alarmName = getAlarmName(stringId, R.string.alarm_history_alert);
                        msgData += "↑";
                    } else if (value < min) {
                        alarmName = getAlarmName(stringId, R.string.alarm_history_alert);
                        msgData += "↓";
                    } else {
                        alarmName = getAlarmName(stringId, R.string.alarm_history_restored);
                    }

                    // The threshold is shown as "min ~ max unit", using the same formatting as the
                    // value.
                    threshold = Sensor.getValueString(context, dataType, min) + " ~ " + Sensor.getValueString(context, dataType, max) + " " + Sensor.getUnitString(dataType);
                    break;
                }
                case "humi":
                case "subHumi": {
                    // Only "humi" and "subHumi" reach this block, so any type other than "humi"
                    // here is the sub-sensor label.
                    int stringId = "humi".equals(dataType) ? R.string.alarm_history_type_humi : R.string.alarm_history_type_sub_humi;

                    // Uses the same status-first then range logic as the temperature and CO2
                    // block.
                    msgData = Sensor.getValueString(context, dataType, value) + Sensor.getUnitString(dataType);

                    // status 2: abnormal reading (value hidden), 3: back to normal
                    if (alarmStatus == 2) {
                        alarmName = context.getString(R.string.alarm_history_abnormal);
                        msgData = "--";
                    } else if (alarmStatus == 3) {
                        alarmName = context.getString(R.string.alarm_history_normal);
                    } else if (value > max) {
                        alarmName = getAlarmName(stringId, R.string.alarm_history_alert);
                        msgData += "↑";
                    } else if (value < min) {
                        alarmName = getAlarmName(stringId, R.string.alarm_history_alert);
                        msgData += "↓";
                    } else {
                        alarmName = getAlarmName(stringId, R.string.alarm_history_restored);
                    }

                    threshold = Sensor.getValueString(context, dataType, min) + " ~ " + Sensor.getValueString(context, dataType, max) + " " + Sensor.getUnitString(dataType);
                    break;
                }
                case "angle": {
                    msgData = Sensor.getValueString(context, dataType, value);

                    // This is an exact class comparison, so only records whose runtime class is
                    // AlarmHistoryBeanAngle get the per-axis display; any other class takes the
                    // single-value path in the else branch.
                    if (item.getClass() == AlarmHistoryBeanAngle.class) {
                        AlarmHistoryBeanAngle angle = (AlarmHistoryBeanAngle) item;

                        float thrX = angle.getThrX();
                        float thrY = angle.getThrY();
                        float thr = angle.getThr();
                        float refX = angle.getRefX();
                        float refY = angle.getRefY();
                        float ref = angle.getRef();
                        float minX = angle.getMinX();
                        float maxX = angle.getMaxX();
                        float minY = angle.getMinY();
                        float maxY = angle.getMaxY();
                        float minRef = angle.getMin();
                        float maxRef = angle.getMax();
                        float valueX = angle.getValueX();
                        float valueY = angle.getValueY();
                        float valueRef = angle.getValue();
                        // An axis alarms only when its threshold is nonzero and its value is at or
                        // beyond a bound, which is inclusive unlike the strict comparisons
                        // elsewhere. Example: thrX 5, minX -5, maxX 5 and valueX 5 gives alarmX
                        // true; with thrX 0 it is false whatever the value.
                        boolean alarmX = thrX != 0 && (valueX <= minX || valueX >= maxX);
                        boolean alarmY = thrY != 0 && (valueY <= minY || valueY >= maxY);
                        boolean alarmRef = thr != 0 && (valueRef <= minRef || valueRef >= maxRef);
                        // The row is named an alert if any one of the X, Y or reference checks
                        // fired.
                        boolean isAlarming = alarmX || alarmY || alarmRef;
                        if (isAlarming) {
                            alarmName = getAlarmName(R.string.angle, R.string.alarm_history_alert);
                        } else {
                            alarmName = getAlarmName(R.string.angle, R.string.alarm_history_restored);
                        }

                        // Fills the HTML template with a colour and a value for X, Y and the
                        // reference angle, so each alarming component is drawn in red.
                        edtMsgData.setText(Html.fromHtml(context.getString(R.string.angle_alarmhistory_data,
                                alarmX ? RED : NORMAL,
                                Sensor.getValueString(context, dataType, valueX),
                                alarmY ? RED : NORMAL,
                                Sensor.getValueString(context, dataType, valueY),
                                alarmRef ? RED : NORMAL,
                                Sensor.getValueString(context, dataType, valueRef))));

                        // The threshold is shown as "±X/Y/ref" followed by a single unit, e.g.
                        // ±thrX/thrY/thr°-style text, built from the three threshold fields.
                        threshold = "±" + Sensor.getValueString(context, dataType, thrX)
                                + "/" + Sensor.getValueString(context, dataType, thrY)
                                + "/" + Sensor.getValueString(context, dataType, thr) + Sensor.getUnitString(dataType);
                        // The help icon is made visible only on this path; every other path leaves
                        // it hidden.
                        imgThrQuestion.setVisibility(View.VISIBLE);
                        // Builds the tooltip content, which lists the reference angles refX, refY
                        // and ref in white 12sp text with 10dp vertical padding.
                        TextView textView = new TextView(context);
                        textView.setLineSpacing(QMUIDisplayHelper.dp2px(context, 4), 1.0f);
                        int verticalPadding = QMUIDisplayHelper.dp2px(context, 10);
                        textView.setPadding(0, verticalPadding, 0, verticalPadding);

                        String refAngle = context.getString(R.string.angle_ref_not, Sensor.getValueString(context, "angle", refX), Sensor.getValueString(context, "angle", refY), Sensor.getValueString(context, "angle", ref));
                        textView.setText(refAngle);
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(12);

                        // The Paint uses the TextView's pixel text size so the measured width
                        // matches the rendered text. The 40 extra pixels leave room inside the
                        // rounded popup, and the result sets both the text width and the popup
                        // width.
                        Paint p = new Paint();
                        p.setTextSize(textView.getTextSize());
                        int textMinWidth = (int) p.measureText(textView.getText().toString()) + 40;

                        textView.setWidth(textMinWidth);
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        // A new popup is built on each bind and captured by the click listener
                        // below, so the tooltip always belongs to the record currently bound to
                        // this row.
                        QMUIPopup popup = QMUIPopups.popup(context, textMinWidth)
                                .preferredDirection(0)
                                .view(textView)
                                .radius(40)
                                .arrow(true)
                                .arrowSize(20, 10)
                                .borderColor(Color.BLACK)
                                .bgColor(Color.BLACK);

                        imgThrQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popup.show(view);
                            }
                        });

                        // This stops the final setText from replacing the coloured HTML with plain
                        // msgData.
                        isHandled = true;
                    } else {
                        // This is the single-value angle path: only the upper bound is checked, so
                        // a value above max is an alert with ↑ and anything else counts as
                        // restored.
                        imgThrQuestion.setVisibility(View.GONE);
                        if (value > max) {
                            alarmName = getAlarmName(R.string.angle, R.string.alarm_history_alert);
                            msgData += "↑";
                        } else {
                            alarmName = getAlarmName(R.string.angle, R.string.alarm_history_restored);
                        }
                        threshold = "<= " + Sensor.getValueString(context, dataType, max) + " " + Sensor.getUnitString(dataType);
                    }
                    break;
                }
                // Only the upper bound is checked, so any value not above max, including one below
                // min, is treated as restored.
                case "light":
                case "subLight": {
                    int stringId = "light".equals(dataType) ? R.string.alarm_history_type_light : R.string.alarm_history_type_sub_light;

                    msgData = Sensor.getValueString(context, dataType, value) + Sensor.getUnitString(dataType);
                    if (value > max) {
                        alarmName = getAlarmName(stringId, R.string.alarm_history_alert);
                        msgData += "↑";
                    } else {
                        alarmName = getAlarmName(stringId, R.string.alarm_history_restored);
                    }
                    threshold = "<= " + Sensor.getValueString(context, dataType, max) + " " + Sensor.getUnitString(dataType);
                    break;
                }
                // Exactly 0 means restored with ↓, and any other value is an alert with ↑. No unit
                // is added, and the threshold is shown as "--".
                case "openBox": {

                    msgData = Sensor.getValueString(context, dataType, value);
                    if (value == 0.0f) {
                        alarmName = getAlarmName(R.string.openBox, R.string.alarm_history_restored);
                        msgData += "↓";
                    } else {
                        alarmName = getAlarmName(R.string.openBox, R.string.alarm_history_alert);
                        msgData += "↑";
                    }
                    threshold = "--";
                    break;
                }
                // The alert fires only when value equals max exactly, as a float equality. A value
                // above or below max is shown as restored, while the threshold text reads "< max
                // unit".
                case "shock": {
                    msgData = Sensor.getValueString(context, dataType, value) + Sensor.getUnitString(dataType);
                    if (value == max) {
                        alarmName = getAlarmName(R.string.alarm_history_type_shock, R.string.alarm_history_alert);
                        msgData += "↑";
                    } else {
                        alarmName = getAlarmName(R.string.alarm_history_type_shock, R.string.alarm_history_restored);
                    }
                    threshold = "< " + Sensor.getValueString(context, dataType, max) + " " + Sensor.getUnitString(dataType);
                    break;
                }
            }

            // The timestamp is formatted for every record, including those whose data type matched
            // no case.
            String timeStampString = Utils.getDateTimeStringShort(item.getTimestamp());

            edtAlarmName.setText(alarmName);

            // msgData is written only when the angle HTML path did not already set the field.
            if (!isHandled) {
                edtMsgData.setText(msgData);
            }
            edtThreshold.setText(threshold);
            edtDateTime.setText(timeStampString);
        }

        /**
         * Joins the type label and the status label with one space, e.g. the angle label followed
         * by the alert label.
         */
        private String getAlarmName(int alarmTypeId, int statusId) {
            return context.getString(alarmTypeId) + " " + context.getString(statusId);
        }
    }
}
