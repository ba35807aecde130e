/*
 * Builds a reminder row in code: a large time label, a weekday label that stretches over the spare
 * width, then the on/off label and the delete label at the right end. Clicks are only passed to
 * the listener, and the row never flips its own switch, so the caller must call open() or close()
 * to match the reminder's state.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One meal reminder: its time and weekdays, an on/off switch and a delete button.
 */
class DiancanTipItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnDiancanTipActionListener {
        fun onBtnDelClicked()
        fun onOpenBtnClicked()
    }

    private val time = TextView(context)
    private val week = TextView(context)
    private val openBtn = TextView(context)
    private val delBtn = TextView(context)
    private var listener: OnDiancanTipActionListener? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        // 12 dp turned into pixels for the screen density, used for the row padding and the label
        // paddings.
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        time.textSize = 24f
        time.setTextColor(Color.parseColor("#333333"))
        week.setTextColor(Color.parseColor("#999999"))
        week.setPadding(pad, 0, pad, 0)
        addView(time)
        addView(week, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        delBtn.text = "删除"
        delBtn.setTextColor(Color.parseColor("#FF4D5B"))
        delBtn.setPadding(pad, 0, pad, 0)
        addView(openBtn)
        addView(delBtn)
        // With no listener set, clicks on either label do nothing.
        openBtn.setOnClickListener { listener?.onOpenBtnClicked() }
        delBtn.setOnClickListener { listener?.onBtnDelClicked() }
        // Starts in the off look, so the switch label is never empty before the caller sets a
        // state.
        close()
    }

    fun setOnDiancanTipActionListener(listener: OnDiancanTipActionListener) {
        this.listener = listener
    }

    fun setClockTime(text: String) {
        time.text = text
    }

    fun setClockWeek(text: String) {
        week.text = text
    }

    fun open() {
        openBtn.text = "已开启"
        openBtn.setTextColor(Color.parseColor("#FF725C"))
    }

    fun close() {
        openBtn.text = "已关闭"
        openBtn.setTextColor(Color.parseColor("#999999"))
    }
}
