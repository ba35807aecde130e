/*
 * Hosts a head above nested lists and splits each upward drag between them. Until the head has
 * scrolled out of sight, the page itself takes the drag; after that, the inner list gets what is
 * left. The observable view marks where the head ends. With no observable view, the head height is
 * 0 and every nested event goes to NestedScrollView unchanged. The pull-down flag only filters
 * what the inner list leaves over when it is pulled down at its top.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import kotlin.math.min

/**
 * A page whose head scrolls away before the lists below it (from the observable view on) scroll
 * themselves; while pull-down is disallowed, a list pulled down at its top leaves the head alone.
 */
class CustomNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NestedScrollView(context, attrs) {
    private var observable: View? = null
    private var disallowPullDown = false

    fun setObservableView(view: View) {
        observable = view
    }

    fun setDisallowConsumePullDown(disallow: Boolean) {
        disallowPullDown = disallow
    }

    /** The height of the head: where the observable view starts in the scrolled content. */
    private fun headHeight(): Int {
        val view = observable ?: return 0
        val rect = Rect()
        view.getDrawingRect(rect)
        // The offset walks up to this view without taking away its own scrollY, so top is a
        // position in the content and does not change as the page scrolls.
        offsetDescendantRectToMyCoords(view, rect)
        return rect.top
    }

    /** Scrolls the head out of sight, so the lists fill the page. */
    fun scrollToHead() = smoothScrollTo(0, headHeight())

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val head = headHeight()
        if (dy > 0 && scrollY < head) {
            // Example: head 300, scrollY 280, dy 50: the page scrolls 20 and reports it in
            // consumed[1], leaving 30 for the list.
            val by = min(dy, head - scrollY)
            scrollBy(0, by)
            consumed[1] = by
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed, type)
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
        // A negative leftover means the list hit its top while pulled down, and dropping it keeps
        // the head hidden. Both overloads check this, so callers of either nested-scroll version
        // are filtered.
        if (dyUnconsumed < 0 && disallowPullDown) return
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        if (dyUnconsumed < 0 && disallowPullDown) return
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
    }
}
