/*
 * Shows any items as text rows by calling toString, so the item class decides the wording. The
 * layout's root must be a TextView.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.waimai.R

/**
 * A list of one-line rows showing each item's text (its toString), such as a menu.
 */
class UniversalItemAdapter<T>(context: Context) : BaseRvAdapter<T>(context) {

    override fun getLayoutResourceId(viewType: Int) = R.layout.mall_item_universal_layout

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).text = item.toString()
        // The position from the last bind is captured and reported on tap.
        holder.itemView.setOnClickListener { listener?.onItemClick(position, item) }
    }
}
