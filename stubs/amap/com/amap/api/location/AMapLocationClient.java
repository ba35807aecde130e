// Stand-in for AMap location's AMapLocationClient: answers the device's place from the settings (see AMapLocation), once or every 2 s until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long INTERVAL = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locate = this::locate;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    /** The place comes from the settings, so the context's services are not needed. */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    private void locate() {
        // Repeats every fixed 2 s unless the request is one-time. AMap's client takes the interval
        // from the option, which has none here.
        if (!option.isOnceLocation() && !option.isOnceLocationLatest()) handler.postDelayed(locate, INTERVAL);
        if (listener != null) listener.onLocationChanged(AMapLocation.fromSettings(option.isNeedAddress()));
    }
}
