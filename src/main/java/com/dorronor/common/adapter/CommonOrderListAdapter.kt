/*
 * Shows a mixed order list in which each item's type string picks both a row layout and a holder
 * subclass. When there is no data, the list still shows one placeholder row: getItemCount reports
 * 1, getItemViewType maps position 0 to VIEW_TYPE_EMPTY, and onBindViewHolder returns early for
 * that type. For real rows the adapter hands its onActionClickListener to each holder before
 * bindData, so the holder can report action taps.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.waimai.R

class CommonOrderListAdapter(context: Context) : BaseRvAdapter<CommonOrderItemBean>(context) {

    companion object {
        const val VIEW_TYPE_WAIMAI = 18
        private const val VIEW_TYPE_PAOTUI = 19
        private const val VIEW_TYPE_MALL = 20
        private const val VIEW_TYPE_TANGSHI = 21
        private const val VIEW_TYPE_EMPTY = 22
    }

    var onActionClickListener: ((String, CommonOrderItemBean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = inflater.inflate(getLayoutResourceId(viewType), parent, false)
        val holder = when (viewType) {
            VIEW_TYPE_WAIMAI -> {
                WaimaiOrderViewHolder(view)
            }
            VIEW_TYPE_PAOTUI -> {
                RunOrderViewHolder(view)
            }
            VIEW_TYPE_MALL -> {
                MallOrderViewHolder(view)
            }
            VIEW_TYPE_TANGSHI -> {
                TangShiOrderViewHolder(view)
            }
            else -> {
                // Unknown and empty view types get a holder that binds nothing, paired with the
                // empty layout from getLayoutResourceId.
                object : AbsCommonOrderViewHolder(view) {
                    override fun bindData(itemBean: CommonOrderItemBean) {

                    }
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == VIEW_TYPE_EMPTY) {
            return
        }
        // Rows whose type is unknown also map to VIEW_TYPE_EMPTY and return above, so they stay
        // blank. In the placeholder case, data is never read.
        val bean = data[position]
        when (holder) {
            is AbsCommonOrderViewHolder -> {
                // Assigned on every bind, so a recycled holder always carries the adapter's
                // current callback, even when that callback is null.
                holder.onActionClickListener = onActionClickListener
                holder.bindData(bean)
            }
        }
    }

    @LayoutRes
    override fun getLayoutResourceId(viewType: Int): Int {
        return when (viewType) {
            VIEW_TYPE_WAIMAI -> {
                R.layout.list_item_waimai_order_layout
            }
            VIEW_TYPE_PAOTUI -> {
                R.layout.list_item_run_order_layout
            }
            VIEW_TYPE_MALL -> {
                R.layout.list_item_mall_order_layout
            }
            VIEW_TYPE_TANGSHI -> {
                R.layout.list_item_tangshi_order_layout
            }
            VIEW_TYPE_EMPTY -> {
                R.layout.item_order_empty

            }
            else -> {
                R.layout.item_order_empty
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Checks the base count and not this class's getItemCount, which is raised to 1 for the
        // placeholder.
        if (position == 0 && super.getItemCount() == 0) {
            return VIEW_TYPE_EMPTY
        }
        val bean = data[position]

        return when (bean.type) {
            "waimai" -> {
                VIEW_TYPE_WAIMAI
            }
            "paotui" -> {
                VIEW_TYPE_PAOTUI
            }
            "mall" -> {
                VIEW_TYPE_MALL
            }
            "dinein" -> {
                VIEW_TYPE_TANGSHI
            }
            else -> {
                // Any type string outside the four known ones renders as the empty layout, so
                // bindData is never called for it.
                VIEW_TYPE_EMPTY
            }
        }
    }

    override fun getItemCount(): Int {
        return if (super.getItemCount() == 0) {
            1
        } else {
            super.getItemCount()
        }
    }
}
