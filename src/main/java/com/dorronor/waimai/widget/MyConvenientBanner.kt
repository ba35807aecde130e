/*
 * Stops the parents of a ConvenientBanner from intercepting any gesture that begins on it.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.bigkoo.convenientbanner.ConvenientBanner

/**
 * A banner inside a vertically scrolling page: once a touch starts on it, the page does not take
 * the gesture away, so sideways swipes turn the banner.
 */
class MyConvenientBanner<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConvenientBanner<T>(context, attrs) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // ViewGroups clear this request at the start of each gesture, so it is made again on every
        // ACTION_DOWN. Vertical drags that start on the banner then stay with it as well.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) parent?.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
