// Stand-in for AMap's AMap: the map's markers, camera and my-location settings, drawn by TextureMapView.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final List<Marker> markers = new ArrayList<>();
    CameraPosition camera;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private final TextureMapView view;

    AMap(TextureMapView view) {
        this.view = view;
        LatLng device = device();
        camera = new CameraPosition(device == null ? new LatLng(0, 0) : device, 10f, 0f, 0f);
    }

    /** The device's place, from the system properties device.lat and device.lon (as the location stand-in); null if unreadable. */
    static LatLng device() {
        try {
            return new LatLng(Double.parseDouble(System.getProperty("device.lat", "39.908722")),
                    Double.parseDouble(System.getProperty("device.lon", "116.397499")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Moves the camera; the callback hears the end after the duration. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        // The camera jumps at once and onFinish follows after the duration. onCancel is never
        // called here, whereas AMap calls it when an animation is interrupted.
        camera = update.position;
        view.invalidate();
        if (callback != null) view.postDelayed(callback::onFinish, durationMs);
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }
}
