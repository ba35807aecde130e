/*
 * Catches every touch before the views get it, so a left-edge swipe can close the screen even over
 * content that handles touches itself.
 */
package com.dorronor.waimai.activity

import android.view.MotionEvent

/**
 * A [BaseActivity] that closes when a finger starting at the left edge swipes right across a
 * third of the screen.
 */
abstract class SwipeBaseActivity : BaseActivity() {
    private var downX = -1f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val width = resources.displayMetrics.widthPixels
        when (ev.actionMasked) {
            // On a 1080 px wide screen, only a press left of x 54 arms the swipe; any other press
            // resets downX to -1, which disarms it. A release more than 360 px to the right of an
            // armed press calls onBackPressed and is not passed on to the views.
            MotionEvent.ACTION_DOWN -> downX = if (ev.x < width / 20f) ev.x else -1f
            MotionEvent.ACTION_UP -> if (downX >= 0 && ev.x - downX > width / 3f) {
                onBackPressed()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
