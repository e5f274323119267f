/*
 * Pages through the address book for a list view and deletes entries. Loaded entries build up in
 * mData: refresh clears it and fetches page 0, while loadMore fetches the next page worked out
 * from mData's size. Each reply is appended and the whole list goes to the view, along with the
 * count just added. The locked flag stops a second list request from starting until the previous
 * reply has been processed on the UI thread. Delete replies share one listener that closes the
 * dialog and either tells the view or shows an error. Every reply code also goes to the logout
 * helper.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.model.AddressBookModelImpl;
import com.dorrovia.friggatrack.model.IAddressBookModel;
import com.dorrovia.friggatrack.presenter.IAddressBookListPresenter;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.response.AddressBook;
import com.dorrovia.friggatrack.response.GetAddressBookResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.view.IAddressBookListView;

import java.util.ArrayList;
import java.util.List;

public class AddressBookListPresenterImpl implements IAddressBookListPresenter {
    private static final String TAG = "ADDRESS_BOOK_LIST.DPI";

    private final IAddressBookListView addressBookListView;
    private Context context;
    private final IAddressBookModel addressBookModel;
    /**
     * Set when a list request starts and cleared only inside the posted Runnable after processing.
     * Any refresh or loadMore call in between returns at once, and it is dropped rather than
     * queued.
     */
    private boolean locked;
    /**
     * Every entry loaded so far, in page order. The same list object is handed to the view on
     * every update.
     */
    private final List<AddressBook> mData = new ArrayList<>();
    /**
     * One listener serves every delete: success calls onDelete on the view, and failure shows the
     * message for the code.
     */
    private final IAddressBookModel.OnRequestListener onRequestListener = new IAddressBookModel.OnRequestListener() {
        @Override
        public void onResult(final boolean result, final int code) {

            addressBookListView.getHandler().post(new Runnable() {
                @Override
                public void run() {

                    addressBookListView.cancelProgressDialog();

                    if (result) {
                        addressBookListView.onDelete();
                    } else {
                        Toast.makeText(context, ErrorMsg.get(context, code), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // An expired session sends the user back to the login screen.
            logout.checkLogout(code);

        }
    };

    private INoAuthLogoutPresenter logout;

    public AddressBookListPresenterImpl(IAddressBookListView addressBookListView, Context context) {
        this.addressBookListView = addressBookListView;
        // The context parameter is not used, and the view must itself be a Context.
        this.context = (Context) addressBookListView;
        addressBookModel = new AddressBookModelImpl();
        logout = new NoAuthLogoutImpl(addressBookListView, this.context);
    }

    @Override
    public void refresh(String keyword) {
        Log.i(TAG, "refresh()");
        if (locked) return;

        locked = true;
        // Page 0 with PAGE_SIZE 20 asks for the first 20 entries. Refresh shows no progress
        // dialog.
        addressBookModel.list(keyword, 0, PAGE_SIZE, new IAddressBookModel.OnListListener() {
            @Override
            public void onLoadComplete(boolean result, final int code, final GetAddressBookResponse response) {
                // processResponse is posted to the UI thread, where the view reads the list.
                addressBookListView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(response, true);
                        locked = false;
                    }
                });
                logout.checkLogout(code);
            }
        });
    }

    @Override
    public void loadMore(String key) {
        Log.i(TAG, "loadMore()");
        if (locked) return;

        locked = true;
        addressBookListView.showProgressDialog();
        // The next page index is mData.size() / PAGE_SIZE. For example, with 40 entries loaded
        // this asks for page 2.
        addressBookModel.list(key, mData.size() / PAGE_SIZE, PAGE_SIZE, new IAddressBookModel.OnListListener() {
            @Override
            public void onLoadComplete(boolean result, final int code, final GetAddressBookResponse response) {
                addressBookListView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(response, false);
                        locked = false;
                    }
                });
                // Runs on the callback thread before the posted processing, so the dialog closes
                // before the new rows are handed over.
                addressBookListView.cancelProgressDialog();
                logout.checkLogout(code);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        AddressBook book = mData.get(position);
    }

    /**
     * Posts again to the handler, so the view gets the list in a later message even when called
     * from code already running on the UI thread.
     */
    private void onShowData(final List<AddressBook> data, final int newSize) {
        addressBookListView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                addressBookListView.onListResult(data, newSize);
            }
        });
    }

    /**
     * On refresh the old entries are cleared first. A refresh whose response or data is null
     * therefore leaves an empty list with newSize 0, while a failed loadMore keeps what was
     * already loaded. For example, with 20 loaded, a loadMore that returns 20 more leaves 40 in
     * mData and gives the view newSize 20.
     */
    private void processResponse(GetAddressBookResponse response, boolean refresh) {
        if (refresh) {
            mData.clear();
        }

        if (null == response) {
            onShowData(mData, 0);
            return;
        }

        List<AddressBook> data = response.getData();
        if (null == data) {
            onShowData(mData, 0);
            return;
        }

        mData.addAll(data);
        onShowData(mData, data.size());
    }

    @Override
    public void delete(int id) {
        // Delete neither checks nor sets locked, and it does not change mData. The list only
        // changes when a later refresh or loadMore runs.
        addressBookListView.showProgressDialog();
        addressBookListView.setProgressMsg(context.getString(R.string.bt_print_loading_info));
        addressBookModel.delete(id, onRequestListener);
    }
}
