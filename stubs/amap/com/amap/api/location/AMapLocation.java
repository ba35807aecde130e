// Stand-in for AMap location's AMapLocation: a fix read from the device settings.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String cityCode = "";

    AMapLocation() {
        super("amap");
    }

    /** The device's place: system properties device.lat, device.lon and device.city (city code); no fix (error 12) if unreadable. */
    static AMapLocation fromSettings(boolean withAddress) {
        AMapLocation location = new AMapLocation();
        try {
            // The fix comes from system properties, not from the GPS, network or AMap servers that
            // AMap's SDK uses.
            location.setLatitude(Double.parseDouble(System.getProperty("device.lat", "39.908722")));
            location.setLongitude(Double.parseDouble(System.getProperty("device.lon", "116.397499")));
            if (withAddress) location.cityCode = System.getProperty("device.city", "010");
        } catch (NumberFormatException e) {
            location.errorCode = 12;
        }
        return location;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCityCode() {
        return cityCode;
    }
}
