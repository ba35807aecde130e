/*
 * Splits the gap between columns so every cell gives up the same width. The span count is read
 * from the constructor's list on each call.
 */
package com.dorronor.waimai.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] px between the cells of a grid (a plain list counts as one column), none at its
 * outer edges.
 */
open class MyGridRvMenuDecoration(private val space: Int, private val recyclerView: RecyclerView) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val span = (recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        // A child with no adapter position, such as one being removed, gets no offsets.
        if (position < 0) return
        val column = position % span
        // Example: space 30, span 3: the columns get left/right 0/20, 10/10 and 20/0, so every
        // cell loses 20 px and every gap is 30.
        outRect.left = column * space / span
        outRect.right = space - (column + 1) * space / span
        // Only rows after the first get top space.
        outRect.top = if (position >= span) space else 0
    }
}
