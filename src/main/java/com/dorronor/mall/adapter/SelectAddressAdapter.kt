/*
 * Lists the user's addresses with a check mark on one chosen entry, or a single empty-state row
 * when there are none. The selection is a position held in index, which a tap moves and
 * getSelectAddress reads back.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.AddressBean
import com.dorronor.waimai.R

class SelectAddressAdapter(context: Context) : BaseRvAdapter<AddressBean>(context) {

    companion object {
        private const val VIEW_TYPE_NORMAL = 18
        private const val VIEW_TYPE_EMPTY = 19
    }

    private var index = 0

    override fun getItemCount(): Int {
        // With no data, one row is still reported so that the empty layout can be shown.
        return if (super.getItemCount() > 0) super.getItemCount() else 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && data.size == 0) VIEW_TYPE_EMPTY else VIEW_TYPE_NORMAL
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The empty row has nothing to bind, and data[position] would fail on an empty list.
        if (getItemViewType(position) == VIEW_TYPE_EMPTY) return
        val bean = data[position]
        holder.getView<TextView>(R.id.tv_name).text = bean.contact
        holder.getView<TextView>(R.id.tv_phone_num).text = bean.mobile
        holder.getView<TextView>(R.id.tv_address).text = bean.addr + bean.house
        holder.getView<View>(R.id.iv_select).visibility = if (index == position) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            index = position
            // Rebinds every row so the old check hides and the new one shows.
            notifyDataSetChanged()
        }
    }

    /**
     * Returns null when the list is empty, otherwise the checked entry.
     */
    fun getSelectAddress(): AddressBean? = if (data.size > 0) data[index] else null

    override fun getLayoutResourceId(viewType: Int): Int =
        if (viewType == VIEW_TYPE_NORMAL) R.layout.mall_list_item_select_address_layout else R.layout.mall_empty_address_layout

}
