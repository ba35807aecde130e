/*
 * A plain list of order-kind names. onBindViewHolder casts each row's root to TextView, so the
 * layout's root must be one. A tap passes the bound position and the name to listener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.waimai.R

/**
 * The order kinds of the title drop-down; a tap reports the kind's name.
 */
class OrderTypeListAdapter(context: Context) : BaseRvAdapter<String>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).text = item
        // The tap reads listener when it fires. If none is set, taps do nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(position, item) }
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_order_type_layout
}
