// Stand-in for AMap's BitmapDescriptor: an icon drawn on the map.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public Drawable getDrawable(Context context) {
        return ContextCompat.getDrawable(context, resId);
    }
}
