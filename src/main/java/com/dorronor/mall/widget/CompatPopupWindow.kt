/*
 * Cuts a popup's height just before it is shown as a drop down. On API 24 and up, a window asked
 * for MATCH_PARENT height gets only the screen height left below the anchor, and is then shown as
 * usual.
 */
package com.dorronor.mall.widget

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * PopupWindow that stays under its anchor on Android 7: there a full-height window shown as a drop
 * down covers the whole screen, so its height is cut to the space below the anchor.
 */
class CompatPopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height) {

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        // The new height is kept, so later calls no longer see MATCH_PARENT and keep the first
        // cut. E.g. a 2000 px screen with the anchor's visible bottom at 400 gives 1600.
        if (Build.VERSION.SDK_INT >= 24 && height == ViewGroup.LayoutParams.MATCH_PARENT) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            height = anchor.resources.displayMetrics.heightPixels - rect.bottom
        }
        super.showAsDropDown(anchor, xoff, yoff)
    }
}
