/*
 * Lets a screen receive address book entries along with their total count, and learn that a
 * deletion has finished.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.response.AddressBook;

import java.util.List;

public interface IAddressBookListView extends IBaseView {
    void onListResult(List<AddressBook> data, int total);

    void onDelete();
}
