/*
 * Reads the platform's status_bar_height dimension and adds it to a view's top padding, and also
 * to its height when that height is fixed.
 */
package com.dorronor.waimai.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

/**
 * Screen measures for laying views out under a transparent status bar.
 */
object ScreenUtils {

    /** The status bar height in px; 0 without a context. */
    fun getStatusBarSize(context: Context?): Int {
        val res = context?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is missing, so the result falls back to 0.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    fun getScreenSize(context: Context?): DisplayMetrics =
        context?.resources?.displayMetrics ?: DisplayMetrics()

    /** Moves the view's content below the status bar, growing a fixed height by as much. */
    fun setImmersive(context: Context?, view: View) {
        val bar = getStatusBarSize(context)
        view.setPadding(view.paddingLeft, view.paddingTop + bar, view.paddingRight, view.paddingBottom)
        // Only a fixed px height grows: 150 with a 72 px bar becomes 222. match_parent and
        // wrap_content are negative and are left alone. Each call adds the bar again.
        view.layoutParams?.takeIf { it.height > 0 }?.let {
            it.height += bar
            view.layoutParams = it
        }
    }
}
