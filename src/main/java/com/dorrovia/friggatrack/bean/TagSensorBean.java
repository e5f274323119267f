/*
 * Carries one sensor reading, an int id and its double value, and lets Android pass it between
 * components as a Parcelable: writeToParcel writes the two fields, and CREATOR rebuilds the object
 * through the Parcel constructor.
 */
package com.dorrovia.friggatrack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Nfc温度的数据
 *
 * */
public class TagSensorBean implements Parcelable {
    private int tempId;     //传感器温度ID
    private double value;   //传感器Id对应的温度

    public TagSensorBean() {
    }

    /**
     * Reads the int before the double, the same order writeToParcel writes them; changing the
     * order on either side would misread both fields.
     */
    protected TagSensorBean(Parcel in) {
        tempId = in.readInt();
        value = in.readDouble();
    }

    public static final Creator<TagSensorBean> CREATOR = new Creator<TagSensorBean>() {
        @Override
        public TagSensorBean createFromParcel(Parcel in) {
            return new TagSensorBean(in);
        }

        @Override
        public TagSensorBean[] newArray(int size) {
            return new TagSensorBean[size];
        }
    };

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return "TagSensorBean{" +
                "tempId=" + tempId +
                ", value=" + value +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tempId);
        dest.writeDouble(value);
    }
}
