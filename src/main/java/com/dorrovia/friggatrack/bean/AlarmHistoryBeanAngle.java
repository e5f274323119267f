/*
 * Parcelable alarm record for angle data that keeps separate X-axis, Y-axis and combined groups of
 * min, max, ref, thr and value, plus a oneAxis flag. It redeclares every field of
 * AlarmHistoryBean, and its overridden getters and setters read and write only these subclass
 * copies. writeToParcel does not call super and uses its own layout: common fields, oneAxis, the X
 * group, the Y group, then the combined group. The private Parcel constructor reads the same
 * sequence back, and this class's own CREATOR builds instances from it.
 */
package com.dorrovia.friggatrack.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmHistoryBeanAngle extends AlarmHistoryBean {

    /**
     * These fields hide the parent's fields of the same names. Code inside AlarmHistoryBean that
     * touches its own private fields never sees the values stored here.
     */
    private boolean isNotification;//是否推送
    //触点事件发生时间
    private long lbsTime;
    private float max;//最大值
    private float min;//最小值
    private long timestamp;//告警事件发生时间
    private String dataType;//数据类型
    private float value;//轴的越限值
    /**
     * A new instance starts with oneAxis at 1. Unparcelling overwrites it with whatever int was
     * written.
     */
    private int oneAxis=1;//是否为单轴
    private int alarmStatus;
    private float minX;//最小值
    private float maxX;//最大值
    private float refX;
    private float thrX;
    private float valueX;//轴的越限值
    private float minY;//最小值
    private float maxY;//最大值
    private float refY;
    private float thrY;
    private float valueY;//轴的越限值
    private float ref;
    private float thr;
    /**
     * The parent's no-arg constructor sets nothing, so the parent's hidden fields stay at their
     * Java defaults.
     */
    public AlarmHistoryBeanAngle() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isNotification ? 1 : 0);
        dest.writeLong(this.lbsTime);
        dest.writeInt(this.alarmStatus);
        dest.writeLong(this.timestamp);
        dest.writeString(this.dataType);

        // oneAxis is written between the common header and the axis groups. Reading must consume
        // it at the same point.
        dest.writeInt(this.oneAxis);

        // Each axis group is written in the order min, max, ref, thr, value. The Y group and the
        // combined group use the same order.
        dest.writeFloat(this.minX);
        dest.writeFloat(this.maxX);
        dest.writeFloat(this.refX);
        dest.writeFloat(this.thrX);
        dest.writeFloat(this.valueX);

        dest.writeFloat(this.minY);
        dest.writeFloat(this.maxY);
        dest.writeFloat(this.refY);
        dest.writeFloat(this.thrY);
        dest.writeFloat(this.valueY);

        // The combined group reuses the inherited accessor names getMin, getMax and getValue, but
        // through the overrides here they reach this class's fields.
        dest.writeFloat(this.min);
        dest.writeFloat(this.max);
        dest.writeFloat(this.ref);
        dest.writeFloat(this.thr);
        dest.writeFloat(this.value);
    }

    // reads in the same order as writeToParcel
    private AlarmHistoryBeanAngle(Parcel in) {
        // As in the parent, only the int 1 maps to true.
        this.isNotification = in.readInt() == 1;
        this.lbsTime = in.readLong();
        this.alarmStatus = in.readInt();
        this.timestamp = in.readLong();
        this.dataType = in.readString();

        this.oneAxis = in.readInt();

        this.minX = in.readFloat();
        this.maxX = in.readFloat();
        this.refX = in.readFloat();
        this.thrX = in.readFloat();
        this.valueX = in.readFloat();

        this.minY = in.readFloat();
        this.maxY = in.readFloat();
        this.refY = in.readFloat();
        this.thrY = in.readFloat();
        this.valueY = in.readFloat();

        this.min = in.readFloat();
        this.max = in.readFloat();
        this.ref = in.readFloat();
        this.thr = in.readFloat();
        this.value = in.readFloat();
    }

    /**
     * This static field hides the parent's CREATOR. Android's reflective lookup on this class
     * therefore returns this Creator, which calls this class's constructor.
     */
    public static final Parcelable.Creator<AlarmHistoryBeanAngle> CREATOR = new Parcelable.Creator<AlarmHistoryBeanAngle>() {
        @Override
        public AlarmHistoryBeanAngle createFromParcel(Parcel source) {
            return new AlarmHistoryBeanAngle(source);
        }

        @Override
        public AlarmHistoryBeanAngle[] newArray(int size) {
            return new AlarmHistoryBeanAngle[size];
        }
    };

    @Override
    public boolean isNotification() {
        return isNotification;
    }

    @Override
    public void setNotification(boolean notification) {
        isNotification = notification;
    }

    @Override
    public long getLbsTime() {
        return lbsTime;
    }

    @Override
    public void setLbsTime(long lbsTime) {
        this.lbsTime = lbsTime;
    }

    @Override
    public int getAlarmStatus() {
        return alarmStatus;
    }

    @Override
    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    @Override
    public float getMax() {
        return max;
    }

    @Override
    public void setMax(float max) {
        this.max = max;
    }

    @Override
    public float getMin() {
        return min;
    }

    @Override
    public void setMin(float min) {
        this.min = min;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public float getValue() {
        return value;
    }

    @Override
    public void setValue(float value) {
        this.value = value;
    }

    /**
     * oneAxis is kept as an int rather than a boolean, and it is 1 unless it is set or unparcelled
     * otherwise.
     */
    public int getOneAxis() {
        return oneAxis;
    }

    public void setOneAxis(int oneAxis) {
        this.oneAxis = oneAxis;
    }

    public float getMinX() {
        return minX;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public float getRefX() {
        return refX;
    }

    public void setRefX(float refX) {
        this.refX = refX;
    }

    public float getThrX() {
        return thrX;
    }

    public void setThrX(float thrX) {
        this.thrX = thrX;
    }

    public float getValueX() {
        return valueX;
    }

    public void setValueX(float valueX) {
        this.valueX = valueX;
    }

    public float getMinY() {
        return minY;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public float getRefY() {
        return refY;
    }

    public void setRefY(float refY) {
        this.refY = refY;
    }

    public float getThrY() {
        return thrY;
    }

    public void setThrY(float thrY) {
        this.thrY = thrY;
    }

    public float getValueY() {
        return valueY;
    }

    public void setValueY(float valueY) {
        this.valueY = valueY;
    }

    public float getRef() {
        return ref;
    }

    public void setRef(float ref) {
        this.ref = ref;
    }

    public float getThr() {
        return thr;
    }

    public void setThr(float thr) {
        this.thr = thr;
    }
}
