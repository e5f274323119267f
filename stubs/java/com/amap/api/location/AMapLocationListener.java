// Stand-in for AMap's location SDK (com.amap.api:location; the served 11.1.001 jar dies on a class it lacks): the
// callback that receives each location result.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
