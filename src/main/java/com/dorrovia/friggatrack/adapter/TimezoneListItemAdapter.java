/*
 * Lists the time zones from TimezoneArray.data as "(UTC±hh:mm) region" rows and highlights one
 * selected row in the primary colour. getTimeZoneString builds each label from the row's first and
 * third strings. The index set through setSelectedPosition takes effect the next time getView
 * binds that row.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.constants.TimezoneArray;

import java.util.Locale;

public class TimezoneListItemAdapter extends android.widget.BaseAdapter {

    private static final String TAG = "FGA.Timezone";
    private final Context context;
    private final String[][] mData;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public TimezoneListItemAdapter(Context context) {
        this.context = context;
        mData = TimezoneArray.data;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.timezone_list_item, null, true);
            holder = new ViewHolder();
            // The root of the inflated layout is itself the TextView, so it is stored directly.
            holder.edtTimezone = (TextView) convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the background and the text colour, because a recycled view may have
        // been the highlighted one.
        if (selectedPosition != -1 && position == selectedPosition) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.edtTimezone.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.edtTimezone.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.edtTimezone.setText(getTimeZoneString(position));
        return convertView;
    }

    private String getTimeZoneString(int position) {
        if (position < mData.length) {
            String[] item = mData[position];
            if (item.length == 3) {
                String region = item[0];
                String time;
                if (item[2] == null) {
                    time = "(UTC)";
                } else {
                    // Parses the offset in hours; the cast to int happens before the divide, so it
                    // truncates toward zero. Example: "-3.5" gives hour 3 and min 30, printed as
                    // (UTC-03:30). For "-0.5" the sign comes from zoneDif, giving (UTC-00:30). A
                    // non-numeric string makes Float.valueOf throw.
                    float zoneDif = Float.valueOf(item[2]);
                    int hour = Math.abs((int) zoneDif / 1);
                    int min = (int) ((Math.abs(zoneDif) - hour) * 60);

                    time = "(UTC" + (zoneDif >= 0 ? "+" : "-") + String.format(Locale.ENGLISH, "%02d", hour) + String.format(Locale.ENGLISH, ":%02d)", min);
                }
                return time + " " + region;
            }
        }
        // Reached for an out-of-range index or for a row without exactly three strings; that row
        // then shows an empty label.
        Log.e(TAG, "wrong timezone: index = " + position);
        return "";
    }

    class ViewHolder {
        TextView edtTimezone;
    }
}
