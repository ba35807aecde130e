/*
 * Draws one straight line, solid or dashed, through the middle of its bounds, either top to bottom
 * or left to right. The paint is built once at construction from the stroke width, dash lengths
 * and colour. Every bounds change is copied into mBounds, and draw reads only that copy to place
 * the line. Alpha and colour filter calls go straight to the same paint.
 */
package com.dorronor.common.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * strokeWidth sets the line thickness on the paint; dashWidth and dashGap are the on and off
 * lengths of the dash pattern.
 */
class LineDrawable(
    val strokeWidth: Int,
    val dashWidth: Float = 0f,
    val dashGap: Float = 0f,
    val orientation: Orientation,
    color: Int
) : Drawable() {

    /**
     * Holds the last bounds given to onBoundsChange and stays all zeros until bounds are first
     * set.
     */
    val mBounds: Rect
    lateinit var mPaint: Paint

    init {
        mPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            setColor(color)
            // this@LineDrawable is needed because inside apply, strokeWidth alone names the
            // Paint's own property.
            strokeWidth = this@LineDrawable.strokeWidth.toFloat()
            // A zero dash width and gap (the defaults) is passed straight to DashPathEffect.
            pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashGap), 1f)
        }
        mBounds = Rect()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // A null bounds leaves the previous bounds in place.
        bounds?.let { mBounds.set(it) }
    }

    override fun draw(canvas: Canvas) {
        when(orientation) {
            Orientation.VERTICAL -> {
                // The line runs through the horizontal centre over the full height; integer
                // division means an odd width rounds down, e.g. width 5 puts it 2 px right of the left edge.
                canvas.drawLine((mBounds.left + mBounds.width() / 2).toFloat(), mBounds.top.toFloat(), (mBounds.left + mBounds.width() / 2).toFloat(), mBounds.bottom.toFloat(), mPaint)
            }
            Orientation.HORIZONTAL -> {
                // The line runs through the vertical centre over the full width; height 7 puts it
                // 3 px below the top edge.
                canvas.drawLine(mBounds.left.toFloat(), (mBounds.top + mBounds.height() / 2).toFloat(), mBounds.right.toFloat(), (mBounds.top + mBounds.height() / 2).toFloat(), mPaint)
            }
        }

    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // A null filter is ignored, so the last non-null filter stays on the paint.
        colorFilter?.let { mPaint.colorFilter = colorFilter }
    }

    override fun getOpacity(): Int {
        // Reported as translucent because dashes and anti-aliasing leave transparent pixels.
        return PixelFormat.TRANSLUCENT
    }
}
