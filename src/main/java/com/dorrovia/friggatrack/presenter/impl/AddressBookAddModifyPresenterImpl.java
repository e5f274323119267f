/*
 * Sends address-book create and update requests through the address-book model and turns each
 * reply into view updates. The view itself is cast to Context, so it must be one. Both operations
 * follow one pattern. First a progress dialog with the loading text is shown and the model is
 * called. When the reply comes, a Runnable posted to the view's handler closes the dialog and
 * reports the result. From the callback thread, the result code is also passed to the logout
 * helper.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.model.AddressBookModelImpl;
import com.dorrovia.friggatrack.model.IAddressBookModel;
import com.dorrovia.friggatrack.presenter.IAddressBookAddModifyPresenter;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.response.AddressBook;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.IAddressBookView;

public class AddressBookAddModifyPresenterImpl implements IAddressBookAddModifyPresenter {

    private final IAddressBookView addressBookView;
    private Context context;
    private final IAddressBookModel addressBookModel;
    private INoAuthLogoutPresenter logout;

    public AddressBookAddModifyPresenterImpl(IAddressBookView addressBookView, Context context) {
        this.addressBookView = addressBookView;
        // The context parameter is not used. A view that is not a Context throws
        // ClassCastException here.
        this.context = (Context) addressBookView;
        addressBookModel = new AddressBookModelImpl();
        logout = new NoAuthLogoutImpl(addressBookView, this.context);
    }

    @Override
    public void add(AddressBook addressBook) {
        addressBookView.showProgressDialog();
        // The dialog is shown before its message is set, so the loading text replaces whatever it
        // showed first.
        addressBookView.setProgressMsg(context.getString(R.string.bt_print_loading_info));
        addressBookModel.add(addressBook, new IAddressBookModel.OnRequestListener() {
            @Override
            public void onResult(final boolean result, final int code) {
                // The reply may arrive off the UI thread, so dialog and view work is posted to the
                // view's handler.
                addressBookView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        addressBookView.cancelProgressDialog();
                        if (result) {
                            addressBookView.add(true);
                        } else {
                            // The view hears of a failure through add(false) and also gets a toast
                            // with the message for the code.
                            addressBookView.add(false);
                            Toast.makeText(context, ErrorMsg.get(context, code), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // An expired session sends the user back to the login screen.
                logout.checkLogout(code);
            }
        });
    }

    @Override
    public void modify(int id, AddressBook addressBook) {
        addressBookView.showProgressDialog();
        addressBookView.setProgressMsg(context.getString(R.string.bt_print_loading_info));
        addressBookModel.modify(id, addressBook, new IAddressBookModel.OnRequestListener() {
            @Override
            public void onResult(final boolean result, final int code) {
                addressBookView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        addressBookView.cancelProgressDialog();
                        // Unlike add, a failed modify calls nothing on the view and only shows the
                        // error toast.
                        if (result) {
                            addressBookView.modify();
                        } else {
                            Toast.makeText(context, ErrorMsg.get(context, code), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // An expired session sends the user back to the login screen.
                logout.checkLogout(code);
            }
        });
    }
}
