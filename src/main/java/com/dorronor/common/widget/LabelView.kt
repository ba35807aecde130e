package com.dorronor.common.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.dorronor.common.utils.dp2px

/**
 * A small white-on-colour tag with rounded corners; setBgColor picks the colour.
 */
class LabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val bg = GradientDrawable().apply { cornerRadius = 2.dp2px(context) }

    init {
        gravity = Gravity.CENTER
        setTextColor(0xFFFFFFFF.toInt())
        textSize = 10f
        val padding = 3.dp2px(context).toInt()
        setPadding(padding, 0, padding, 0)
        background = bg
    }

    fun setBgColor(color: Int) {
        bg.setColor(color)
        invalidate()
    }
}
