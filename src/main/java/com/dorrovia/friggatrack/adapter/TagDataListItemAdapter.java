/*
 * Lists timed temperature readings in a ListView, newest first, and colours a row red when its
 * reading lies outside the given threshold. notifyDataSetChanged must supply the readings and the
 * Threshold together, because each row with a usable reading is compared against
 * threshold.getMax() and getMin().
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.response.TimeValue;
import com.dorrovia.friggatrack.response.chart.Threshold;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.List;

public class TagDataListItemAdapter extends android.widget.BaseAdapter {
    private final Context context;
    private List<TimeValue> mDataList;
    /**
     * Must be non-null whenever a row with a usable reading is bound, because setData dereferences
     * it without a check.
     */
    private Threshold threshold;

    public TagDataListItemAdapter(Context context) {
        this.context = context;
    }

    public void notifyDataSetChanged(List<TimeValue> dataList, Threshold threshold) {
        this.mDataList = dataList;
        this.threshold = threshold;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Returns null for every position; rows are reached only through getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position 0 shows the last list element. Example: with 5 readings, position 0 binds index 4
     * and position 4 binds index 0.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tag_list_item, null, true);
            holder = new ViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Newest entries first
        holder.setData(mDataList.get(mDataList.size() - 1 - position));
        return convertView;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final Context context;
        final TextView tvData;
        final TextView tvDateTime;

        ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            tvData = itemView.findViewById(R.id.edtAlarmName);
            tvDateTime = itemView.findViewById(R.id.edtMsgData);
        }

        void setData(TimeValue item) {

            Float float_temp = item.getVal();
            String status = "";
            String data = "";
            // Both colours are reset to black on every bind so that a recycled row that was red
            // does not carry the colour over.
            tvData.setTextColor(Color.BLACK);
            tvDateTime.setTextColor(Color.BLACK);
            String timedata = Utils.getFormatDateString(item.getTime(), "HH:mm:ss dd/MM/yyyy");
            // The two sentinel readings, Float.MAX_VALUE and Constant.INVALID_TEMP, show "-"
            // instead of a number and skip the threshold check.
            if (float_temp == Float.MAX_VALUE) {
                tvData.setText("-");
            } else if (float_temp == Constant.INVALID_TEMP) {
                tvData.setText("-");
            } else {
                // Example: with max 8 and min 2, a reading of 9.5 turns both texts red and shows
                // "9.5" plus the temperature unit plus " ↑". A reading exactly equal to a bound
                // stays black with no arrow.
                if (float_temp > threshold.getMax() || float_temp < threshold.getMin()) {
                    tvData.setTextColor(Color.RED);
                    tvDateTime.setTextColor(Color.RED);
                    if (float_temp > threshold.getMax()) {
                        status = " ↑";
                    } else if (float_temp < threshold.getMin()) {
                        status = " ↓";
                    }
                }
                data = float_temp + Sensor.getUnitString("temp") + status;
                tvData.setText(data);
            }
            tvDateTime.setText(timedata);
        }
    }
}
