/*
 * Splits a fixed gap among the columns of a grid so that every cell ends up the same width;
 * without a GridLayoutManager the list counts as one column.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of spaceDp between the cells of a grid; with includeEdge the outer edges get the gap
 * too.
 */
class RvItemDecoration(context: Context, spaceDp: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {
    private val space = spaceDp.dp2px(context).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed have no adapter position and get no offsets.
        if (position < 0) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        // Each cell takes space/spanCount from its neighbours' gaps. E.g. space 30 and 3 columns
        // give left/right of 30/10, 20/20 and 10/30, so every inner gap is 30 and each cell gives
        // up 40.
        if (includeEdge) {
            outRect.left = space - column * space / spanCount
            outRect.right = (column + 1) * space / spanCount
            if (position < spanCount) outRect.top = space
            outRect.bottom = space
        } else {
            // With the same 30 and 3 columns: 0/20, 10/10 and 20/0. Inner gaps stay 30, the outer
            // edges get none, and each cell gives up 20.
            outRect.left = column * space / spanCount
            outRect.right = space - (column + 1) * space / spanCount
            if (position >= spanCount) outRect.top = space
        }
    }
}
