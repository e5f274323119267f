/*
 * Carries one alarm record across Android process or component boundaries as a Parcelable:
 * notification flag, two event times, min/max bounds, data type, reading and status. writeToParcel
 * and the private Parcel constructor are a matched pair, and they must handle fields in exactly
 * the same order and types. CREATOR is the entry point Android uses to rebuild an instance, and it
 * delegates to that constructor. The getters and setters read and write the fields directly.
 */
package com.dorrovia.friggatrack.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmHistoryBean implements Parcelable {

    private boolean isNotification;//是否推送
    private long lbsTime;//触点事件发生时间
    private float max;//最大值
    private float min;//最小值
    private long timestamp;//告警事件发生时间
    private String dataType;//数据类型
    private float value;
    private int alarmStatus;

    public AlarmHistoryBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes into the parcel as an int, 1 or 0. The constructor turns it back by
        // comparing with 1.
        dest.writeInt(this.isNotification ? 1 : 0);
        dest.writeLong(this.lbsTime);
        // alarmStatus is written third, ahead of max and min, even though it is declared last. The
        // constructor reads it third as well, so moving either line alone shifts every later
        // field.
        dest.writeInt(this.alarmStatus);
        dest.writeFloat(this.max);
        dest.writeFloat(this.min);
        dest.writeLong(this.timestamp);
        dest.writeString(this.dataType);
        dest.writeFloat(this.value);
    }

    private AlarmHistoryBean(Parcel in) {
        // Only the exact int 1 becomes true. Any other value read here becomes false.
        this.isNotification = in.readInt() == 1;
        this.lbsTime = in.readLong();
        this.alarmStatus = in.readInt();
        this.max = in.readFloat();
        this.min = in.readFloat();
        this.timestamp = in.readLong();
        this.dataType = in.readString();
        this.value = in.readFloat();
    }

    /**
     * Android finds this static CREATOR by reflection when unparcelling. It needs newArray to
     * build typed arrays of this class.
     */
    public static final Creator<AlarmHistoryBean> CREATOR = new Creator<AlarmHistoryBean>() {
        @Override
        public AlarmHistoryBean createFromParcel(Parcel source) {
            return new AlarmHistoryBean(source);
        }

        @Override
        public AlarmHistoryBean[] newArray(int size) {
            return new AlarmHistoryBean[size];
        }
    };

    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean notification) {
        isNotification = notification;
    }

    public long getLbsTime() {
        return lbsTime;
    }

    public void setLbsTime(long lbsTime) {
        this.lbsTime = lbsTime;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
