/*
 * Keeps one content view at a time, built by the caller's builder, with an optional header at the
 * top and footer at the bottom that stay hidden. A vertical drag the content can no longer scroll
 * is intercepted, and the content then follows the finger at half speed, revealing the header or
 * footer. On release, a pull at least as long as that view's height replaces the content with a
 * fresh page for the neighbouring position and reports it to the page listener. Shorter pulls
 * spring back.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Pages stacked vertically, one content view (made by the content builder) at a time: pulling the
 * content down past the header at its top turns to the previous page, pushing it up past the
 * footer at its end turns to the next one.
 */
class VerticalPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Index of the page shown, kept within 0..maxPosition by selectPosition.
     */
    var postion = 0
        private set
    private var maxPosition = 0
    private var header: View? = null
    private var footer: View? = null
    private var content: View? = null
    private var builder: (() -> View)? = null
    private var pageListener: ((Int, View) -> Unit)? = null
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var pull = 0f

    fun setHeaderView(view: View) {
        header?.let { removeView(it) }
        header = view
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, view.layoutParams?.height ?: LayoutParams.WRAP_CONTENT))
        // INVISIBLE keeps its place in the layout while hidden, so its height is known when a pull
        // is measured against it.
        view.visibility = INVISIBLE
    }

    fun setFooterView(view: View) {
        footer?.let { removeView(it) }
        footer = view
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, view.layoutParams?.height ?: LayoutParams.WRAP_CONTENT,
            android.view.Gravity.BOTTOM))
        view.visibility = INVISIBLE
    }

    fun setContentBuilder(builder: () -> View) {
        this.builder = builder
    }

    fun setOnPageChangeListener(listener: (Int, View) -> Unit) {
        pageListener = listener
    }

    fun setMaxPosition(max: Int) {
        maxPosition = max
    }

    /** The page shown now, made on first use. */
    fun getCurrentContentView(): View? {
        // Nothing is shown until this or selectPosition is first called; without a builder it
        // stays null.
        if (content == null) builder?.let { content = it().also { v -> addView(v) } }
        return content
    }

    /** Shows a fresh page for [position] (0..max) and reports it. */
    fun selectPosition(position: Int) {
        if (position < 0 || position > maxPosition) return
        // The old page is dropped, never reused, so the builder makes a new view on every turn.
        content?.let { removeView(it) }
        content = null
        postion = position
        val page = getCurrentContentView() ?: return
        // Clears any leftover pull and hides the header and footer that the drag revealed.
        settle()
        pageListener?.invoke(position, page)
    }

    private fun settle() {
        pull = 0f
        content?.translationY = 0f
        header?.visibility = INVISIBLE
        footer?.visibility = INVISIBLE
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val page = content ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                // Taken only when the finger has passed the slop, a neighbour page exists that
                // way, and the content cannot scroll further that way. Normal scrolling inside the
                // page is left alone.
                if (abs(dy) > slop && (dy > 0 && postion > 0 && !page.canScrollVertically(-1)
                            || dy < 0 && postion < maxPosition && !page.canScrollVertically(1))) {
                    // Restarting from here keeps the content from jumping by the slop when it
                    // starts following the finger.
                    downY = ev.y
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val page = content ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Half the finger's travel: 200 px down moves the content 100 px.
                pull = (ev.y - downY) / 2
                page.translationY = pull
                header?.visibility = if (pull > 0) VISIBLE else INVISIBLE
                footer?.visibility = if (pull < 0) VISIBLE else INVISIBLE
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> when {
                // Example: a 120 px header needs a pull of 120, so 240 px of finger travel. With
                // no header, any pull down turns the page.
                pull > 0 && postion > 0 && pull >= (header?.height ?: 0) -> selectPosition(postion - 1)
                pull < 0 && postion < maxPosition && -pull >= (footer?.height ?: 0) -> selectPosition(postion + 1)
                else -> settle()
            }
        }
        return true
    }
}
