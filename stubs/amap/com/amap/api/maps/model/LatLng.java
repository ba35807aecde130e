// Stand-in for AMap's LatLng (AMap jars need the phone's native libraries and AMap's servers; not used).
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // The values are kept as given, while AMap clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
