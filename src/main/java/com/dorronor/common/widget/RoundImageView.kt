/*
 * Clips the normal image drawing to a rounded rectangle that covers the whole view. The clip path
 * is rebuilt on every draw, so size and radius changes always take effect.
 */
package com.dorronor.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dorronor.common.utils.dp2px

/**
 * An image clipped to a rounded rectangle (radius in px, 6dp unless set).
 */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var radius: Float = 6.dp2px(context)
        set(value) {
            field = value
            // Redraws so the new radius is used at once.
            invalidate()
        }

    private val path = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // Save and restore keep the clip from reaching anything drawn on the canvas after this
        // view.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
