package com.dorrovia.friggatrack.callback;

import com.dorrovia.friggatrack.bean.LocationBean;

/**
 * Delivers a location result as a success flag, a LocationBean and an int code.
 */
public interface ILocation {
    interface OnLocationListener {
        void onReveiveLocation(boolean isSuccess, LocationBean location, int code);
    }
}
