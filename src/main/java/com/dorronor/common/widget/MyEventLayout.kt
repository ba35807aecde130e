/*
 * Routes touches so that only horizontal drags and taps reach the first child.
 * onInterceptTouchEvent claims every event, onTouchEvent resets per-gesture flags on each down and
 * fixes the drag direction on the first move, and dispatchHorizontalTouchEventToChild replays a
 * down before the first forwarded event. At least one child is needed.
 */
package com.dorronor.common.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * @description:
 *      用作ViewPager中页面的根布局，横向滑动和点击时把事件转发给第一个子View，纵向滑动时不消费事件
 */
class MyEventLayout : FrameLayout {
    /**
     * True from each down until the first forwarded event, because the child never received the
     * original down.
     */
    private var needDispatchDown = false
    private var confirmedScrollOrientation = false
    private var scrollVertical = false
    private var dispatchClick = false
    private var mLastMoveEvent : MotionEvent? = null
    private var lastMotionX = 0f
    private var lastMotionY = 0f
    private var isMoved = false
    private val TAG= MyEventLayout::class.java.canonicalName

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        Log.e(TAG, "${System.currentTimeMillis()}:onTouchEvent->${ev.action}")
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                needDispatchDown = true
                lastMotionX = ev.x
                lastMotionY = ev.y
                scrollVertical = false
                confirmedScrollOrientation = false
                dispatchClick = false
                isMoved = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!confirmedScrollOrientation) {
                    val dx = Math.abs(ev.x - lastMotionX)
                    val dy = Math.abs(ev.y - lastMotionY)
                    // Direction is judged once per gesture from the first move relative to the
                    // down point; a tie counts as horizontal, for example dx 8 and dy 8.
                    scrollVertical = dy > dx
                    confirmedScrollOrientation = true
                }
                isMoved = true
            }
            MotionEvent.ACTION_UP -> {
                // A release with no move in between is a tap, so only then is the up forwarded as
                // a click.
                dispatchClick = !isMoved
            }
        }
        mLastMoveEvent = ev

        if(confirmedScrollOrientation){
            if(scrollVertical) {
                return false
            }
            dispatchHorizontalTouchEventToChild(ev)
        }
        if(dispatchClick){
            dispatchHorizontalTouchEventToChild(ev)
        }
        return true
    }

    private fun dispatchHorizontalTouchEventToChild(current : MotionEvent):Boolean{
        var handleByChild = false
        mLastMoveEvent?.let {
            if(needDispatchDown) {
                // The replayed down takes the current x, so the child starts tracking from where
                // forwarding began.
                val down = MotionEvent.obtain(it.downTime, it.eventTime, MotionEvent.ACTION_DOWN, current.x,
                    it.y, it.metaState)
                getChildAt(0).dispatchTouchEvent(down)
                needDispatchDown = false
            }
            val event = MotionEvent.obtain(current)
            handleByChild = getChildAt(0).dispatchTouchEvent(event)
        }
        return handleByChild
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }
}
