/*
 * Summarises a tracking session with two long values, bounded and unbounded, and a list of
 * per-sensor extremes. Each nested Sensor keeps a data type key with its highest and lowest values
 * and their times. It builds display text through the utils helpers, given a Context, for the
 * short name, value, unit and date.
 */
package com.dorrovia.friggatrack.bean;

import android.content.Context;

import com.dorrovia.friggatrack.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class SummaryDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long bounded;
    private final long unbounded;
    /**
     * Declared as ArrayList instead of List so the field type is Serializable, which the enclosing
     * class needs.
     */
    private final ArrayList<Sensor> sensors;

    public SummaryDetailBean(long bounded, long unbounded, ArrayList<Sensor> sensors) {
        this.bounded = bounded;
        this.unbounded = unbounded;
        this.sensors = sensors;
    }

    public long getBounded() {
        return bounded;
    }

    public long getUnbounded() {
        return unbounded;
    }

    public ArrayList<Sensor> getSensors() {
        return sensors;
    }

    /**
     * Package-private, so only code in this package can refer to SummaryDetailBean.Sensor by name.
     */
    static class Sensor implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String dataType;
        private final long highestTime;
        private final float highestValue;
        private final long lowestTime;
        private final float lowestValue;

        public Sensor(String dataType, long highestTime, float highestValue, long lowestTime, float lowestValue) {
            this.dataType = dataType;
            this.highestTime = highestTime;
            this.highestValue = highestValue;
            this.lowestTime = lowestTime;
            this.lowestValue = lowestValue;
        }

        /**
         * The short name comes from Utils using dataType as the key, so it depends on the
         * Context's resources.
         */
        public String getName(Context context) {
            return Utils.getDataTypeShortName(context, dataType);
        }

        public String getHighestValueDateString(Context context) {
            // The utils Sensor class is fully qualified because the simple name Sensor here means
            // this nested class. The result is the value, then the unit with no space, then the
            // date-time in parentheses.
            return com.dorrovia.friggatrack.utils.Sensor.getValueString(context, dataType, highestValue)
                    + com.dorrovia.friggatrack.utils.Sensor.getUnitString(dataType)
                    + " (" + Utils.getDateTimeStringLong4(highestTime) + ")";
        }

        public String getLowestValueDateString(Context context) {
            // Same format as the highest-value string, built from the lowest value and its time.
            return com.dorrovia.friggatrack.utils.Sensor.getValueString(context, dataType, lowestValue)
                    + com.dorrovia.friggatrack.utils.Sensor.getUnitString(dataType)
                    + " (" + Utils.getDateTimeStringLong4(lowestTime) + ")";
        }
    }
}
