/*
 * Stores one location sample as a timestamp, an AMap LatLng, a description, alarm and fence flags,
 * a battery value and a list of sensor values. The constructors chain into the five-argument one,
 * and the richer ones then add the alarm flag, battery and sensors. Parcelling writes only
 * timestamp, latLng, desc and the two flags, so a rebuilt copy keeps battery at -1 and sensors at
 * null.
 */
package com.dorrovia.friggatrack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class LbsBean implements Parcelable {

    private final long timestamp;
    private final LatLng latLng;
    private final String desc;
    private boolean isAlarming;
    private boolean valideFence;
    /**
     * -1 is kept whenever the voltage constructor was not used, and after any Parcel round trip.
     */
    private int battery=-1;
    private List<BaseValueBean> sensors;

    public LbsBean(long timestamp, double lat, double lng, String desc) {
        this.timestamp = timestamp;
        this.latLng = new LatLng(lat, lng);
        this.desc = desc;
    }

    public LbsBean(long timestamp, double lat, double lng, String desc, boolean valideFence) {
        this.timestamp = timestamp;
        this.latLng = new LatLng(lat, lng);
        this.desc = desc;

        this.valideFence=valideFence;
    }

    private LbsBean(Parcel in) {
        this.timestamp = in.readLong();
        // The read order must match writeToParcel: long, Parcelable, String, then two ints used as
        // booleans. The thread's context class loader is used to find the LatLng class.
        this.latLng = in.readParcelable(Thread.currentThread().getContextClassLoader());
        this.desc = in.readString();
        // Booleans go through the Parcel as 1 or 0, and any value other than 1 reads back as
        // false.
        this.isAlarming = in.readInt() == 1;
        this.valideFence = in.readInt() == 1;
    }

    /**
     * Delegates to the five-argument constructor, which already sets valideFence, and then sets
     * the alarm flag. The second valideFence assignment writes the same value again.
     */
    public LbsBean(long timestamp, double lat, double lng, String desc, boolean hasAlert, boolean valideFence) {
        this(timestamp, lat, lng, desc,valideFence);
        this.isAlarming = hasAlert;
        this.valideFence=valideFence;
    }

    /**
     * The voltage argument is stored in battery, and the sensors list is kept as the same
     * reference the caller passed in.
     */
    public LbsBean(long timestamp, double lat, double lng, String desc,boolean valideFence,
                   int voltage, boolean hasAlert, List<BaseValueBean> sensors) {
        this (timestamp, lat, lng, desc,valideFence);
        this.battery = voltage;
        this.sensors = sensors;
        this.isAlarming = hasAlert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.timestamp);
        parcel.writeParcelable(this.latLng, 0);
        parcel.writeString(this.desc);
        parcel.writeInt(this.isAlarming ? 1 : 0);
        parcel.writeInt(this.valideFence ? 1 : 0);
    }

    public static final Parcelable.Creator<LbsBean> CREATOR = new Parcelable.Creator<LbsBean>() {
        public LbsBean createFromParcel(Parcel in) {
            return new LbsBean(in);
        }

        public LbsBean[] newArray(int size) {
            return new LbsBean[size];
        }
    };

    public int getBattery() {
        return battery;
    }

    public List<BaseValueBean> getSensors() {
        return sensors;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isAlarming() {
        return isAlarming;
    }

    public boolean isValideFence() {
        return valideFence;
    }

    public void setAlarming(boolean alarming) {
        isAlarming = alarming;
    }

    @Override
    public String toString() {
        // Leaves out battery and sensors.
        return "LbsBean{" +
                "timestamp=" + timestamp +
                ", latLng=" + latLng +
                ", desc='" + desc + '\'' +
                ", isAlarming=" + isAlarming +
                ", valideFence=" + valideFence +
                '}';
    }
}
