/*
 * Holds the full details of one shipment: ids, goods, parties and their phone numbers, places,
 * timezone, departure and arrival times, and trip details. The constructor sets everything, and
 * afterwards only the shipmentIdValid flag can change. Because the class is Serializable,
 * instances can be passed whole, for example as an Intent extra.
 */
package com.dorrovia.friggatrack.bean;

import java.io.Serializable;

public class ShipmentDetailBean implements Serializable {
    /**
     * The serialVersionUID is fixed at 1L. If fields are added or removed, older serialized
     * streams still load, and the missing fields take default values.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Starts as true and is not a constructor argument. setShipmentIdValid is the only way to
     * change it.
     */
    private boolean shipmentIdValid = true;
    private final String shipmentId;
    private final String assetId;
    private final String goods;
    private final String vehicle;
    private final String carrier;
    private final String receiver;
    private final String receiverTel;
    private final String sender;
    private final String senderTel;
    private final String departure;
    private final String arrival;
    /**
     * Kept as a plain string and not applied to departureTime or arrivalTime anywhere in this
     * class.
     */
    private final String timezone;
    private final String company;
    private final long departureTime;
    private final long arrivalTime;
    private final String personalRef;

    /**
     * tripMode and the air waybill, container and flight number strings are separate trip details,
     * and this class does not link them.
     */
    private final int tripMode;
    private final String tripAwb;
    private final String tripContainerNbr;
    private final String tripFlightNbr;


    /**
     * Twenty positional arguments, mostly Strings. The compiler cannot catch two String arguments
     * swapped, so callers must follow this exact order. departure_time and arrival_time are copied
     * into departureTime and arrivalTime.
     */
    public ShipmentDetailBean(String shipmentId, String assetId, String goods, String vehicle, String carrier,
                              String receiver, String receiverTel, String sender, String senderTel, String departure, String arrival,
                              String timezone, String company, long departure_time, long arrival_time,
                              String personalRef, int tripMode, String tripAwb, String tripContainerNbr, String tripFlightNbr) {
        this.shipmentId = shipmentId;
        this.assetId = assetId;
        this.goods = goods;
        this.vehicle = vehicle;
        this.carrier = carrier;
        this.receiver = receiver;
        this.receiverTel = receiverTel;
        this.sender = sender;
        this.senderTel = senderTel;
        this.departure = departure;
        this.arrival = arrival;
        this.timezone = timezone;
        this.company = company;
        this.departureTime = departure_time;
        this.arrivalTime = arrival_time;
        this.personalRef = personalRef;

        this.tripMode = tripMode;
        this.tripAwb = tripAwb;
        this.tripContainerNbr = tripContainerNbr;
        this.tripFlightNbr = tripFlightNbr;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getGoods() {
        return goods;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCompany() {
        return company;
    }

    public String getPersonalRef() {
        return personalRef;
    }

    public String getDeparture() {
        return departure;
    }

    public String getArrival() {
        return arrival;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public boolean isShipmentIdValid() {
        return shipmentIdValid;
    }

    public void setShipmentIdValid(boolean shipmentIdValid) {
        this.shipmentIdValid = shipmentIdValid;
    }

    public String getReceiverTel() {
        return receiverTel;
    }

    public String getSender() {
        return sender;
    }

    public String getSenderTel() {
        return senderTel;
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
}
