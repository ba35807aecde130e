// Stand-in for AMap search's PoiItem: a found place.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final LatLonPoint latLonPoint;
    private final String cityCode;

    public PoiItem(String title, LatLonPoint latLonPoint, String cityCode) {
        this.title = title;
        this.latLonPoint = latLonPoint;
        this.cityCode = cityCode;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getTitle() {
        return title;
    }
}
