/*
 * Shows a single-selection category list. Each row is a TextView holding the item's title. index
 * stores the selected position. A tap updates index, reports the item to listener and rebinds all
 * rows, so only the selected row gets a white background.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.mall.model.CateInfoBean
import com.dorronor.waimai.R

class CateAdapter(context: Context) : BaseRvAdapter<CateInfoBean>(context) {

    /**
     * Starts at 0, so the first row looks selected before any tap.
     */
    private var index = 0

    override fun getLayoutResourceId(viewType: Int) = R.layout.mall_list_item_cate_layout


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).text = item.title
        holder.itemView.setOnClickListener {
            index = position
            listener?.onItemClick(position, item)
            // A full rebind is needed so the previously selected row goes back to transparent.
            notifyDataSetChanged()
        }
        if (index == position) {
            holder.itemView.setBackgroundColor(Color.WHITE)
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
