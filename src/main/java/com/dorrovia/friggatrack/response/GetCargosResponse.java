/*
 * Wraps a list of cargo items, each with a name, its alerts and one notification, all read through
 * getters only. getData and the item getters return null for anything never filled.
 */
package com.dorrovia.friggatrack.response;

import com.dorrovia.friggatrack.view.bean.Alert;
import com.dorrovia.friggatrack.view.bean.Notification;

import java.util.List;

//自定义封装实体类

public class GetCargosResponse {
    private List<CargoItem> data = null;

    public List<CargoItem> getData() {
        return data;
    }

    public static class CargoItem {
        private String name;
        private List<Alert> alerts;
        private Notification notification;

        public String getName() {
            return name;
        }

        public List<Alert> getAlerts() {
            return alerts;
        }

        public Notification getNotification() {
            return notification;
        }
    }
}
