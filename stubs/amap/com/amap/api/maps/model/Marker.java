// Stand-in for AMap's Marker: a marker on the map (kept in the map's list until removed).
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    public final MarkerOptions options;
    private final List<Marker> markers;
    private final Runnable redraw;

    public Marker(MarkerOptions options, List<Marker> markers, Runnable redraw) {
        this.options = options;
        this.markers = markers;
        this.redraw = redraw;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void remove() {
        markers.remove(this);
        redraw.run();
    }
}
