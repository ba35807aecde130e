/*
 * Call assistActivity after setContentView, because it reads the first child of the content frame
 * and adds a global layout listener to it. That listener keeps the otherwise unreferenced instance
 * alive. On each layout it compares the visible window height with the root view's height.
 */
package com.dorronor.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen activities do not shrink for the soft keyboard: this resizes the content to the
 * visible area whenever that changes.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View child;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        params = (FrameLayout.LayoutParams) child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        // Example: root 2000 px with 1200 px visible leaves 800 hidden, which is above 500, so the
        // height becomes 1200.
        int usableHeight = r.bottom - r.top;
        // Without this guard, requestLayout would fire the listener again and loop; with an
        // unchanged height the second pass does nothing.
        if (usableHeight != usableHeightPrevious) {
            int full = child.getRootView().getHeight();
            // The keyboard covers more than a quarter of the screen: shrink to what is left.
            params.height = full - usableHeight > full / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
