/*
 * Shows report summaries in RecyclerView rows: a status icon chosen by Utils.getReportStatusIcon,
 * the short end date-time, the destination and the receiver. Callers hand in each new list through
 * notifyDataSetChanged, and the other methods read that list.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.ReportListItemBean;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.List;

public class ReportListItemAdapter extends BaseAdapter<ReportListItemAdapter.ViewHolder> {
    /**
     * Kept by reference; null gives a count of zero.
     */
    private List<ReportListItemBean> mDataList;

    public ReportListItemAdapter(Context context) {
        super(context);
    }

    public void notifyDataSetChanged(List<ReportListItemBean> dataList) {
        this.mDataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ReportListItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.report_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReportListItemAdapter.ViewHolder holder, int position) {
        holder.setData(mDataList.get(position));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView img;
        /**
         * The field names differ from the layout ids they are bound to: ended shows the end time,
         * and destination and receiver fill the other two text views.
         */
        final TextView ended;
        final TextView destination;
        final TextView receiver;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.imgStatus);
            ended = itemView.findViewById(R.id.edtAlarmName);
            destination = itemView.findViewById(R.id.edtMsgData);
            receiver = itemView.findViewById(R.id.edtThreshold);
        }

        /**
         * Expects a non-null item. All four views are set on every bind, so a recycled row keeps
         * nothing from its earlier item.
         */
        void setData(ReportListItemBean item) {
            img.setImageResource(Utils.getReportStatusIcon(item.getStatus()));
            ended.setText(Utils.getDateTimeStringShort(item.getEnded()));
            destination.setText(item.getDestination());
            receiver.setText(item.getReceiver());
        }
    }
}
