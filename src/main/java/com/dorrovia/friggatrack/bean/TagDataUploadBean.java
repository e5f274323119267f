/*
 * Collects the settings and data read from a tag for upload: the bound time, record interval,
 * start delay, limit flags, start point index, realtime temperature and a list of TagSensorBean
 * entries. It is filled through the no-arg constructor and setters, or rebuilt from a Parcel.
 * Parcelling writes the fields in a fixed order that the Parcel constructor reads back the same
 * way.
 */
package com.dorrovia.friggatrack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TagDataUploadBean implements Parcelable {
    /**
     * Holds milliseconds, although getBounded and setBounded leave the unit out of their names.
     */
    private long boundedMillisecond;

    /**
     * 记录间隔(秒)
     */
    private int readIntervalSecond;
    /**
     * 延迟时间
     */
    private int startDelaySecond;
    /**
     * 上下限标记
     */
    private int measureLimits = 0x1300;
    /**
     * 开始点下标 startPointIndex
     */
    private int startPointIndex;
    /**
     * 实时温度
     */
    private double realtimeTemp = Double.MAX_VALUE;

    private List<TagSensorBean> tagSensorBeans;

    public TagDataUploadBean(){

    }

    /**
     * Reads long, four ints and a double, then the typed list, in the order writeToParcel writes
     * them. createTypedArrayList uses TagSensorBean.CREATOR, so TagSensorBean must be Parcelable.
     */
    protected TagDataUploadBean(Parcel in) {
        boundedMillisecond = in.readLong();
        readIntervalSecond = in.readInt();
        startDelaySecond = in.readInt();
        measureLimits = in.readInt();
        startPointIndex = in.readInt();
        realtimeTemp = in.readDouble();
        tagSensorBeans = in.createTypedArrayList(TagSensorBean.CREATOR);
    }

    public static final Creator<TagDataUploadBean> CREATOR = new Creator<TagDataUploadBean>() {
        @Override
        public TagDataUploadBean createFromParcel(Parcel in) {
            return new TagDataUploadBean(in);
        }

        @Override
        public TagDataUploadBean[] newArray(int size) {
            return new TagDataUploadBean[size];
        }
    };

    public long getBounded() {
        return boundedMillisecond;
    }

    public int getReadIntervalSecond() {
        return readIntervalSecond;
    }

    public int getStartDelaySecond() {
        return startDelaySecond;
    }

    public int getMeasureLimits() {
        return measureLimits;
    }

    public List<TagSensorBean> getTagSensorBeans() {
        return tagSensorBeans;
    }

    public void setBounded(long boundedMilliSecond) {
        this.boundedMillisecond = boundedMilliSecond;
    }

    public void setReadIntervalSecond(int readIntervalSecond) {
        this.readIntervalSecond = readIntervalSecond;
    }

    public void setStartDelaySecond(int startDelaySecond) {
        this.startDelaySecond = startDelaySecond;
    }

    public void setMeasureLimits(int measureLimits) {
        this.measureLimits = measureLimits;
    }

    public void setTagSensorBeans(List<TagSensorBean> tagSensorBeans) {
        this.tagSensorBeans = tagSensorBeans;
    }

    public void setStartPointIndex(int startPointIndex) {
        this.startPointIndex = startPointIndex;
    }

    public int getStartPointIndex() {
        return startPointIndex;
    }

    public void setRealtimeTemp(double realtimeTemp) {
        this.realtimeTemp = realtimeTemp;
    }

    public double getRealtimeTemp() {
        return realtimeTemp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(boundedMillisecond);
        parcel.writeInt(readIntervalSecond);
        parcel.writeInt(startDelaySecond);
        parcel.writeInt(measureLimits);
        parcel.writeInt(startPointIndex);
        parcel.writeDouble(realtimeTemp);
        // writeTypedList writes each element without its class name, so the reader must know the
        // element type, which it does through TagSensorBean.CREATOR. A null list is written as a
        // length of -1 and reads back as null.
        parcel.writeTypedList(tagSensorBeans);
    }
}
