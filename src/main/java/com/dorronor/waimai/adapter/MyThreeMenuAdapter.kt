/*
 * Reads and writes the picks in the shared FilterBean, not in the adapter, so a new setData does
 * not clear which filters are on.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.mall.model.HpShopBean
import com.dorronor.waimai.R
import com.dorronor.waimai.model.FilterBean

/**
 * The quick filters of a shop list; a tap turns the filter on or off in [FilterBean] (shown
 * highlighted while on) and reports it.
 */
class MyThreeMenuAdapter(context: Context) : BaseRvAdapter<HpShopBean.QuickFilterBean.ContentBean>(context) {

    fun interface OnItemClickListener {
        fun onItemClicked(bean: HpShopBean.QuickFilterBean.ContentBean)
    }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Replaces the list; the selected state is kept, because it lives in FilterBean.
     */
    fun setData(list: List<HpShopBean.QuickFilterBean.ContentBean>) {
        data.clear()
        addData(list)
    }

    override fun getLayoutResourceId(viewType: Int) = R.layout.item_three_menu

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).apply {
            text = item.`val`
            isSelected = FilterBean.isSelected(item.key)
            setOnClickListener {
                // The toggle comes before the rebind, so the row is redrawn in its new state and
                // the listener runs after FilterBean has changed.
                FilterBean.toggle(item.key, item.`val`)
                notifyItemChanged(position)
                itemClickListener?.onItemClicked(item)
            }
        }
    }
}
