/*
 * ListView adapter for picking an address: each row shows name, address and a phone number masked
 * the same way as the address book rows, and tapping a row passes its AddressBook to the listener
 * given to the constructor. The list arrives through notifyDataSetChanged(List) and is kept by
 * reference.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.IViewClick;
import com.dorrovia.friggatrack.response.AddressBook;

import java.util.List;

public class AddressListItemAdapter extends android.widget.BaseAdapter{
    /**
     * Static, so every instance shares the context of the adapter built last; getView inflates
     * with it.
     */
    private static Context context;
    private List<AddressBook> mAddressBookList;
    private IViewClick.OnAddressClickListener onAddressClickListener;

    public AddressListItemAdapter(Context context,IViewClick.OnAddressClickListener onAddressClickListener) {
        AddressListItemAdapter.context = context;
        this.onAddressClickListener = onAddressClickListener;
    }

    public void notifyDataSetChanged(List<AddressBook> addressBookList) {
        mAddressBookList = addressBookList;
        super.notifyDataSetChanged();
    }

   @Override
   public int getCount() {
        return mAddressBookList == null ? 0 : mAddressBookList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null; getView reads entries from the list directly instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A fresh row gets its holder stored as the view tag; a recycled row reuses that tag, so
        // findViewById runs once per row view.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.address_list_item, null,true);
            viewHolder = new ViewHolder(view,onAddressClickListener);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();

        }

        // Assumes a non-null list, which holds whenever getCount is above zero.
        viewHolder.setData(mAddressBookList.get(i));
        return view;
    }

    /**
     * Used only as a field holder for ListView rows; the RecyclerView base supplies no recycling
     * here.
     */
    static class ViewHolder extends RecyclerView. ViewHolder {
        final View layoutRoot;
        final TextView tvName;
        final TextView tvPhone;
        final TextView tvAddress;
        private IViewClick.OnAddressClickListener onAddressClickListener;

        ViewHolder(final View itemView, IViewClick.OnAddressClickListener onAddressClickListener) {
            super(itemView);

            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            this.onAddressClickListener = onAddressClickListener;
        }

        void setData(final AddressBook addressBook) {
            if (addressBook != null) {
                tvName.setText(addressBook.getName());
                tvAddress.setText(addressBook.getAddress());

                String phone = addressBook.getPhone();
                // Expects countrycode_number; any other shape blanks the phone field.
                if(!TextUtils.isEmpty(phone) && phone.split("_").length == 2) {
                    String [] phones = phone.split("_");
                    String code = phones[0];
                    String number = phones[1];

                    int length = number.length();
                    int start;
                    int len;
                    int end = length-1;
                    // Hides a centred span: 7 digits give len 4, start 1, end 5, so 1234567
                    // becomes 1****67; 4 digits give len 2, start 1, end 3, so 1234 becomes 1**4.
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
                    // Numbers shorter than three digits stay unmasked; len never exceeds 4, so it
                    // stays within the ten-star string.
                    if(length >= 3){
                        String echo = "**********";
                        echo = echo.substring(0, len);
                        number = number.substring(0,start) + echo + number.substring(end, length);
                    }

                    phone = "+" + code + " " + number;
                    tvPhone.setText(phone);
                }else {
                    tvPhone.setText("");
                }

                // Replaced on each bind so the tap reports the entry now shown.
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
