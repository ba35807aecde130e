/*
 * Reports when the first visible row of a product list belongs to a different category than the
 * one reported last. It ignores smooth scrolls and works only with a LinearLayoutManager and a
 * MarketProductAdapter. It remembers the last position and the last category id so that each
 * change fires the callback once.
 */
package com.dorronor.waimai.fragment

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.adapter.MarketProductAdapter

class ScrollChangeListener: RecyclerView.OnScrollListener() {
    private val TAG = javaClass.canonicalName
    /**
     * Starts at -1 so that the first real position always counts as a change.
     */
    private var prePosition: Int = -1
    var onCateChangeListener: ((String)->Unit)? = null
    /**
     * Both view-type branches share this value, so rows of different types from the same category
     * do not report that category twice.
     */
    private var preCateId = ""
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val lm = recyclerView.layoutManager
        Log.e(TAG, "isSmoothScrolling:${lm?.isSmoothScrolling}")
        // Smooth scrolls are skipped, so a scroll started by selecting a category does not report
        // every category it passes.
        if (lm?.isSmoothScrolling == true ) {
            return
        }
        val position =
        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
        // findFirstVisibleItemPosition returns NO_POSITION (-1) for an empty list, and the >= 0
        // check drops it.
        if (position != null && position >= 0 && prePosition != position) {
            prePosition = position
            val adapter = recyclerView.adapter
            if (adapter is MarketProductAdapter) {
                when (adapter.getItemViewType(position)) {
                    // Rows of type 21 carry the id in cateNodeInfo.cate_id, while rows of type 18
                    // carry it directly in cat_id.
                    21 -> {
                        val data = adapter.getTrueItemData(position)
                        val cateInfo = data.cateNodeInfo
                        if (cateInfo != null && cateInfo.cate_id != preCateId) {
                            onCateChangeListener?.invoke(cateInfo.cate_id)
                            preCateId = cateInfo.cate_id
                        }

                    }
                    18 -> {
                        val data = adapter.getTrueItemData(position)

                        if (data.cat_id != null && data.cat_id != preCateId) {
                            onCateChangeListener?.invoke(data.cat_id)
                            preCateId = data.cat_id
                        }
                    }
                }
            }
        }
    }
}
