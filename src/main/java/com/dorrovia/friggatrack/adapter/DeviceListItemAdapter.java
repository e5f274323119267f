/*
 * RecyclerView adapter for the device list: each row shows a status icon chosen from status and
 * device type, the device id, start and last report times, the last reported temperature with its
 * unit, and an optional personal reference. notifyDataSetChanged(List) copies the incoming list so
 * rows bind from a snapshot.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.response.GetDevicesResponse;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListItemAdapter extends BaseAdapter<DeviceListItemAdapter.ViewHolder> {

    private List<GetDevicesResponse.DeviceItem> mDataList;
    /**
     * Static so the static holder can format temperatures through it; every instance shares the
     * context of the adapter built last.
     */
    private static Context context;

    public DeviceListItemAdapter(Context context) {
        super(context);
        DeviceListItemAdapter.context = context;
    }

    public void notifyDataSetChanged(List<GetDevicesResponse.DeviceItem> dataList) {
        // A copy: the presenter fills its list on the network thread, while the list is shown.
        mDataList = dataList == null ? null : new ArrayList<>(dataList);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater(). inflate(R.layout.device_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Reads the snapshot, not the caller's list, so later changes there appear only after the
        // next notifyDataSetChanged(List).
        holder.setData(mDataList.get(position));
    }

    static class ViewHolder extends RecyclerView. ViewHolder {
        final ImageView img;
        final TextView deviceId;
        final TextView startTime;
        final TextView latestUpload;
        final TextView personalReference;
        final TextView tv_lastReportedTemp;
        ViewHolder(final View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.imgStatus);
            deviceId = itemView.findViewById(R.id.deviceId);
            startTime = itemView.findViewById(R.id.startTime);
            latestUpload = itemView.findViewById(R.id.latestUpload);
            personalReference = itemView.findViewById(R.id.personalReference);
            tv_lastReportedTemp = itemView.findViewById(R.id.tv_lastReportedTemp);
        }

        void setData(final GetDevicesResponse.DeviceItem device) {
            if (device != null) {
                float temp = device.getLastReportedTemp();
                img.setImageResource(Utils.getDeviceStatusIcon(device.getStatus(),
                        device.getDeviceType()));
                deviceId.setText(device.getDeviceId());
                startTime.setText(Utils.getDateTimeStringShort(device.getStarted()));
                // A last report time equal to Long.MAX_VALUE - 1 is shown as a dash placeholder
                // instead of a date.
                String lastTime = device.getLastReportedTime() != Long.MAX_VALUE - 1 ?
                        Utils.getDateTimeStringShort(device.getLastReportedTime())
                            : "          --          ";
                latestUpload.setText(lastTime);
                // Value and unit are both worked out by Sensor for the "temp" key and joined with
                // no space.
                tv_lastReportedTemp.setText(Sensor.getValueString(context, "temp", temp) + Sensor.getUnitString("temp"));
                personalReference.setText(device.getPersonal());
                // INVISIBLE rather than GONE keeps the space the reference takes in the layout.
                personalReference.setVisibility(TextUtils.isEmpty(device.getPersonal()) ?
                        View.INVISIBLE : View.VISIBLE);
            }
        }
    }
}
