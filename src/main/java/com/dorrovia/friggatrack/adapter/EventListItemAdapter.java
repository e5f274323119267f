/*
 * ListView adapter for the tag event log: each row shows an event name picked from its type code,
 * the account (or a public-account label when the email is empty), the description, a result icon
 * and a formatted time. The list is kept by reference from notifyDataSetChanged(List). A row tap
 * passes its EventBean to the ITagEventClick given to the constructor, but only when the event has
 * a description.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.EventBean;
import com.dorrovia.friggatrack.callback.ITagEventClick;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.List;

public class EventListItemAdapter extends android.widget.BaseAdapter {

    private final Context context;
    private List<EventBean> mDataList;
    private ITagEventClick iTagEventClick;

    public EventListItemAdapter(Context context, ITagEventClick iTagEventClick) {
        this.context = context;
        this.iTagEventClick = iTagEventClick;
    }

    public void notifyDataSetChanged(List<EventBean> dataList) {
        mDataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null; getView reads the list directly.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        // A new row view gets a holder in its tag; recycled views reuse it, so lookups run once
        // per view.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.event_list_item, null,true);
            viewHolder = new ViewHolder(context, view);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();

        }

        viewHolder.setData(mDataList.get(position));
        return view;
    }

    /**
     * Inner holder for ListView rows; it keeps its own context for string lookups.
     */
    class ViewHolder extends RecyclerView. ViewHolder {
        final Context context;
        final View layoutContainer;
        final TextView tvName;
        final TextView tvAccount;
        final TextView tvLocation;
        final TextView tvDateTime;
        final ImageView imgResult;
        ViewHolder(Context c,final View itemView) {
            super(itemView);
            context = c;
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            tvName = itemView.findViewById(R.id.edtAlarmName);
            tvAccount = itemView.findViewById(R.id.edtMsgData);
            tvLocation = itemView.findViewById(R.id.edtThreshold);
            tvDateTime = itemView.findViewById(R.id.edtDateTime);
            imgResult = itemView.findViewById(R.id.imgResult);
        }

        void setData(final EventBean item) {
            int type = item.getType();
            String name = "";
            // Types 1 to 4 map to start, set tag params, read data and stop; any other type, such
            // as 0 or 5, gets the unknown label.
            switch (type) {
                case 1:
                    name = context.getString(R.string.tag_event_name_start);
                    break;
                case 2:
                    name = context.getString(R.string.tag_event_name_set_tag_params);
                    break;
                case 3:
                    name = context.getString(R.string.tag_event_name_read_data);
                    break;
                case 4:
                    name = context.getString(R.string.tag_event_name_stop_data);
                    break;
                default:
                    name = context.getString(R.string.tag_event_name_unknown);
                    break;
            }

            layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   iTagEventClick.clickCallback(item);
                }
            });

            // A disabled container does not fire its click listener, so events with an empty
            // description cannot be tapped; getDesc must not return null here.
            if(item.getDesc().isEmpty()){
                layoutContainer.setEnabled(false);
            }else {
                layoutContainer.setEnabled(true);
            }

           // Result 1 shows the on icon; every other value shows off.
           imgResult.setImageResource(item.getResult() == 1 ? R.mipmap.on:R.mipmap.off);
           tvName.setText(name);
           // getEmail must be non-null too; empty means no account and shows the public label.
           tvAccount.setText(item.getEmail().isEmpty() ? context.getString(R.string.tag_event_account_public) : item.getEmail());
           tvLocation.setText(item.getDesc());
           // Pattern puts hours, minutes and seconds before day and month, with no year.
           tvDateTime.setText(Utils.getFormatDateString(item.getTime(), "HH:mm:ss dd/MM"));
        }
    }

}
