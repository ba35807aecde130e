/*
 * Builds its whole layout in code: a button bar, a 24-hour TimePicker and a row of seven day
 * labels. Each label's isSelected is the only record of that day's choice. finish reads the hour,
 * the minute and the selected indices into a ClockBean for the listener.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker

/**
 * Picks a reminder: a time and the weekdays it repeats on (0 = Sunday), with cancel and finish.
 */
class AddClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    class ClockBean(val hour: Int, val minute: Int, val allSelectedWeekPosi: List<Int>)

    interface OnActionListener {
        fun onCancelClicked()
        fun onFinishClicked(tipClockData: ClockBean)
    }

    private var listener: OnActionListener? = null
    private val picker = TimePicker(context)
    /**
     * The list index is the weekday number that ClockBean reports.
     */
    private val days = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六").map { TextView(context).apply { text = it } }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        // 12 dp in pixels; at density 3 this gives 36.
        val pad = (12 * resources.displayMetrics.density).toInt()
        val bar = LinearLayout(context)
        val cancel = TextView(context).apply { text = "取消"; setPadding(pad, pad, pad, pad) }
        val finish = TextView(context).apply { text = "完成"; setPadding(pad, pad, pad, pad); gravity = Gravity.END }
        bar.addView(cancel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(finish, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(bar)
        picker.setIs24HourView(true)
        addView(picker)
        val week = LinearLayout(context)
        days.forEach { day ->
            day.gravity = Gravity.CENTER
            day.setPadding(0, pad, 0, pad)
            day.setOnClickListener { select(day, !day.isSelected) }
            // Starts every day unselected, so its grey colour is set before the first draw.
            select(day, false)
            week.addView(day, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(week)
        // Without a listener, both buttons do nothing.
        cancel.setOnClickListener { listener?.onCancelClicked() }
        finish.setOnClickListener {
            // The indices come in weekday order, not tap order: tapping Wednesday and then Monday
            // gives [1, 3].
            listener?.onFinishClicked(ClockBean(picker.hour, picker.minute, days.indices.filter { days[it].isSelected }))
        }
    }

    private fun select(day: TextView, selected: Boolean) {
        day.isSelected = selected
        // The colour follows the selection, so each label shows the state that finish will read.
        day.setTextColor(Color.parseColor(if (selected) "#FF725C" else "#999999"))
    }

    fun setOnActionListener(listener: OnActionListener) {
        this.listener = listener
    }
}
