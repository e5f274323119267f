/*
 * Carries the trip record that belongs to a query detail: identifiers, parties and their phone
 * numbers, route endpoints, planned start and end times, and trip-specific numbers. Gson reads the
 * JSON key tripId into shipmentId, and the other fields use their own names.
 */
package com.dorrovia.friggatrack.response;

import androidx.annotation.Nullable;

import com.dorrovia.friggatrack.constants.Constant;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShipmentDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    @Nullable
    @SerializedName("tripId")
    private String shipmentId;

    @Nullable
    private String assetId;

    @Nullable
    private String content;

    @Nullable
    private String vehicle;

    @Nullable
    private String freighter;

    @Nullable
    private String recipient;

    @Nullable
    private String recipientTel;

    @Nullable
    private String sender;

    @Nullable
    private String senderTel;

    @Nullable
    private String from;

    @Nullable
    private String to;

    @Nullable
    private String company;

    @Nullable
    private Long predicatedStart;

    @Nullable
    private Long predicatedEnd;

    @Nullable
    private String personal;

    /**
     * These trip fields carry no nullability annotation, yet the strings stay null and the ints
     * stay 0 when their keys are absent from the JSON.
     */
    private String tripAwb;
    private String tripContainerNbr;
    private String tripFlightNbr;
    private int tripIndex;
    private int tripMode;

    @Nullable
    private String timeZone;

    public int getTripIndex() {
        return tripIndex;
    }

    public int getTripMode() {
        return tripMode;
    }

    public String getTripAwb() {
        return tripAwb;
    }

    public String getTripContainerNbr() {
        return tripContainerNbr;
    }

    public String getTripFlightNbr() {
        return tripFlightNbr;
    }

    @Nullable
    public String getShipmentId() {
        return shipmentId;
    }

    @Nullable
    public String getAssetId() {
        return assetId;
    }

    @Nullable
    public String getContent() {
        return content;
    }

    @Nullable
    public String getVehicle() {
        return vehicle;
    }

    @Nullable
    public String getFreighter() {
        return freighter;
    }

    @Nullable
    public String getRecipient() {
        return recipient;
    }

    @Nullable
    public String getRecipientTel() {
        return recipientTel;
    }

    @Nullable
    public String getSender() {
        return sender;
    }

    @Nullable
    public String getSenderTel() {
        return senderTel;
    }

    @Nullable
    public String getFrom() {
        return from;
    }

    @Nullable
    public String getTo() {
        return to;
    }

    @Nullable
    public String getTimeZone() {
        return timeZone;
    }

    @Nullable
    public String getCompany() {
        return company;
    }

    /**
     * A missing planned time comes back as Constant.INVALID_LONG rather than null, and
     * getPredicatedEnd does the same, so a null check never catches it.
     */
    @Nullable
    public Long getPredicatedStart() {
        return predicatedStart == null ? Constant.INVALID_LONG : predicatedStart;
    }

    @Nullable
    public Long getPredicatedEnd() {
        return predicatedEnd == null ? Constant.INVALID_LONG : predicatedEnd;
    }

    @Nullable
    public String getPersonal() {
        return personal;
    }

    /**
     * This is the only setter here; it lets the time zone be filled in after parsing, while every
     * other field stays as read.
     */
    public void setTimeZone(@Nullable String timeZone) {
        this.timeZone = timeZone;
    }

}
