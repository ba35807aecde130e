package com.dorronor.waimai.widget

import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the rows of a live-stream list [space] px apart, as a one-column grid.
 */
class LivelistItemDecoration(space: Int, recyclerView: RecyclerView) : MyGridRvMenuDecoration(space, recyclerView)
