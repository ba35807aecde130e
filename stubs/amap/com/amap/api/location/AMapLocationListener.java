// Stand-in for AMap location's AMapLocationListener (AMap jars need the phone's native libraries and AMap's servers; not used).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
