// Stand-in for AMap's TextureMapView: a plain map that draws the markers (icon and title) and the device's place around the camera target.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

public class TextureMapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean paused;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xffeef0e6);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.lat")) {
            map.camera = new CameraPosition(new LatLng(savedInstanceState.getDouble("amap.lat"), savedInstanceState.getDouble("amap.lng")),
                    savedInstanceState.getFloat("amap.zoom"), 0f, 0f);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("amap.lat", map.camera.target.latitude);
        outState.putDouble("amap.lng", map.camera.target.longitude);
        outState.putFloat("amap.zoom", map.camera.zoom);
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        map.markers.clear();
    }

    /** Web Mercator with 256 dp tiles at the camera's zoom, the target in the middle. */
    private PointF toScreen(LatLng p) {
        CameraPosition c = map.camera;
        // The camera's tilt and bearing are ignored here, so the view is always flat and north up,
        // while AMap applies both.
        double scale = 256 * Math.pow(2, c.zoom) * getResources().getDisplayMetrics().density;
        double x = (p.longitude - c.target.longitude) / 360 * scale;
        double y = (mercator(c.target.latitude) - mercator(p.latitude)) / (2 * Math.PI) * scale;
        return new PointF((float) (getWidth() / 2 + x), (float) (getHeight() / 2 + y));
    }

    private static double mercator(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private void drawIcon(Canvas canvas, BitmapDescriptor icon, PointF at) {
        // A marker with no icon draws nothing here, where AMap shows its default marker.
        if (icon == null) return;
        Drawable d = icon.getDrawable(getContext());
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : size, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : size;
        d.setBounds((int) at.x - w / 2, (int) at.y - h, (int) at.x + w / 2, (int) at.y);
        d.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paused) return;
        MyLocationStyle style = map.getMyLocationStyle();
        LatLng device = AMap.device();
        if (map.isMyLocationEnabled() && style.show && device != null) {
            PointF at = toScreen(device);
            // The circle keeps a fixed 12 dp radius here, where AMap sizes it to the location's
            // accuracy.
            float r = 12 * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.radiusFillColor);
            canvas.drawCircle(at.x, at.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style.strokeColor);
            canvas.drawCircle(at.x, at.y, r, paint);
            drawIcon(canvas, style.icon, at);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff333333);
        for (Marker marker : map.markers) {
            PointF at = toScreen(marker.getPosition());
            drawIcon(canvas, marker.getIcon(), at);
            // Titles are always drawn under the marker here; AMap shows a title only in the info
            // window of a tapped marker.
            if (marker.getTitle() != null) canvas.drawText(marker.getTitle(), at.x, at.y + paint.getTextSize(), paint);
        }
    }
}
