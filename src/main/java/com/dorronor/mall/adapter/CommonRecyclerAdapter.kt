/*
 * Generic RecyclerView adapter that inflates the same layout resource for every row and keeps its
 * items in an AdapterList tied to this adapter. Subclasses only supply binding and click handling:
 * onBindViewHolder records the bound position, calls onBindData, then attaches a click listener
 * that forwards to onItemClicked.
 */
package com.dorronor.mall.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class CommonRecyclerAdapter<T>(val layoutRes: Int) :
    RecyclerView.Adapter<CommonRecyclerAdapter.CommonHolder>() {
    class CommonHolder(view: View) : RecyclerView.ViewHolder(view)

    val data = AdapterList<T>(this)
    var mCurrentPosition: Int = 0
    val currentPosition: Int
        get() = mCurrentPosition
    abstract fun onBindData(holder: CommonHolder, item: T)
    abstract fun onItemClicked(itemView: View, position: Int, item: T)

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return CommonHolder(view)
    }

    override fun onBindViewHolder(holder: CommonHolder, position: Int) {
        // Holds the position of the most recently bound row, not a selected row; it changes each
        // time RecyclerView binds any row.
        mCurrentPosition = position
        val item = data[position]
        onBindData(holder, item)
        holder.itemView.setOnClickListener {
            // The position is captured when the row is bound, and the item is looked up again in
            // data only when the click happens.
            onItemClicked(holder.itemView, position, data[position])
        }
    }
}
