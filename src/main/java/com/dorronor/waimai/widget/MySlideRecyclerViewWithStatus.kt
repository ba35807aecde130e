/*
 * Same routing as MySlideRecyclerView, but on an LRecyclerView, so the list keeps its refresh and
 * load-more handling.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.github.jdsjlzx.recyclerview.LRecyclerView

/**
 * A pull-to-refresh, load-more list whose rows swipe left to uncover their trailing buttons (see
 * [SlideDelete]).
 */
class MySlideRecyclerViewWithStatus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LRecyclerView(context, attrs) {
    private val slide = SlideDelete(this)

    /**
     * SlideDelete is asked first, so a horizontal row drag wins over the pull-to-refresh and
     * scroll handling of LRecyclerView.
     */
    override fun onInterceptTouchEvent(e: MotionEvent) = slide.intercept(e) || super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent) = slide.touch(e) || super.onTouchEvent(e)

    fun hideSlideDeleteView() = slide.hide()
}
