/*
 * Shows a countdown from a given number of seconds, rewriting its text each second as minutes and
 * seconds and calling onTimeoutListener at zero. Ticks run on a Timer thread, and text changes and
 * the listener are posted to the UI thread. A new deadline cancels the previous timer, and
 * detaching from the window cancels it as well.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView

import com.dorronor.waimai.R

import java.util.Timer

import kotlin.concurrent.timer

class CountdownTextView : TextView {
    var onTimeoutListener: (() -> Unit)? = null
    private var timer: Timer? = null
    internal var second: Long = 0
    val TAG = CountdownTextView::class.java.simpleName

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr)

    fun setPayDeadline(second: Long) {
        Log.e(TAG, "second:" + second)
        this.second = second
        timer?.cancel()
        // The first tick runs at once and decrements before showing, so setPayDeadline(125)
        // immediately shows 2 min 4 s, and a deadline of 1 times out right away.
        val newTimer = timer(name = "倒计时", initialDelay = 0L, period = 1000L) {
            this@CountdownTextView.second--
            if (this@CountdownTextView.second <= 0) {
                post { onTimeoutListener?.invoke() }
                // Ends this task so no further ticks run after the timeout.
                cancel()
            } else {
                val minute = this@CountdownTextView.second / 60
                val secondTime = this@CountdownTextView.second % 60

                val string = context.getString(R.string.mall_pay_format, minute, secondTime)

                post { text = string }
            }
        }
        timer = newTimer
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops ticks so nothing is posted after the view has left the window.
        cancelTime()
    }

    fun cancelTime() {
        timer?.cancel()
    }
}
