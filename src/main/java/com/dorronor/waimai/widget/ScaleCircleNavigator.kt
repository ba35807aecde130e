/*
 * Draws the dots itself and takes its state from the MagicIndicator's page callbacks. When
 * followTouch is on, onPageScrolled moves the current page and drag fraction; onPageSelected snaps
 * them to a whole page. The size depends on circleCount and radius, so changing the count needs
 * notifyDataSetChanged to measure again.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/**
 * A row of [circleCount] dots for a MagicIndicator; the dot of the page shown is larger and in the
 * selected colour. Following the touch, the dots change size while a page is dragged.
 */
class ScaleCircleNavigator(context: Context?) : View(context), IPagerNavigator {
    var normalCircleColor = Color.LTGRAY
    var selectedCircleColor = Color.GRAY
    var circleCount = 0
    private var followTouch = true
    private var current = 0
    private var offset = 0f
    private val radius = 3 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setFollowTouch(followTouch: Boolean) {
        this.followTouch = followTouch
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each dot gets a cell 4 radii wide: a dot 2 radii across plus a 2-radius gap. The height
        // is one cell.
        setMeasuredDimension(resolveSize((circleCount * radius * 4).toInt(), widthMeasureSpec), resolveSize((radius * 4).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // Centre of the first cell, with the row centred. Example: radius 6 px, 5 dots, width 200:
        // the row is 120, start is 40 + 12 = 52, and the centres are 52, 76, 100, 124 and 148.
        val start = (width - circleCount * radius * 4) / 2 + radius * 2
        for (i in 0 until circleCount) {
            // As the drag fraction goes from 0 to 1, the current dot shrinks and the next one
            // grows; the last page's next dot wraps to the first. The radius runs from 1 to 1.5
            // radii, and the colour flips to selected past half.
            val grow = when (i) {
                current -> 1 - offset
                (current + 1) % circleCount.coerceAtLeast(1) -> offset
                else -> 0f
            }
            paint.color = if (grow > 0.5f) selectedCircleColor else normalCircleColor
            canvas.drawCircle(start + i * radius * 4, height / 2f, radius * (1 + grow / 2), paint)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // With followTouch off, only onPageSelected moves the highlight.
        if (!followTouch) return
        current = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        current = position
        offset = 0f
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onAttachToMagicIndicator() = notifyDataSetChanged()

    override fun onDetachFromMagicIndicator() {
    }

    override fun notifyDataSetChanged() {
        requestLayout()
        invalidate()
    }
}
