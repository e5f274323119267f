/*
 * Creates an address-book entry or modifies the entry with a given id.
 */
package com.dorrovia.friggatrack.presenter;

import com.dorrovia.friggatrack.response.AddressBook;

public interface IAddressBookAddModifyPresenter {
    void add(AddressBook addressBook);

    void modify(int id, AddressBook addressBook);
}
