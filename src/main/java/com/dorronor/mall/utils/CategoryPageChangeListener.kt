/*
 * Keeps a row of page-indicator dots in llDots in step with a ViewPager by recolouring every child
 * on each page selection.
 */
package com.dorronor.mall.utils

import android.graphics.Color
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

class CategoryPageChangeListener(private val llDots: LinearLayout) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Expects one child per page; a position at or beyond childCount matches no index, so every
     * dot is left light, e.g. position 3 with three dots.
     */
    override fun onPageSelected(position: Int) {
        val count = llDots.childCount
        for (index in 0 until count) {
            if (index == position) {
                llDots.getChildAt(position).setBackgroundColor(Color.parseColor("#999999"))
            } else {
                llDots.getChildAt(index).setBackgroundColor(Color.parseColor("#eeeeee"))
            }
        }

    }
}
