/*
 * An EditText for a six-digit numeric code whose own text is hidden; onDraw paints six boxes in a
 * row with the typed digits centred in them instead. The box at the next input position is
 * outlined in orange, the others in grey. When typing brings the text to six characters, the
 * callback receives the code. Deleting back down never fires it.
 */
package com.dorronor.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.dorronor.common.utils.dp2px

/**
 * Entry of a 6-digit SMS code drawn as one box per digit; once all digits are in, the code goes to
 * the input-finish callback.
 */
class VerifyCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private val codeLength = 6
    private var inputFinishCallback: ((String) -> Unit)? = null
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.dp2px(context)
    }
    private val digitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF333333.toInt()
        textAlign = Paint.Align.CENTER
        textSize = 22.dp2px(context)
    }
    private val box = RectF()

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The length filter caps input at codeLength, so the text never exceeds six characters.
        filters = arrayOf(InputFilter.LengthFilter(codeLength))
        isCursorVisible = false
        // The real text is made invisible; only the boxes and digits painted in onDraw show.
        setTextColor(Color.TRANSPARENT)
        background = null
    }

    fun setInputFinishCallback(callback: (String) -> Unit) {
        inputFinishCallback = callback
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // lengthAfter > lengthBefore limits the callback to edits that add characters. Typing the
        // sixth digit fires it, but replacing one digit with another at full length does not.
        if (text != null && text.length == codeLength && lengthAfter > lengthBefore) {
            inputFinishCallback?.invoke(text.toString())
        }
    }

    override fun onDraw(canvas: Canvas) {
        val gap = 8.dp2px(context)
        // Box side is the width left after five gaps, split six ways and capped by the height:
        // width 300 and gap 24 give (300 - 120) / 6 = 30.
        val size = minOf((width - gap * (codeLength - 1)) / codeLength, height.toFloat())
        val code = text?.toString() ?: ""
        // Ascent is negative, so this baseline centres the digits vertically.
        val baseline = (height - digitPaint.descent() - digitPaint.ascent()) / 2
        for (i in 0 until codeLength) {
            val left = i * (size + gap)
            box.set(left, (height - size) / 2, left + size, (height + size) / 2)
            // The box where i equals code.length is the next empty one; once all six are filled,
            // no box is highlighted.
            boxPaint.color = if (i == code.length) 0xFFFF6A00.toInt() else 0xFFCCCCCC.toInt()
            canvas.drawRoundRect(box, 4.dp2px(context), 4.dp2px(context), boxPaint)
            if (i < code.length) canvas.drawText(code.substring(i, i + 1), box.centerX(), baseline, digitPaint)
        }
    }
}
