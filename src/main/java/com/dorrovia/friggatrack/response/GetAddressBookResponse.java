/*
 * Wraps a list of address book entries; getData returns null if never filled.
 */
package com.dorrovia.friggatrack.response;

import java.util.List;

//自定义封装实体类

public class GetAddressBookResponse {
    private List<AddressBook> data = null;

    public List<AddressBook> getData() { return data; }
}
