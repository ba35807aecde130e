// Stand-in for AMap's MarkerOptions: what a marker shows and where.
package com.amap.api.maps.model;

public class MarkerOptions {
    String title;
    boolean draggable;
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        // The value is only stored: nothing here lets a marker be dragged, unlike AMap's draggable
        // markers.
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
