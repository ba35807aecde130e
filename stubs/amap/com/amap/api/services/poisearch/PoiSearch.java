// Stand-in for AMap search's PoiSearch: searches a small local list of places by keyword, type, city and distance
// from the bound's centre, nearest first.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword, types, city;

        public Query(String keyword, String types, String city) {
            this.keyword = keyword;
            this.types = types;
            this.city = city;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /** The circle of radius metres around center. */
        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    /** Title, type, city code, latitude, longitude (around the device stand-in's default place). */
    private static final String[][] PLACES = {
            {"南池子大街8号", "门牌信息", "010", "39.9105", "116.4032"},
            {"北京市第一六六中学", "学校", "010", "39.9162", "116.4051"},
            {"东城区实验小学", "学校", "010", "39.9185", "116.4108"},
            {"王府井商务大厦", "商务住宅", "010", "39.9138", "116.4115"},
            {"前门东大街小区", "商务住宅", "010", "39.8992", "116.4012"},
            {"西单北大街120号", "门牌信息", "010", "39.9121", "116.3746"},
            {"天安门广场", "风景名胜", "010", "39.9033", "116.3915"},
            {"前门烤鸭店", "餐饮服务", "010", "39.8981", "116.3972"},
    };
    private static final int SUCCESS = 1000;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        // The context is not used here.
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // This always reports success, even when nothing is found, where AMap also returns
            // error codes for failed requests, and onPoiItemSearched is never called.
            if (listener != null) listener.onPoiSearched(new PoiResult(search()), SUCCESS);
        });
    }

    private ArrayList<PoiItem> search() {
        List<String> types = TextUtils.isEmpty(query.types) ? null : Arrays.asList(query.types.split("\\|"));
        List<String[]> found = new ArrayList<>();
        for (String[] p : PLACES) {
            // The keyword is a plain substring test on the title here, not AMap's own matching on
            // its servers.
            if (!TextUtils.isEmpty(query.keyword) && !p[0].contains(query.keyword)) continue;
            if (types != null && !types.contains(p[1])) continue;
            if (!TextUtils.isEmpty(query.city) && !query.city.equals(p[2])) continue;
            if (bound != null && distance(p) > bound.radius) continue;
            found.add(p);
        }
        if (bound != null) Collections.sort(found, (a, b) -> Double.compare(distance(a), distance(b)));
        ArrayList<PoiItem> items = new ArrayList<>();
        // All matches come back in one result, without AMap's paging.
        for (String[] p : found) items.add(new PoiItem(p[0], new LatLonPoint(Double.parseDouble(p[3]), Double.parseDouble(p[4])), p[2]));
        return items;
    }

    private double distance(String[] place) {
        return bound.center.distanceTo(new LatLonPoint(Double.parseDouble(place[3]), Double.parseDouble(place[4])));
    }
}
