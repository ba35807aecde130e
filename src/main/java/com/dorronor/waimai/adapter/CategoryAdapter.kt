/*
 * Highlights one category through the view's selected state; the item layout decides how that
 * state looks.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.ShopDetail
import com.dorronor.waimai.R

/**
 * A shop's product categories, the selected one highlighted.
 */
class CategoryAdapter(context: Context) : BaseRvAdapter<ShopDetail.ItemsEntity>(context) {
    /**
     * Starts at 0, so the first category is highlighted before any choice is made.
     */
    private var selectPosition = 0

    fun setSelectPosition(position: Int) {
        // Only stores the index; the caller must notify the adapter before the highlight moves.
        selectPosition = position
    }

    override fun getLayoutResourceId(viewType: Int) = R.layout.item_shop_category

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).apply {
            text = item.title
            isSelected = position == selectPosition
        }
        holder.itemView.setOnClickListener { listener?.onItemClick(position, item) }
    }
}
