package com.dorrovia.friggatrack.callback;

import android.view.View;

import com.dorrovia.friggatrack.response.AddressBook;

/**
 * Gathers click listeners for address-book screens: editing, choosing, inputting, adding and
 * deleting an address, plus a scan button. Some pass the AddressBook, others only the clicked
 * View.
 */
public interface IViewClick {

    interface OnAddressEditClickListener {
        void onAddressEditClick(AddressBook address);
    }

    interface OnAddressClickListener {
        void onAddressClick(AddressBook address);
    }

    interface OnAddressInputClickListener {
        void onAddressInputClick(View view);
    }

    //添加地址簿
    interface OnAddressBookClickListener {
        void onAddressBookClick(View view);
    }

    //扫码
    interface OnSettingScanClickListener {
        /**
         * Named onClick, unlike the other listeners here, whose methods carry their own names.
         */
        void onClick(View view);
    }

    //地址簿
    interface OnAddressDeleteClickListener {
        /**
         * Gives the address book id, not the AddressBook.
         */
        void onAddressDeleteClick(int id);
    }
}
