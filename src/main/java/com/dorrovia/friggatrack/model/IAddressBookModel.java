/*
 * Declares the address book operations and the two callbacks they report through.
 * OnRequestListener carries only a success flag and a status code, while OnListListener also
 * carries the parsed page.
 */
package com.dorrovia.friggatrack.model;

import com.dorrovia.friggatrack.response.AddressBook;
import com.dorrovia.friggatrack.response.GetAddressBookResponse;

public interface IAddressBookModel {
    /**
     * Service response event listener.
     */
    interface OnRequestListener {
        void onResult(final boolean isSuccessful, final int statusCode);
    }

    interface OnListListener {
        /**
         * In AddressBookModelImpl the response is null whenever isSuccessful is false.
         */
        void onLoadComplete(final boolean isSuccessful, final int statusCode, GetAddressBookResponse getAddressBookResponse);
    }


    void add(AddressBook addressBook, OnRequestListener onRequestListener);

    void delete(int id, OnRequestListener onRequestListener);

    void modify(int id, AddressBook addressBook, OnRequestListener onRequestListener);

    void list(String keyWord, int pageIndex, int pageSize, OnListListener onListListener);
}
