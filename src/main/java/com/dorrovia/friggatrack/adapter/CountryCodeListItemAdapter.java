/*
 * ListView adapter for picking a country code: each entry in the given array is a "country,code"
 * string shown in two text views, and rows are reused through a holder stored in the view tag.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;

public class CountryCodeListItemAdapter extends android.widget.BaseAdapter{
    private final String[] mData;
    private final Context context;

    public CountryCodeListItemAdapter(Context context, String[] data) {
        this.context = context;
        mData = data;
    }

   @Override
   public int getCount() {
        // A null array gives an empty list.
        return mData == null ? 0 : mData.length;
    }

   @Override
   public Object getItem(int i) {
       // Returns the raw string; getView passes it to the holder.
       return mData[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.country_code_item, null,true);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.setData((String)getItem(i));
        return view;
    }

    class ViewHolder{
       final TextView edtCountry;
       final TextView edtCode;

        ViewHolder(View view) {
            edtCountry = view.findViewById(R.id.country);
            edtCode = view.findViewById(R.id.code);
        }

        /**
         * Splits on the comma; an entry without exactly one comma leaves both text views
         * untouched, keeping a recycled row's old text.
         */
        void setData(final String country_code){
            String[] country_codes = country_code.split(",");
            if(country_codes.length == 2){
                edtCountry.setText(country_codes[0]);
                edtCode.setText(country_codes[1]);
            }
        }
    }
}
