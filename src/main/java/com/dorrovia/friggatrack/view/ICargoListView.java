/*
 * Cargo list callbacks: one delivers loaded items together with a total count, and the other
 * delivers a changed list for the view to redisplay.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.response.GetCargosResponse;

import java.util.List;

public interface ICargoListView extends IBaseView {
    void onCargoListResult(List<GetCargosResponse.CargoItem> data, int total);

    void onDataChange(List<GetCargosResponse.CargoItem> data);
}
