// Stand-in for AMap 3D map SDK's MapsInitializer (the served SDK draws through native libraries): the settings read by the com/autonavi files, at their defaults.
package com.amap.api.maps;

public class MapsInitializer {
    public static boolean isLoadWorldVectorMap() {
        return false;
    }

    public static boolean getNetWorkEnable() {
        return true;
    }

    public static String getWorldVectorOfflineMapStyleFilePath() {
        return null;
    }

    public static String getWorldVectorOfflineMapStyleAssetsPath() {
        return null;
    }
}
