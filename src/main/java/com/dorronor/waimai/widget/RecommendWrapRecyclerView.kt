/*
 * Wraps any adapter that is set in a HeaderViewAdapter and replays every header added so far into
 * it, so headers may be added before or after the adapter.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter

/**
 * A RecyclerView that shows header views above its adapter's rows.
 */
class RecommendWrapRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private val headers = ArrayList<View>()

    override fun setAdapter(adapter: Adapter<*>?) {
        // A null adapter is set as null, with no wrapper. Otherwise the adapter getter returns the
        // wrapper, not the adapter passed in.
        super.setAdapter(adapter?.let { HeaderViewAdapter(it).apply { headers.forEach { h -> addHeaderView(h) } } })
    }

    fun addHeaderView(view: View) {
        // Kept for adapters set later, and added at once to the current wrapper if there is one.
        headers.add(view)
        (adapter as? HeaderViewAdapter)?.addHeaderView(view)
    }
}
