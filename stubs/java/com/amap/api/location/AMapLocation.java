// Stand-in for AMap's location SDK (com.amap.api:location; the served 11.1.001 jar dies on a class it lacks): one
// location result, the device's fix with an error code of 0, or no fix with a non-zero code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String address;
    private final String description;

    AMapLocation(Location fix, String address) {
        super(fix);
        this.errorCode = 0;
        this.address = address;
        this.description = fix.getLatitude() + "," + fix.getLongitude();
    }

    AMapLocation(int errorCode, String description) {
        super("lbs");
        this.errorCode = errorCode;
        this.address = "";
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }
}
