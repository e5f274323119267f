package com.dorrovia.friggatrack.response;

import java.io.Serializable;

/**
 * One address book entry as the server sends it. The phone is stored as "<country code>_<number>".
 */
public class AddressBook implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String address;
    private String phone;

    public AddressBook() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
