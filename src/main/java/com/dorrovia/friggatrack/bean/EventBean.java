/*
 * Holds one recorded event with a type code, email, description, time, result code, temperature
 * and voltage, and carries it between Android components as a Parcelable. The public constructor
 * fills every field, the getters read them back, and writeToParcel with the Parcel constructor
 * turn an instance into a Parcel and back. The Parcel holds no field names, so both sides must
 * keep the same field order.
 */
package com.dorrovia.friggatrack.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EventBean implements Parcelable {
    private  int type;
    private  String email;
    private  String desc;
    private  long time;
    private  int result;
    private  float temp;
    private  int voltage;

    /**
     * Reads the fields in the order writeToParcel writes them: int, String, String, long, int,
     * float, int. If one side changes without the other, each later value is read from the wrong
     * position.
     */
    protected EventBean(Parcel in) {
        type = in.readInt();
        email = in.readString();
        desc = in.readString();
        time = in.readLong();
        result = in.readInt();
        temp = in.readFloat();
        voltage = in.readInt();
    }

    /**
     * Android finds this public static CREATOR field to rebuild EventBean objects from a Parcel,
     * including arrays of them.
     */
    public static final Creator<EventBean> CREATOR = new Creator<EventBean>() {
        @Override
        public EventBean createFromParcel(Parcel in) {
            return new EventBean(in);
        }

        @Override
        public EventBean[] newArray(int size) {
            return new EventBean[size];
        }
    };

    public EventBean(int type, String email, String desc, long time, int result, float temp,int voltage) {
        this.type = type;
        this.email = email;
        this.desc = desc;
        this.time = time;
        this.result = result;
        this.temp = temp;
        this.voltage = voltage;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(email);
        parcel.writeString(desc);
        parcel.writeLong(time);
        parcel.writeInt(result);
        parcel.writeFloat(temp);
        parcel.writeInt(voltage);
    }

    public int getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getDesc() {
        return desc;
    }

    public long getTime() {
        return time;
    }

    public int getResult() {
        return result;
    }

    public float getTemp() {
        return temp;
    }

    public int getVoltage(){
        return voltage;
    }
}
