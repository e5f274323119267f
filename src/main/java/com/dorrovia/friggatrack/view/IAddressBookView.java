/*
 * Callbacks that tell a screen how adding an address book entry turned out, and that a modify step
 * has finished.
 */
package com.dorrovia.friggatrack.view;

public interface IAddressBookView extends IBaseView {
    void add(boolean result);

    void modify();
}
