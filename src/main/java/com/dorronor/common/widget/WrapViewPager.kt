/*
 * Makes a pager as tall as its tallest child: each child is measured with an unspecified height,
 * and the maximum is passed to ViewPager as an exact height, ignoring the incoming height spec.
 */
package com.dorronor.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * description:
 *      高度自适应的ViewPager，高度取所有子View中测量高度最大的一个
 */
class WrapViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var measureSpec = heightMeasureSpec
        var height = 0
        val childCount = childCount
        for (i in 0 until childCount){
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            height = Math.max(height, h)
        }
        // For children measuring 120 and 300 pixels, the pager gets exactly 300; with no children
        // it gets 0.
        measureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, measureSpec)
    }
}
