// Stand-in for AMap 3D map SDK's AMapException (the served SDK draws through native libraries).
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
