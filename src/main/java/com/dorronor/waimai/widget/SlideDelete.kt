/*
 * Tracks one row at a time. intercept watches a gesture until it turns horizontal and then claims
 * it; touch scrolls that row's contents sideways and settles it open or shut on release; hide
 * closes the last row touched. The owning list must call intercept from onInterceptTouchEvent and
 * touch from onTouchEvent.
 */
package com.dorronor.waimai.widget

import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Lets a row of [list] be swiped left to uncover the views after its first child (such as a
 * delete button); released past half way it stays open, and a touch on another row closes it.
 */
internal class SlideDelete(private val list: RecyclerView) {
    private var row: ViewGroup? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false
    private val slop = ViewConfiguration.get(list.context).scaledTouchSlop

    /**
     * Every child after the first counts as menu, and their widths added up give how far the row
     * can slide.
     */
    private fun menuWidth(r: ViewGroup) = (1 until r.childCount).sumOf { r.getChildAt(it).width }

    fun intercept(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                lastX = e.x
                dragging = false
                val hit = list.findChildViewUnder(e.x, e.y) as? ViewGroup
                // The old row is closed before row is replaced, so touching another row or empty
                // space shuts the open one.
                if (hit !== row) hide()
                row = hit
            }
            // Claims the drag only over a row, only past the touch slop, and only when the move is
            // more sideways than vertical.
            MotionEvent.ACTION_MOVE -> if (!dragging && row != null && abs(e.x - downX) > slop
                && abs(e.x - downX) > abs(e.y - downY)) {
                dragging = true
                lastX = e.x
            }
        }
        return dragging
    }

    fun touch(e: MotionEvent): Boolean {
        val r = row
        if (!dragging || r == null) return false
        val width = menuWidth(r)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger 30 px left adds 30 to scrollX, clamped to the range 0 to the
                // menu width.
                r.scrollTo((r.scrollX + lastX - e.x).toInt().coerceIn(0, width), 0)
                lastX = e.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Example: with a 160 px menu, a release at 90 opens the row to 160, and a release
                // at 70 closes it to 0.
                r.scrollTo(if (r.scrollX > width / 2) width else 0, 0)
                dragging = false
            }
        }
        return true
    }

    fun hide() {
        row?.scrollTo(0, 0)
    }
}
