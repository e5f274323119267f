/*
 * Centered dialog that shows the details of one map marker: time, device id, battery voltage,
 * location description, then one row per sensor value. Everything is filled in the constructor, so
 * the content reflects the MarkerBean at creation time and is not refreshed later.
 */
package com.dorrovia.friggatrack.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.BaseValueBean;
import com.dorrovia.friggatrack.bean.MarkerBean;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.List;

public class MarkerInfoBox extends Dialog {
    private final Context context;
    private final MarkerBean markerBean;

    public MarkerInfoBox(Context _context, MarkerBean _markerBean) {
        super(_context, R.style.Theme_Dialog_Marker);
        context = _context;
        markerBean = _markerBean;

        setContentView(R.layout.marker_info_box);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
        }

        initViews();
    }

    /**
     * Fills the rows declared in marker_info_box by id, reusing one variable for each
     * DetailTitleContentView it finds.
     */
    private void initViews() {
        //equipment status
        DetailTitleContentView dtcv = findViewById(R.id.dtcvTime);
        dtcv.setContent(Utils.getDateTimeStringLong4(markerBean.getTimestamp()));

        dtcv = findViewById(R.id.dtcvDeviceId);
        // A null or empty device id hides the row instead of showing blank content.
        if (markerBean.getDeviceId() != null) {
            if (markerBean.getDeviceId().isEmpty()) {
                dtcv.setVisibility(View.GONE);
            } else {
                dtcv.setContent(markerBean.getDeviceId());
            }
        } else {
            dtcv.setVisibility(View.GONE);
        }

        dtcv = findViewById(R.id.dtcvBattery);
        dtcv.setContent(Utils.getVoltageString(markerBean.getVoltage()));

        dtcv = findViewById(R.id.dtcvLocation);
        dtcv.setContent(markerBean.getDesc());

        LinearLayout linearLayout = findViewById(R.id.linearLayoutSensor);
        List<BaseValueBean> sensors = markerBean.getSensors();
        // Each sensor gets a new DetailTitleContentView built in code, so it has neither the light
        // color nor the small text styling; an empty list adds no rows.
        for (int index =  0, count = sensors.size(); index < count; index++) {
            BaseValueBean baseValueBean = sensors.get(index);
            dtcv = new DetailTitleContentView(context);
            dtcv.setTitle(baseValueBean.getName(context));
            dtcv.setContent(baseValueBean.getValueWithUnit(context));
            linearLayout.addView(dtcv);
        }
    }
}
