/*
 * Caches each child view by id on its first getView, so later binds of a recycled row skip
 * findViewById. setText goes through the same cache.
 */
package com.dorronor.common.adapter

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Finds a row's views by id once and keeps them.
 */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        var view = views.get(id)
        // When an id is not found, null is stored, and get returns null next time, so the lookup
        // is repeated.
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }

    fun setText(text: CharSequence?, id: Int) {
        getView<TextView>(id).text = text
    }
}
