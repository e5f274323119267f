/*
 * Row widget that shows a data type icon, a value-with-unit text, an alert count and an alarm
 * icon. All four views come from one inflated layout and are updated only through the setters
 * below.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;

public class DataValueAlert extends LinearLayout {

    private ImageView imgDataType;
    private TextView tvValueAndUnit;
    private TextView tvAlertCount;
    private ImageView imgAlarm;

    public DataValueAlert(Context context) {
        super(context);
        initViews(context);
    }

    public DataValueAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.data_value_alert, this, true);

        imgDataType  = findViewById(R.id.imgDataType);
        tvValueAndUnit = findViewById(R.id.tvValueAndUnit);
        // The count view has the id tvAlarmCount in the layout.
        tvAlertCount = findViewById(R.id.tvAlarmCount);
        imgAlarm = findViewById(R.id.imgAlarm);
    }

    /**
     * INVISIBLE rather than GONE keeps the alarm icon's space, so the row does not shift when the
     * icon is toggled.
     */
    public void setImgAlarmVisibility(boolean visible) {
        imgAlarm.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Sub-types share the main type's icon. An unlisted type leaves the current image unchanged,
     * and a null type throws NullPointerException from the String switch.
     */
    public void setImgDataTypeSrc(String dataType) {
        switch (dataType) {
            case "temp":
            case "subTemp":
                imgDataType.setImageResource(R.mipmap.data_type_temp);
                break;
            case "humi":
            case "subHumi":
                imgDataType.setImageResource(R.mipmap.data_type_humi);
                break;
            case "light":
            case "subLight":
                imgDataType.setImageResource(R.mipmap.data_type_light);
                break;
            case "openBox":
                imgDataType.setImageResource(R.mipmap.data_type_open_box);
                break;
            case "motion":
                imgDataType.setImageResource(R.mipmap.data_type_motion);
                break;
            case "acceleration":
                imgDataType.setImageResource(R.mipmap.data_type_acceleration);
                break;
            case "co2":
                imgDataType.setImageResource(R.mipmap.data_type_co2);
                break;
            case "angle":
                imgDataType.setImageResource(R.mipmap.data_type_angle);
                break;
            case "shock":
                imgDataType.setImageResource(R.mipmap.data_type_shock);
                break;
            default:
                break;
        }
    }

    /**
     * Null is ignored, so the previous value stays on screen.
     */
    public void setText(String text) {
        if (text != null) {
            tvValueAndUnit.setText(text);
        }
    }

    /**
     * The count is shown as plain decimal text, for example 3 as "3".
     */
    public void setTvAlertCount(int count) {
        tvAlertCount.setText(String.valueOf(count));
    }
}
