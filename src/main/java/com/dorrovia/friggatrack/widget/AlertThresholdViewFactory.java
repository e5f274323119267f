/*
 * Picks the threshold editor widget for an alarm parameter from its data type string. Temperature,
 * humidity, CO2, angle and single-limit types each map to their own widget class, and a null
 * parameter or an unlisted type yields null.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;

import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVOAngle;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVOCO2;

public class AlertThresholdViewFactory {

    public static AbstractAlertThreshold createThresholdView(Context context, AlertThresholdVO thresholdParamVO) {

        AbstractAlertThreshold view = null;

        if (thresholdParamVO != null) {
            String type = thresholdParamVO.getDataType();
            // The VO must carry a non-null type, since a switch on a null String throws
            // NullPointerException. The co2 case casts, so its VO must be an AlertThresholdVOCO2.
            switch (type) {
                case "temp":
                case "subTemp":
                    view = new AlertThresholdTemp(context, thresholdParamVO);
                    break;
                case "humi":
                case "subHumi":
                    view = new AlertThresholdHumi(context, thresholdParamVO);
                    break;
                case "co2":
                    view = new AlertThresholdCO2(context, (AlertThresholdVOCO2) thresholdParamVO);
                    break;
                case "angle":
                    // The exact class test means only a VO whose class is AlertThresholdVOAngle
                    // itself gets the angle editor; any other angle VO, subclasses included, gets
                    // the high-only one.
                    if (thresholdParamVO.getClass() == AlertThresholdVOAngle.class) {
                        view = new AlertThresholdAngle(context, (AlertThresholdVOAngle) thresholdParamVO);
                    } else {
                        view = new AlertThresholdOnlyHigh(context, thresholdParamVO);
                    }

                    break;
                case "light":
                case "subLight":
                case "shock":
                    view = new AlertThresholdOnlyHigh(context, thresholdParamVO);
                    break;
                default:
                    break;
            }
        }

        return view;
    }
}
