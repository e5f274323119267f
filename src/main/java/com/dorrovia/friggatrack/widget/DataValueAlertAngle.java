/*
 * Three-value variant of the data row, using a three-axis layout with X, Y and third-value texts
 * plus a type icon and an alert count; it has no alarm icon. Values and count are pushed in
 * through the setters.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;

public class DataValueAlertAngle extends LinearLayout {

    private ImageView imgDataType;
    /**
     * tvValueAndUnit shows the third value, which setText receives as textZ.
     */
    private TextView tvValueAndUnitX, tvValueAndUnitY, tvValueAndUnit;
    private TextView tvAlertCount;

    public DataValueAlertAngle(Context context) {
        super(context);
        initViews(context);
    }

    public DataValueAlertAngle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.data_value_alert_three_axis, this, true);

        imgDataType  = findViewById(R.id.imgDataType);
        tvValueAndUnitX = findViewById(R.id.tvValueAndUnitX);
        tvValueAndUnitY = findViewById(R.id.tvValueAndUnitY);
        tvValueAndUnit = findViewById(R.id.tvValueAndUnit);
        tvAlertCount = findViewById(R.id.tvAlarmCount);
    }

    /**
     * Uses the same type-to-icon mapping as DataValueAlert. Unlisted types keep the current image,
     * and a null type throws NullPointerException in the switch.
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
     * Unlike DataValueAlert.setText, null is not ignored: each missing value shows "--", so stale
     * text is always replaced.
     */
    public void setText(String textX, String textY, String textZ) {
        tvValueAndUnitX.setText(textX == null ? "--" : textX);
        tvValueAndUnitY.setText(textY == null ? "--" : textY);
        tvValueAndUnit.setText(textZ == null ? "--" : textZ);
    }

    /**
     * The count is shown as plain decimal text in the view with id tvAlarmCount.
     */
    public void setTvAlertCount(int count) {
        tvAlertCount.setText(String.valueOf(count));
    }
}
