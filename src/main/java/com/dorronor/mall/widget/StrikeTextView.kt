package com.dorronor.mall.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import com.dorronor.waimai.R

/**
 * Text view whose paint strikes the text through when the styleable's first boolean is true; the
 * flag is read once at construction.
 */
class StrikeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrikeTextView)
        // first attribute of the StrikeTextView styleable: whether to strike the text through
        val strikeFlag = typedArray.getBoolean(0, false)
        // Recycled as soon as the one value is read, since the typed array is not touched again.
        typedArray.recycle()
        if (strikeFlag) {
            // Only the strike bit is added; anti-alias and the other flags stay.
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            paint.flags = paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }
}
