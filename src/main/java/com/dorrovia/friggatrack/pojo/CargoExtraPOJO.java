package com.dorrovia.friggatrack.pojo;

import com.dorrovia.friggatrack.view.bean.Alert;
import com.dorrovia.friggatrack.view.bean.Notification;

import java.io.Serializable;
import java.util.List;

/**
 * This class is used to carry and manage the cargo's detail data,
 * for send it between the activities easily,
 * And records user's selected alerts.
 */
public class CargoExtraPOJO implements Serializable {

    /**
     * Kept Serializable so the object can be put in an Intent extra and passed between activities;
     * keep this value fixed unless old data should stop deserializing.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * The setter stores the list reference itself, so later changes to that list show up here.
     */
    private List<Alert> alerts;
    /**
     * Alert and Notification must be Serializable too, or serializing this object fails.
     */
    private Notification notification;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
