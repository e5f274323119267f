/*
 * Address-book list presenter that can also delete an entry by its id.
 */
package com.dorrovia.friggatrack.presenter;

public interface IAddressBookListPresenter extends IBaseListPresenter {
    void delete(int id);
}
