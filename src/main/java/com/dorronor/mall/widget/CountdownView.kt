/*
 * Draws a countdown as hours, minutes and seconds in two-digit boxes, with an optional box for
 * tenths of a second and the label string drawn between boxes. setDeadline stores the remaining
 * time in millisecondCount and starts a background timer that lowers it by 100 every 100 ms and
 * asks for a redraw. onDraw turns that count into text through getDrawText. The boxes are built
 * once, on first use, from the text paint's bounds of "00" and the label, and onMeasure sizes the
 * view from the same bounds. The listener is told when the count reaches zero, and the timer is
 * cancelled when the view leaves the window.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.dorronor.waimai.R
import java.text.DecimalFormat
import java.util.Timer
import kotlin.concurrent.timer
import kotlin.math.min

class CountdownView : View {

    private val TAG = CountdownView::class.java.simpleName
    // 倒计时的总毫秒数
    internal var millisecondCount: Long = 0L
    /**
     * Kept so that a new deadline, or detaching from the window, can cancel the countdown that is
     * running.
     */
    private var timer: Timer? = null
    // 数字字体颜色
    private var textColor = Color.BLACK
    // 毫秒字体颜色
    private var millisecondTextColor = Color.BLACK
    // 数字背景色
    private var rectBackground = Color.WHITE
    // 毫秒背景色
    private var millisecondRectBgColor = Color.WHITE
    // 符号字体颜色
    private var labelColor = Color.BLACK

    private var textSize: Float = 0f
    /**
     * Has no initializer, so it must be assigned in the three-argument constructor, which the
     * other constructors delegate to.
     */
    private var rectCorner: Float
    private var labelPadding: Float = 0f
    private var verticalPadding: Float = 0f
    private var horizontalPadding: Float = 0f
    // 符号内容
    private var label = ":"
    /**
     * The paints are created lazily, so they pick up textSize and the colors after the constructor
     * has read the XML attributes. Changing those fields after a paint exists does not reach that
     * paint.
     */
    private val textPaint by lazy {
        Paint().apply {
            textSize = this@CountdownView.textSize
            color = this@CountdownView.textColor
            textAlign = Paint.Align.CENTER
        }
    }

    private val millisecondPaint by lazy {
        Paint().apply {
            textSize = this@CountdownView.textSize
            color = this@CountdownView.millisecondTextColor
            textAlign = Paint.Align.CENTER
        }
    }

    private val backgroundPaint by lazy {
        Paint().apply {
            color = rectBackground
            isAntiAlias = true
        }
    }

    private val millisecondRectBgPaint by lazy {
        Paint().apply {
            color = millisecondRectBgColor
            isAntiAlias = true
        }
    }

    private val labelPaint by lazy {
        Paint().apply {
            textSize = this@CountdownView.textSize
            color = this@CountdownView.labelColor
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Pads hours, minutes and seconds to two digits, e.g. 5 becomes "05".
     */
    private val numberFormat = DecimalFormat("00")
    private var drawBackground = true
    private var isShowMillisecond = true
    var listener: OnCountdownCompleteListener? = null

    constructor(context: Context): this(context,null)
    constructor(context: Context,attrs: AttributeSet?): this(context,attrs,0)
    constructor(context: Context,attrs: AttributeSet?,defStyle: Int): super(context,attrs,defStyle) {

        // These defaults are set before the attributes are read, so each getDimension call below
        // can fall back to them.
        textSize = sp2px(12, context)
        rectCorner = dp2px(2, context)
        labelPadding = dp2px(2, context)
        verticalPadding = dp2px(5, context)
        horizontalPadding = dp2px(2, context)

        // Attributes are read by index into the CountdownView styleable; without attrs the
        // defaults above stay.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs,R.styleable.CountdownView)
            textColor = typedArray.getColor(11,Color.BLACK)
            millisecondTextColor = typedArray.getColor(6,Color.BLACK)
            rectBackground = typedArray.getColor(7,Color.WHITE)
            textSize = typedArray.getDimension(12,textSize)
            rectCorner = typedArray.getDimension(8,rectCorner)
            millisecondRectBgColor = typedArray.getColor(5, Color.WHITE)
            labelPadding = typedArray.getDimension(4,labelPadding)
            verticalPadding = typedArray.getDimension(10,verticalPadding)
            horizontalPadding = typedArray.getDimension(9,horizontalPadding)
            label = typedArray.getString(2) ?: label
            // Falls back to the digit color read above, so this read has to come after textColor
            // is set.
            labelColor = typedArray.getColor(3,textColor)
            drawBackground = typedArray.getBoolean(0,true)
            isShowMillisecond = typedArray.getBoolean(1,true)
            // The TypedArray must not be used after it is recycled, so this stays after the last
            // read.
            typedArray.recycle()
        }
    }

    // 绘制数字背景矩形
    private val rects by lazy {
        // Built once, on first use, from paddingStart, paddingTop and the text bounds, so later
        // changes to padding or the label do not move the boxes. There are always four boxes, even
        // when milliseconds are hidden. Box i moves right by i times (box width + label width + 2
        // * labelPadding): a box width of 20, label width of 4 and labelPadding of 2 give left
        // edges 0, 28, 56 and 84 past paddingStart.
        val list = ArrayList<RectF>()
        val textSize = Rect()
        val labelSize = Rect()

        textPaint.getTextBounds("00",0,2,textSize)
        textPaint.getTextBounds(label,0,label.length,labelSize)

        // One box is the bounds of "00" plus horizontalPadding on each side and verticalPadding
        // above and below.
        val initRect = RectF(
                paddingStart.toFloat(),
                paddingTop.toFloat(),
                paddingStart + textSize.width() + 2 * horizontalPadding,
                paddingTop + textSize.height() + 2 * verticalPadding
        )
        for (i in 0..3) {
            Log.e("For", i.toString())
            val rect = RectF(initRect)
            rect.offset((i.toFloat()*(initRect.width() + labelSize.width() + 2 * labelPadding)),0f)
            list.add(rect)
        }

        list
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
    }

    fun setDeadline(dateline: Long) {
        // The earlier countdown is cancelled first, so two timers never lower the same count.
        timer?.cancel()
        val current = System.currentTimeMillis()
        // A deadline already passed shows zeros and calls the listener at once, on the calling
        // thread. The timer below still starts, but its first tick cancels it because the count is
        // 0.
        if (dateline <= current) {
            millisecondCount = 0
            invalidate()
            listener?.onCountdownComplete()
        } else {
            millisecondCount = dateline - current
        }

        Log.e(TAG, millisecondCount.toString());

        // 每100毫秒减少一次剩余时间并刷新
        val timer = timer("倒计时",false,0,100) {
            if (millisecondCount <= 0) {
                // This is the TimerTask's cancel, which stops any further ticks.
                cancel()
                return@timer
            }
            // Clamping at 0 means a count that is not a multiple of 100 ends at zero instead of
            // going negative, e.g. 250 goes to 150, then 50, then 0.
            millisecondCount = (millisecondCount - 100).coerceAtLeast(0)
            // postInvalidate is used because this block runs on the timer thread, not the UI
            // thread.
            postInvalidate()
            if (millisecondCount == 0L) {
                cancel()
                // Posted to the view's message queue, so the listener runs on the UI thread.
                post { listener?.onCountdownComplete() }
            }
        }
        this.timer = timer
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredWidth: Int = View.MeasureSpec.getMode(widthMeasureSpec)
        val measuredHeight: Int = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthSize: Int = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize: Int = View.MeasureSpec.getSize(heightMeasureSpec)

        // EXACTLY uses the given size, AT_MOST caps the content size at the given size, and any
        // other mode uses the content size.
        val width = measureWidth(measuredWidth,widthSize)
        Log.e("width", width.toString())
        val height = measureHeight(measuredHeight,heightSize)
        Log.e("height", height.toString())

        setMeasuredDimension(width,height)
    }

    private fun measureWidth(widthMode: Int,widthSize: Int): Int {
        return when (widthMode) {
            View.MeasureSpec.EXACTLY -> widthSize
            View.MeasureSpec.AT_MOST -> min(widthSize,computeWidth())
            else -> computeWidth()
        }
    }

    private fun measureHeight(heightMode: Int,heightSize: Int): Int {
        return when (heightMode) {
            View.MeasureSpec.EXACTLY -> heightSize
            View.MeasureSpec.AT_MOST -> min(heightSize,computeHeight())
            else -> computeHeight()
        }
    }

    private fun computeWidth(): Int {
        val numberRect = Rect()
        val labelRect = Rect()

        textPaint.getTextBounds("00",0,2,numberRect)
        textPaint.getTextBounds(label,0,label.length,labelRect)
        // With milliseconds there are four boxes and three labels; without them, three boxes and
        // two labels. Each label slot is its text width plus labelPadding on both sides, which
        // matches the spacing used in rects.
        return ((numberRect.width() + 2 * horizontalPadding) * (if (isShowMillisecond) 4 else 3) +
                (2 * labelPadding + labelRect.width()) * (if (isShowMillisecond) 3 else 2) +
                paddingStart +
                paddingEnd).toInt()
    }

    private fun computeHeight(): Int {
        val numberRect = Rect()
        textPaint.getTextBounds("00",0,2,numberRect)
        // One box height plus the view's top and bottom padding.
        return (numberRect.height() + 2 * verticalPadding + paddingTop + paddingBottom).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.let {
            if (drawBackground) {
                drawRectBackground(canvas)
            }
            drawText(canvas)
            drawLabel(canvas)
        }
    }

    private fun drawRectBackground(canvas: Canvas) {
        // The last box uses the millisecond background and is drawn only when milliseconds are
        // shown.
        rects.indices.forEach {
            if (it < rects.size - 1) {
                canvas.drawRoundRect(rects[it],rectCorner,rectCorner,backgroundPaint)
            } else if (isShowMillisecond) {
                canvas.drawRoundRect(rects[it],rectCorner,rectCorner,millisecondRectBgPaint)
            }
        }
    }

    private fun drawText(canvas: Canvas) {
        val drawText = getDrawText()
        val hourXY = rects[0]
        val metrics = textPaint.fontMetrics
        // This baseline centers the font's top-to-bottom extent on the box. With top -10 and
        // bottom 3, y = centerY + 6.5 - 3, so the text spans from centerY - 6.5 to centerY + 6.5.
        val y = hourXY.centerY() + (metrics.bottom - metrics.top) / 2f - metrics.bottom

        // getDrawText always fills all four keys, so these lookups are never null.
        canvas.drawText(drawText["hour"]!!,hourXY.centerX(),y,textPaint)
        canvas.drawText(drawText["minute"]!!,rects[1].centerX(),y,textPaint)
        canvas.drawText(drawText["second"]!!,rects[2].centerX(),y,textPaint)
        if (isShowMillisecond) {
            canvas.drawText(drawText["millisecond"]!!,rects[3].centerX(),y,millisecondPaint)
        }
    }

    private fun drawLabel(canvas: Canvas) {
        val metrics = textPaint.fontMetrics
        val hourRect = rects[0]
        val labelY = hourRect.centerY() + (metrics.bottom - metrics.top) / 2f - metrics.bottom
        // One label goes between each pair of visible boxes, and x is the midpoint of the gap
        // between box i and box i + 1.
        val range = if (isShowMillisecond) 0..2 else 0..1
        for (i in range) {
            val x = rects[i].right + (rects[i + 1].left - rects[i].right) / 2f
            canvas.drawText(label, x,labelY, labelPaint)
        }
    }

    private fun getDrawText(): Map<String,String> {
        val m = HashMap<String,String>()
        // E.g. 3,723,456 ms gives hour 1, minute 2, second 3 and tenths 4, drawn as 01, 02, 03 and
        // 4.
        val hour = millisecondCount / (1000 * 60 * 60)
        val minute = millisecondCount % (1000 * 60 * 60) / (1000 * 60)
        val second = millisecondCount % (1000 * 60 * 60) % (1000 * 60) / 1000
        // Only tenths of a second are shown, matching the 100 ms tick.
        val milliSecond = millisecondCount % 1000 / 100

        // Hours above 99 show as 99, so the text still fits the two-digit box.
        m["hour"] = numberFormat.format(if (hour > 99) 99L else hour)
        m["minute"] = numberFormat.format(minute)
        m["second"] = numberFormat.format(second)
        m["millisecond"] = milliSecond.toString()
        return m
    }

    /**
     * Called when the count reaches zero, either from the timer's posted call or directly from
     * setDeadline when the deadline has already passed.
     */
    interface OnCountdownCompleteListener {
        fun onCountdownComplete()
    }
}
