/*
 * Builds a new smooth scroller on each call, with a fit rule that aims at the centre rather than
 * the nearest edge.
 */
package com.dorronor.waimai.adapter

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Smooth-scrolls a horizontal list so that a chosen item ends up in its middle.
 */
class HorizontalCenterSnapHelper(private val recyclerView: RecyclerView) {

    fun snapToTargetPosition(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // A box from 0 to 1000 and an item from 700 to 900 give 500 - 800 = -300, moving the
            // item 300 px left so it is centred.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        recyclerView.layoutManager?.startSmoothScroll(scroller)
    }
}
