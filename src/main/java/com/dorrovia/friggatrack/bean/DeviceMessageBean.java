/*
 * Parcelable envelope holding two lists, location points and alarm records. writeToParcel writes
 * the points list, then the alarms list, and the private constructor reads them back in that same
 * order into fresh ArrayLists. CREATOR uses that constructor to rebuild instances.
 */
package com.dorrovia.friggatrack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DeviceMessageBean implements Parcelable {

    private final List<LbsBean> points;
    private final List<AlarmHistoryBean> alarms;

    public DeviceMessageBean(List<LbsBean> points,
                             List<AlarmHistoryBean> alarms) {
        this.points = points;
        this.alarms = alarms;
    }

    public List<LbsBean> getPoints() {
        return points;
    }

    public List<AlarmHistoryBean> getAlarms() {
        return alarms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element generically, so Parcelable alarms carry their class name.
        // That lets an AlarmHistoryBeanAngle come back as itself through its own CREATOR.
        dest.writeList(this.points);
        dest.writeList(this.alarms);
    }

    private DeviceMessageBean(Parcel in) {
        // Fresh ArrayLists are created because readList appends into an existing list. As a
        // result, the rebuilt lists are always mutable ArrayLists, whatever list type was written.
        this.points = new ArrayList<LbsBean>();
        this.alarms = new ArrayList<AlarmHistoryBean>();
        // The context class loader resolves each element's class by name. Points must be read
        // before alarms to match the write order.
        in.readList(this.points, Thread.currentThread().getContextClassLoader());
        in.readList(this.alarms, Thread.currentThread().getContextClassLoader());
    }

    public static final Parcelable.Creator<DeviceMessageBean> CREATOR = new Parcelable.Creator<DeviceMessageBean>() {
        @Override
        public DeviceMessageBean createFromParcel(Parcel source) {
            return new DeviceMessageBean(source);
        }

        @Override
        public DeviceMessageBean[] newArray(int size) {
            return new DeviceMessageBean[size];
        }
    };
}
