/*
 * Supplies the rows of a list of tag files: each row shows an entry's description, uploader and
 * short date/time, and tapping its thumbnail passes the full URL and file name to an IThumbnail
 * callback. The caller sets the data through notifyDataSetChanged(List), which stores the list and
 * triggers a redraw. getCount and getView then read that same list. Rows are reused through a
 * holder kept in each view's tag.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.IThumbnail;
import com.dorrovia.friggatrack.model.Config;
import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.List;

public class FileListItemAdapter extends BaseAdapter {
    private List<QueryTagDetailResponse.FileInfo> mDataList;
    private final Context context;
    private IThumbnail iThumbnail;

    public FileListItemAdapter(Context context, IThumbnail iThumbnail) {
        this.context = context;
        this.iThumbnail = iThumbnail;
    }

    /**
     * Stores the caller's list reference as is and then asks the base adapter to redraw, so later
     * changes to that list show up on the next redraw.
     */
    public void notifyDataSetChanged(List<QueryTagDetailResponse.FileInfo> dataList) {
        mDataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means no rows, so the adapter is safe to attach before any data has been
        // set.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids are not stable if entries are inserted or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so the findViewById lookups
        // happen once per inflated row rather than on every bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.file_list_item, null, true);
            holder = new ViewHolder(context, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Position i is valid here because getCount reported the size of this same list.
        holder.setData(mDataList.get(i));

        return view;
    }

    /**
     * 自定义的ViewHolder, 减少findViewById调用次数.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final Context context;
        final TextView tvType;
        final TextView tvDateTime;
        final TextView tvUploader;
        final ImageView imgThumbnail;

        ViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            tvType = view.findViewById(R.id.tvType);
            tvDateTime = view.findViewById(R.id.tvDate);
            tvUploader = view.findViewById(R.id.tvUploader);
            imgThumbnail = view.findViewById(R.id.imgThumbnail);
        }

        /**
         * Rebinds every field on each call, because a recycled row still holds the previous
         * entry's texts and listener.
         */
        void setData(QueryTagDetailResponse.FileInfo item) {

            String url = item.getUrl();
            String fileName = item.getFileName();
            String uploader = item.getUploader();
            String desc = item.getDesc();
            Long time = item.getTime();

            // The listener is replaced on every bind so that a recycled row reports the entry it
            // currently shows, not one it showed earlier.
            imgThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored URL is appended to Config.getDomain(), so the callback receives a
                    // full address rather than the relative one kept in the entry.
                    iThumbnail.clickCallback(Config.getDomain() + url, fileName);
                }
            });
            tvType.setText(desc);
            tvUploader.setText(uploader);
            tvDateTime.setText(Utils.getDateTimeStringShort(time));
        }
    }
}
