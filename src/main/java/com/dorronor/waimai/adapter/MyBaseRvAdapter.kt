/*
 * Owns the item list and layout inflation; subclasses give a layout per view type and bind one
 * item at a time.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder

/**
 * List adapter whose subclasses bind each item in [bandData]; rows past the data (such as an
 * empty placeholder) are left as inflated.
 */
abstract class MyBaseRvAdapter<T>(protected val mContext: Context) : RecyclerView.Adapter<BaseViewHolder>() {
    val data: MutableList<T> = ArrayList()

    abstract fun getLayoutResourceId(viewType: Int): Int

    abstract fun bandData(holder: BaseViewHolder, itemData: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutResourceId(viewType), parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // If a subclass's getItemCount is larger than the data, the extra rows are inflated but
        // never passed to bandData.
        if (position < data.size) bandData(holder, data[position], position)
    }

    override fun getItemCount() = data.size

    fun setData(list: List<T>?) {
        data.clear()
        // Clears and then appends, so setData(null) leaves the list empty.
        addData(list)
    }

    fun addData(list: List<T>?) {
        list?.let { data.addAll(it) }
        // Notifies the whole list even when appending, so every visible row is bound again.
        notifyDataSetChanged()
    }
}
