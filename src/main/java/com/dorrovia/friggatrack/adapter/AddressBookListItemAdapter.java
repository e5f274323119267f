/*
 * RecyclerView adapter for the address book screen: each row shows a contact's name, address and a
 * partly masked phone number, and offers edit, delete and whole-row clicks. The caller hands in
 * the list through notifyDataSetChanged(List). Rows are built with whatever listeners the adapter
 * holds when each holder is created, so the edit and delete setters must be called before rows
 * first appear. Clicks pass the whole AddressBook to the edit and row listeners and only its id to
 * the delete listener.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.IViewClick;
import com.dorrovia.friggatrack.response.AddressBook;

import java.util.List;

public class AddressBookListItemAdapter extends BaseAdapter<AddressBookListItemAdapter.ViewHolder> {
    private static Context context;
    private List<AddressBook> mAddressBookList;
    private IViewClick.OnAddressEditClickListener onEditClickListener;
    private IViewClick.OnAddressDeleteClickListener onDeleteClickListener;
    private IViewClick.OnAddressClickListener onAddressClickListener;

    public AddressBookListItemAdapter(Context context) {
        super(context);
        AddressBookListItemAdapter.context = context;
    }

    public AddressBookListItemAdapter(Context context,IViewClick.OnAddressClickListener onAddressClickListener) {
        super(context);
        AddressBookListItemAdapter.context = context;
        this.onAddressClickListener = onAddressClickListener;
    }

    public void setOnEditClickListener(IViewClick.OnAddressEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    public void setOnDeleteClickListener(IViewClick.OnAddressDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Keeps the caller's list by reference and redraws every row; a null list shows no rows.
     */
    public void notifyDataSetChanged(List<AddressBook> addressBookList) {
        mAddressBookList = addressBookList;
        super.notifyDataSetChanged();
    }

    @Override
    public AddressBookListItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are copied into the holder here, so a listener set after a holder exists never
        // reaches that holder.
        return new AddressBookListItemAdapter.ViewHolder(getInflater(). inflate(R.layout.address_book_list_item, parent, false),onEditClickListener, onDeleteClickListener, onAddressClickListener);
    }

    @Override
    public void onBindViewHolder(AddressBookListItemAdapter.ViewHolder holder, final int position) {
        // Only called for positions below getItemCount, so the list is non-null here.
        holder.setData(mAddressBookList.get(position));
    }

    @Override
    public int getItemCount() {
        return mAddressBookList == null ? 0 : mAddressBookList.size();
    }

    /**
     * Static nested holder, so it reaches the listeners only through the references given to its
     * constructor.
     */
    static class ViewHolder extends RecyclerView. ViewHolder {
       final View layoutRoot;
        final TextView tvName;
        final TextView tvPhone;
        final TextView tvAddress;
       final LinearLayout lvEdit;
       final LinearLayout lvDelete;
        private IViewClick.OnAddressEditClickListener onEditClickListener;
        private IViewClick.OnAddressDeleteClickListener onDeleteClickListener;
        private IViewClick.OnAddressClickListener onAddressClickListener;

        ViewHolder(final View itemView, IViewClick.OnAddressEditClickListener onEditClickListener, IViewClick.OnAddressDeleteClickListener onDeleteClickListener,IViewClick.OnAddressClickListener onAddressClickListener) {
            super(itemView);

           layoutRoot = itemView.findViewById(R.id.layoutRoot);
            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvAddress = itemView.findViewById(R.id.tvAddress);
           lvEdit = itemView.findViewById(R.id.lvEdit);
           lvDelete = itemView.findViewById(R.id.lvDelete);
            this.onEditClickListener = onEditClickListener;
            this.onDeleteClickListener = onDeleteClickListener;
            this.onAddressClickListener = onAddressClickListener;
        }

        /**
         * A null entry leaves the row's previous text and click handlers in place.
         */
        void setData(final AddressBook addressBook) {
            if (addressBook != null) {
                tvName.setText(addressBook.getName());
                tvAddress.setText(addressBook.getAddress());

                String phone = addressBook.getPhone();
                // Stored phones have the form countrycode_number; anything else, including a
                // number with a second underscore, shows an empty phone field.
                if(!TextUtils.isEmpty(phone) && phone.split("_").length == 2) {
                    String [] phones = phone.split("_");
                    String code = phones[0];
                    String number = phones[1];

                    int length = number.length();
                    int start;
                    int len;
                    int end = length-1;
                    // Picks a middle span to hide: for 11 digits, len 4, start (11-4)/2 = 3, end
                    // 7, so 13812345678 becomes 138****5678; for 5 digits, len 2, start 1, end 3,
                    // so 12345 becomes 1**45.
                    if(length >= 6) {
                        len = 4;
                        start = (length - len)/2;
                        end = start + len;
                    }else if(length >=3){
                        len = length/2;
                        start = (length - len) /2;
                        end = start + len;
                    }else{
                        len = 4;
                        start = 1;
                    }

                    // Numbers under three digits are shown in full; len is at most 4 here, so
                    // cutting the ten-star string never runs past its end.
                    if(length >= 3){
                        String echo = "**********";
                        echo = echo.substring(0, len);
                        number = number.substring(0,start) + echo + number.substring(end, length);
                    }

                    // With code 86 the row reads +86 138****5678.
                    phone = "+" + code + " " + number;
                    tvPhone.setText(phone);
                }else {
                    tvPhone.setText("");
                }

               // Handlers are set again on every bind so they act on the entry now in this row.
               lvEdit.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       onEditClickListener.onAddressEditClick(addressBook);
                   }
               });

               lvDelete.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       onDeleteClickListener.onAddressDeleteClick(addressBook.getId());
                   }
               });

               layoutRoot.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       onAddressClickListener.onAddressClick(addressBook);
                   }
               });
            }
        }
    }
}
