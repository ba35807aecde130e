/*
 * Lays out a badge label and a description label side by side, in white 11 sp text over a shaded
 * strip. The badge text and colour come from TagStatus; the caller sets the description and shows
 * or hides it.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The state badge of a live stream (live, not started, replay) followed by a short description.
 */
class MyLiveListTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Each status carries the badge text and the background colour painted behind it.
     */
    enum class TagStatus(val label: String, val color: Int) {
        LIVING("直播中", Color.parseColor("#FF4D5B")),
        NOSTART("未开始", Color.parseColor("#4A9FFD")),
        REPLAY("回放", Color.parseColor("#999999"))
    }

    private val tag = TextView(context)
    private val desc = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.parseColor("#66000000"))
        val pad = (4 * resources.displayMetrics.density).toInt()
        listOf(tag, desc).forEach {
            it.setTextColor(Color.WHITE)
            it.textSize = 11f
            it.setPadding(pad, 0, pad, 0)
            addView(it)
        }
        // Starts as LIVING, so the badge is never empty before a status is set.
        setCurrentStatus(TagStatus.LIVING)
    }

    fun setCurrentStatus(status: TagStatus) {
        tag.text = status.label
        tag.setBackgroundColor(status.color)
    }

    fun setDescText(text: String) {
        desc.text = text
    }

    fun setDescTextVisibility(visibility: Int) {
        // Takes View.VISIBLE, INVISIBLE or GONE; GONE leaves only the badge in the strip.
        desc.visibility = visibility
    }
}
