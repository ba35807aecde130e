/*
 * A sort pick list for takeaway shops, with titles and order keys set separately and paired by
 * index; the listener gets the chosen pair.
 */
package com.dorronor.mall.widget

import android.content.Context

/**
 * Sort choices of the takeaway shop list; reports the chosen title and its order key.
 */
class WaiMaiShopSortPopWin(context: Context) : ListPopWin(context) {

    fun interface OnItemClickListener {
        fun onClick(title: String, sort: String)
    }

    fun setSortTitle(titles: List<String>) = setList(titles, null)

    fun setSortDataList(values: List<String>) = setList(null, values)

    /**
     * A later call replaces the earlier listener.
     */
    fun setListener(listener: OnItemClickListener) {
        onPick = listener::onClick
    }
}
