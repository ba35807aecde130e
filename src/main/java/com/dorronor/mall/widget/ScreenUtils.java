/*
 * Returns the default display's real metrics, which include areas taken by system decorations such
 * as the navigation bar.
 */
package com.dorronor.mall.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Objects;

public class ScreenUtils {

    public static DisplayMetrics getScreenPixels(Context context){
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Fails fast with a NullPointerException if the context returns no window service.
        Objects.requireNonNull(wm);
        Display d = wm.getDefaultDisplay();
        d.getRealMetrics(mDisplayMetrics);

        return mDisplayMetrics;
    }
}
