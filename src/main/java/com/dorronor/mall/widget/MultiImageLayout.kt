/*
 * Lays out a row of images left to right, with each image overlapping the one before it by a fifth
 * of its width. setAdapter clears the children and adds one 30 dp square image view per URL, each
 * loaded with Glide. onMeasure adds up the children's measured widths and takes the tallest
 * measured height. onLayout places each child using its layout params rather than its measured
 * size.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import com.bumptech.glide.Glide
import kotlin.math.max
import kotlin.math.min

class MultiImageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Both fields are filled by onMeasure and read by measureWidth and measureHeight. They are
     * reset to 0 on each pass, so values never add up across passes.
     */
    private var totalWidth = 0
    private var maxHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        totalWidth = 0
        maxHeight = 0

        val widthMode  = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize  = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Children are measured with the parent's own specs before their sizes are summed.
        measureChildren(widthMeasureSpec,heightMeasureSpec)

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // This is the full sum of the widths, e.g. three 90 px children give 270.
            totalWidth += child.measuredWidth
            maxHeight = max(maxHeight,child.measuredHeight)
        }

        setMeasuredDimension(
                measureWidth(widthMode,widthSize),
                measureHeight(heightMode,heightSize)
        )
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the content width at it, and UNSPECIFIED uses the
     * content width.
     */
    private fun measureWidth(widthMode: Int,widthSize: Int): Int {
        return when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.UNSPECIFIED -> totalWidth
            MeasureSpec.AT_MOST -> min(widthSize,totalWidth)
            else -> totalWidth
        }
    }

    private fun measureHeight(heightMode: Int,heightSize: Int): Int {
        return when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.UNSPECIFIED -> maxHeight
            MeasureSpec.AT_MOST -> min(heightSize,maxHeight)
            else -> maxHeight
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        var x = 0
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child == null) {
                break
            }

            val layoutParams = child.layoutParams
            // The size comes from the layout params set in setAdapter, not from the measured
            // values.
            val childWidth = layoutParams.width
            val childHeight = layoutParams.height
            child.layout(x,0,x + childWidth,childHeight)
            // Each step moves right by 80% of the width, so each child overlaps the previous one.
            // With 90 px children, the left edges are 0, 72 and 144.
            x += ((childWidth - childWidth * 0.2).toInt())
        }
    }

    /**
     * Only entries whose index is below morePos get a view, so a morePos of 0 or less adds
     * nothing.
     */
    fun setAdapter(data: List<String>,morePos: Int) {
        removeAllViews()

        data.forEachIndexed { i, s ->
            if (i < morePos) {
                // A 30 dp square, converted to pixels by dp.
                val layoutParams = LayoutParams(dp(resources,30),dp(resources,30))
                val imageView = CircleImage(context)
                if (i == morePos) {
                    imageView.setBackgroundColor(Color.parseColor("#FF0000"))
                } else {
                    Glide.with(context)
                            .asBitmap()
                            .load(s)
                            .into(imageView)
                }
                addView(imageView,layoutParams)
            }
        }
    }

    /**
     * Adds one view for every entry, in list order, after clearing the old ones.
     */
    fun setAdapter(data: List<String>) {
        removeAllViews()

        data.forEach {
            val layoutParams = LayoutParams(dp(resources,30),dp(resources,30))
            val imageView = CircleImage(context)
            Glide.with(context)
                    .asBitmap()
                    .load(it)
                    .into(imageView)
            addView(imageView,layoutParams)
        }
    }


}

/**
 * Converts a dp value to pixels using the display density and truncates the result. For example,
 * 30 dp at density 2.75 is 82.5, which gives 82.
 */
fun dp(resources: Resources,px: Number): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,px.toFloat(),resources.displayMetrics).toInt()
}
