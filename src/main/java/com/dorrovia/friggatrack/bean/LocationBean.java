/*
 * Holds the result of one location request, either a LatLng fix with a description or a failure
 * with an error code and message, and sends it through a Parcel. Both constructors stamp the
 * current wall-clock time, so the timestamp is when the bean was built and not when the location
 * was taken. Parcelling keeps that original timestamp.
 */
package com.dorrovia.friggatrack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class LocationBean implements Parcelable {

    private final long timestamp;
    private final LatLng latLng;
    private final String desc;
    private int errorCode;
    /**
     * Stored as 1 or 0 instead of a boolean so writeToParcel can write it with writeInt.
     * getSuccess turns it back into a boolean.
     */
    private int success;
    private String errorMsg;

    public LocationBean(LatLng latLng, String desc, boolean success, int errorCode, String errorMsg) {
        this.timestamp = System.currentTimeMillis();
        this.latLng = latLng;
        this.desc = desc;
        this.success = success ? 1 : 0;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Failure-only constructor. latLng and desc are null, success is 0 and errorMsg is "", so
     * callers should check getSuccess before using getLatLng.
     */
    public LocationBean(int errorCode) {
        this.timestamp = System.currentTimeMillis();
        this.latLng = null;
        this.desc = null;
        this.success = 0;
        this.errorCode = errorCode;
        this.errorMsg = "";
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

    public int getErrorCode() {
        return errorCode;
    }

    public boolean getSuccess() {
        // Only the value 1 counts as success.
        return success == 1;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Reads in the order writeToParcel writes: long, LatLng, String, then int, int, String. LatLng
     * is loaded with its own class loader.
     */
    protected LocationBean(Parcel in) {
        this.timestamp = in.readLong();
        this.latLng = in.readParcelable(LatLng.class.getClassLoader());
        this.desc = in.readString();
        this.success = in.readInt();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeParcelable(this.latLng, flags);
        dest.writeString(this.desc);
        dest.writeInt(this.success);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
    }

    public static final Parcelable.Creator<LocationBean> CREATOR = new Parcelable.Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel source) {
            return new LocationBean(source);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };

    @Override
    public String toString() {
        // errorMsg is not included in this output.
        return "LocationBean{" +
                "timestamp=" + timestamp +
                ", latLng=" + latLng +
                ", desc='" + desc + '\'' +
                ", success=" + success +
                ", errorCode=" + errorCode +
                '}';
    }
}
