/*
 * Binds coupon entries to rows showing a title, a description built from the context, and a
 * selection mark. The mark is set only on the row whose uniqueId equals selectedUniqueId, and a
 * row click passes its position and item to the base adapter's listener.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.waimai.R

class CouponsListAdapter(context: Context) :
    BaseRvAdapter<CouponsInterface>(context) {
    /**
     * Null marks no row; assigning it changes only rows bound afterwards, because nothing here
     * triggers a refresh.
     */
    var selectedUniqueId: String? = null
    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.mall_list_item_coupons_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val dataItem = data[position]
        holder.getView<TextView>(R.id.tv_title).text = dataItem.title
        holder.getView<TextView>(R.id.tv_description).text =
            dataItem.getDescription(context)
        holder.getView<ImageView>(R.id.iv_select).isSelected =
            dataItem.uniqueId == selectedUniqueId
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position,dataItem)
        }
    }
}
