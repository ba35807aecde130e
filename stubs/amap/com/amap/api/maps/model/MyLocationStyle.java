// Stand-in for AMap's MyLocationStyle: how the map shows the device's place.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public int type;
    public long interval;
    public boolean show = true;
    public int strokeColor = 0xff3f8fff, radiusFillColor = 0x303f8fff;
    public BitmapDescriptor icon;

    public MyLocationStyle myLocationType(int type) {
        // Type and interval are only stored here; AMap uses the type to follow the location and
        // the interval to time updates.
        this.type = type;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.show = show;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
