/*
 * RecyclerView adapter listing cargo types: each row shows the cargo name and the minimum and
 * maximum temperature of its first alert, followed by a unit label chosen from the stored
 * temperature unit. The list is kept by reference from notifyDataSetChanged(List), and
 * getCargoItem lets callers fetch the entry at a position.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.response.GetCargosResponse;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Storage;
import com.dorrovia.friggatrack.view.bean.Alert;

import java.util.List;

public class CargoListItemAdapter extends BaseAdapter<CargoListItemAdapter.ViewHolder> {

    private List<GetCargosResponse.CargoItem> mDataList;
    /**
     * Static because the static holder reads string resources through it; the adapter constructed
     * last supplies it for all instances.
     */
    private static Context context;

    public CargoListItemAdapter(Context context) {
        super(context);
        CargoListItemAdapter.context = context;
    }

    public void notifyDataSetChanged(List<GetCargosResponse.CargoItem> dataList) {
        mDataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * No bounds or null check; call only with a position below getItemCount.
     */
    public GetCargosResponse.CargoItem getCargoItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater(). inflate(R.layout.cargo_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.setData(mDataList.get(position));
    }

    static class ViewHolder extends RecyclerView. ViewHolder {
        final TextView btnName;
        final TextView tvMin;
        final TextView tvMax;
        ViewHolder(final View itemView) {
            super(itemView);
            btnName = itemView.findViewById(R.id.btnName);
            tvMin = itemView.findViewById(R.id.tvMin);
            tvMax = itemView.findViewById(R.id.tvMax);
        }

        void setData(final GetCargosResponse.CargoItem cargoItem) {
            if (cargoItem != null) {
                btnName.setText(cargoItem.getName());

                String tempUnit = "";
                // Unit 0 selects the degree label, any other value the Fahrenheit label.
                if(Storage.getTempUnit() == 0){
                    tempUnit = context.getResources().getString(R.string.degree);
                }else {
                    tempUnit = context.getResources().getString(R.string.fahrenheit);
                }

                // Reads alert 0 only, so each cargo must carry at least one alert or binding
                // throws.
                tvMin.setText(Sensor.getValue("temp", cargoItem.getAlerts().get(0).getMin())+ tempUnit);
                tvMax.setText(Sensor.getValue("temp", cargoItem.getAlerts().get(0).getMax())+ tempUnit);

            }
        }
    }
}
