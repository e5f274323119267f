// Stand-in for AMap 3D map SDK's CustomMapStyleOptions (the served SDK draws through native libraries): the getters the com/autonavi files read, all unset.
package com.amap.api.maps.model;

public class CustomMapStyleOptions {
    /**
     * Always false in this stub; the SDK returns what setEnable stored.
     */
    public boolean isEnable() {
        return false;
    }

    public byte[] getStyleData() {
        return null;
    }

    public String getStyleId() {
        return null;
    }

    public byte[] getStyleDataOversea() {
        return null;
    }

    public String getStyleDataOverseaPath() {
        return null;
    }
}
