/*
 * Hooks into the adapter only if it is already set when the helper is attached. A list that gets
 * its AdBannerAdapter later still pages one banner at a time but is never recentred.
 */
package com.dorronor.waimai.adapter

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns an [AdBannerAdapter] list one banner per swipe, and puts it mid-way through its endless
 * rows on the first banner whenever the banners change, so it turns both ways.
 */
class BannerSnapHelper : PagerSnapHelper() {

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        val adapter = recyclerView?.adapter as? AdBannerAdapter ?: return
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                val count = adapter.getdTrueItemCount()
                // With 3 banners and 3000 rows this gives 1500 / 3 * 3 = 1500, a row showing
                // banner 0. Only a whole-list onChanged triggers it, not a range change.
                if (count > 0) recyclerView.scrollToPosition(adapter.itemCount / 2 / count * count)
            }
        })
    }
}
