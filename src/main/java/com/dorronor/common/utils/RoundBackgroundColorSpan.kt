/*
 * Draws the span's text at its own size and color inside a rounded rectangle that replaces normal
 * text drawing. getSize and draw both measure with getTextBounds at this.textSize, so the reserved
 * width matches the drawn box. draw borrows the shared Paint and puts its size, style, color and
 * antialiasing back afterwards, so the text after the span is unaffected. With stroke true only
 * the outline is drawn, at strokeWidth; otherwise the box is filled.
 */
package com.dorronor.common.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * @description 圆角自定义背景span
 */
class RoundBackgroundColorSpan(
    val textColor: Int,
    val textSize: Float,
    val backgroundColor: Int,
    val corners: Float = 0f,
    private val horizontalPadding: Int = 0,
    private val verticalPadding: Int = 0,
    val stroke: Boolean = true,
    val strokeWidth: Float = 0f
) : ReplacementSpan() {

    /**
     * Width is the ink bounds plus padding on both sides, for example 40 + 8 * 2 = 56. fm is left
     * untouched, so line height does not change.
     */
    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val oSize = paint.textSize
        paint.textSize = this.textSize
        val rect = Rect()
        paint.getTextBounds(text.toString(), start, end, rect)
        val w = rect.width() + horizontalPadding * 2
        paint.textSize = oSize
        return w
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val oSize = paint.textSize // 缓存当前画笔大小
        val oStyle = paint.style // 缓存当前画笔样式
        val oColor = paint.color // 缓存当前画笔颜色
        val oAntiAlias = paint.isAntiAlias
        paint.style = if (stroke) Paint.Style.STROKE else Paint.Style.FILL // 设置新画笔样式
        paint.textSize = this.textSize // 设置新画笔文字大小

        val rect = Rect()
        paint.getTextBounds(text.toString(), start, end, rect)
        val h = rect.height() + verticalPadding * 2
        // Vertical middle of the line, for example top 0 and bottom 60 give 30.
        val sy = top + (bottom - top) / 2
        //最上面的坐标，最下面的坐标，即画框的上下坐标
        val ti = RectF(x, (sy - (h + 10)/ 2).toFloat(), x + rect.width() + horizontalPadding * 2, (sy + (h + 10)/ 2).toFloat())
        paint.color = backgroundColor //设置背景颜色
        paint.isAntiAlias = true//去掉锯齿
        paint.strokeWidth = strokeWidth
        canvas.drawRoundRect(ti, corners, corners, paint)
        paint.color = textColor //设置文字颜色
        // Reset to FILL so the text is not outlined when stroke is true.
        paint.style = Paint.Style.FILL // 设置新画笔样式
        // rect.top is negative above the baseline. For example, top -20 and height 24 give a
        // baseline of sy + 8, which puts the glyphs from sy - 12 to sy + 12, centred on sy.
        canvas.drawText(text ?: "", start, end, x + horizontalPadding, sy + Math.abs(rect.top + rect.height() / 2).toFloat(), paint)
        // 恢复画笔大小、样式、颜色
        paint.style = oStyle
        paint.textSize = oSize
        paint.color = oColor
        paint.isAntiAlias = oAntiAlias
    }
}
