/*
 * Pairs a list of LbsBean track points with a list of EventBean events and sends both through one
 * Parcel. Points are written first and events second, and the Parcel constructor reads them in
 * that order. Each point is rebuilt through LbsBean's own Parcelable code, so its battery and
 * sensors come back empty.
 */
package com.dorrovia.friggatrack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TagEventBean implements Parcelable {
    private final List<LbsBean> points;
    private final List<EventBean> events;

    public TagEventBean(List<LbsBean> points, List<EventBean> events) {
        this.points = points;
        this.events = events;
    }

    public List<LbsBean> getPoints() {
        return points;
    }

    public List<EventBean> getEvents() {
        return events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList records each element's class along with its data, which is why readList needs
        // a class loader when reading.
        dest.writeList(this.points);
        dest.writeList(this.events);
    }

    /**
     * Creates fresh ArrayLists and then lets readList fill them, using the thread's context class
     * loader to find LbsBean and EventBean.
     */
    private TagEventBean(Parcel in) {
        this.points = new ArrayList<LbsBean>();
        this.events = new ArrayList<EventBean>();
        in.readList(this.points, Thread.currentThread().getContextClassLoader());
        in.readList(this.events, Thread.currentThread().getContextClassLoader());
    }

    public static final Parcelable.Creator<TagEventBean> CREATOR = new Parcelable.Creator<TagEventBean>() {
        @Override
        public TagEventBean createFromParcel(Parcel source) {
            return new TagEventBean(source);
        }

        @Override
        public TagEventBean[] newArray(int size) {
            return new TagEventBean[size];
        }
    };
}
