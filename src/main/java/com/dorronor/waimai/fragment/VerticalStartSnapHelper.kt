/*
 * Smooth-scrolls a RecyclerView so that a chosen adapter position ends with its top edge at the
 * list's start. snapToTargetPosition checks that the layout manager supplies scroll vectors, then
 * builds a LinearSmoothScroller and starts it. Once the target view is laid out, onTargetFound
 * replaces the scroller's default alignment with the distance from calculateDistanceToFinalSnap.
 * Only the vertical axis is measured.
 */
package com.dorronor.waimai.fragment

import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.SmoothScroller.ScrollVectorProvider
import kotlin.math.abs
import kotlin.math.max

class VerticalStartSnapHelper constructor(val mRecyclerView: RecyclerView){

    private val TAG = javaClass.canonicalName

    fun snapToTargetPosition(position: Int) {
        // LinearSmoothScroller needs a ScrollVectorProvider to find the direction toward an
        // off-screen target, and LinearLayoutManager is one.
        if (mRecyclerView.layoutManager !is ScrollVectorProvider) {
            return
        }

        mRecyclerView.layoutManager?.apply {
            val smoothScroller = createScroller(this)
            Log.e(TAG,"smoothScroller:$smoothScroller")
            if (smoothScroller == null) {
                return
            }
            // RecyclerView.NO_POSITION is -1, so a target of -1 never starts a scroll.
            if (position == RecyclerView.NO_POSITION) {
                return
            }

            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }
    }

    private fun createScroller(layoutManager: RecyclerView.LayoutManager): LinearSmoothScroller? {
        return createSnapScroller(layoutManager)
    }

    private fun createSnapScroller(layoutManager: RecyclerView.LayoutManager): LinearSmoothScroller? {
        if (layoutManager !is ScrollVectorProvider) {
            return null
        }
        return object : LinearSmoothScroller(mRecyclerView.context) {
            override fun onTargetFound(
                targetView: View,
                state: RecyclerView.State,
                action: RecyclerView.SmoothScroller.Action
            ) {
                // dx is always 0 because only out[1] is filled, and dy is the target's top minus
                // the start padding.
                val distances =
                    calculateDistanceToFinalSnap(mRecyclerView.layoutManager!!, targetView)
                val dx = distances[0]
                val dy = distances[1]
                // The duration comes from the larger of the two distances at the speed set by
                // calculateSpeedPerPixel.
                val time = calculateTimeForScrolling(max(abs(dx), abs(dy)))
                if (time > 0) {
                    // A zero distance gives zero time, and in that case no update is made.
                    action.update(dx, dy, time, mDecelerateInterpolator)
                }
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Works out to 100 ms per inch. At 480 dpi each pixel takes about 0.21 ms, so 1000
                // px takes about 208 ms.
                return 100f / displayMetrics.densityDpi
            }
        }
    }

    private fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        val out = IntArray(2)

        out[1] = if (layoutManager.canScrollVertically()) {
            distanceToStart(layoutManager, targetView, getVerticalHelper(layoutManager))
        } else {
            0
        }

        return out
    }

    private fun distanceToStart(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View,
        helper: OrientationHelper
    ): Int {
        // With clipToPadding the item lands just below the top padding. For example, a top at 250
        // with 20 px of padding gives a scroll of 230 px, while without clipping it aligns to 0.
        return helper.getDecoratedStart(targetView) - (if (layoutManager.clipToPadding) helper.startAfterPadding
        else 0)
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return OrientationHelper.createVerticalHelper(layoutManager)
    }

}
