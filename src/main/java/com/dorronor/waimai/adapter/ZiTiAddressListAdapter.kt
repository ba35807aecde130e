/*
 * Lists addresses and marks one as selected through selectIndex. The selected row gets blue
 * contact and address text and a visible check icon, while the others get grey text and no icon. A
 * tap updates selectIndex and redraws the list, and getSelectAddress reads the current choice.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.AddressBean
import com.dorronor.waimai.R

class ZiTiAddressListAdapter(context: Context) : BaseRvAdapter<AddressBean>(context) {
    /**
     * Defaults to 0, so the first address shows as selected before any tap, and callers may set it
     * directly.
     */
    var selectIndex = 0
    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.item_ziti_address_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]

        holder.getView<TextView>(R.id.tv_title).apply {
            setTextColor(
                    ContextCompat.getColor(context, if (selectIndex == position) R.color.color_4A9FFD else R.color.color_999999)
            )
            text = item.contact
        }
        holder.getView<TextView>(R.id.tv_address).apply {
            setTextColor(
                    ContextCompat.getColor(context, if (selectIndex == position) R.color.color_4A9FFD else R.color.color_CCCCCC)
            )
            // The address line is addr and house joined by a single space.
            text =  item.addr + " " + item.house
        }
        holder.getView<View>(R.id.iv_select).apply {
            visibility = if (selectIndex == position) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Every row is redrawn so the previously selected row loses its highlight and icon.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, item)
            selectIndex = position
            notifyDataSetChanged()
        }
    }

    fun getSelectAddress(): AddressBean? {
        // Null when the list has fewer than selectIndex + 1 items, for example an empty list with
        // the default index 0.
        return if (selectIndex < data.size) data[selectIndex] else null
    }
}
