/*
 * Base for threshold editor rows. The constructor stores the context and value object, then runs
 * init, which inflates the subclass layout, shows or hides the required marker, sets the title,
 * and passes range, upper and lower values to subclass hooks in that order. init runs inside this
 * constructor, so any override it calls sees subclass fields before subclass constructors and
 * field initializers have run. Callers read the results back through the getters and the validity
 * methods.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;

public abstract class AbstractAlertThreshold extends LinearLayout {

    private final Context context;
    private AlertThresholdVO thresholdVO;



    /**
     * Both fields are set before init because getTitle and updateRequireImage read them.
     */
    AbstractAlertThreshold(Context context, AlertThresholdVO thresholdVO) {
        super(context);
        this.context = context;
        this.thresholdVO = thresholdVO;
        init(context, thresholdVO);
    }

    protected void init(Context context, AlertThresholdVO thresholdVO) {
        // Must come first: the title and required-marker updates look up views in the layout this
        // inflates.
        initViews(context);
        updateRequireImage();
        updateTitle();
        setRange(thresholdVO.getDataType(), thresholdVO.getMinRange(), thresholdVO.getMaxRange());
        setMaxValue(thresholdVO.getMaxValue());
        setMinValue(thresholdVO.getMinValue());

    }


    
    private void updateTitle() {
        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText(getTitle());
    }

    /**
     * Built as the type's name followed by its unit in parentheses, e.g. name N and unit U give
     * "N(U)".
     */
    String getTitle() {
        String type = thresholdVO.getDataType();
        return Sensor.getDataTypeName(context, type) + "(" + Sensor.getUnitString(type) + ")";
    }

    private void updateRequireImage() {
        ImageView imgRequired = findViewById(R.id.imgRequired);
        if (thresholdVO.isRequire()) {
            imgRequired.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's layout space when no value is
            // required.
            imgRequired.setVisibility(View.INVISIBLE);
        }
    }

    abstract void setRange(String dataType, float minRange, float maxRange);

    abstract void setMaxValue(float maxValue);

    abstract void setMinValue(float minValue);

    abstract void initViews(Context context);

    public abstract float getMaxValue();

    public abstract boolean maxValueValid();    // 标记阈值是否完整

    public abstract float getMinValue();

    public abstract boolean minValueValid();    // 标记阈值是否完整

}
