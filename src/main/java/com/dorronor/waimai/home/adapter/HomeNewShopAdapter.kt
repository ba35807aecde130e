/*
 * Binds new-shop entries into the layout returned by getLayoutResourceId. Each row shows the store
 * name, the logo, at most one tag and a formatted price line. Taps are reported through the base
 * adapter's listener.
 */
package com.dorronor.waimai.home.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.numberFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.model.HomeNewShopInfoBean

class HomeNewShopAdapter(context: Context) :
    BaseRvAdapter<HomeNewShopInfoBean.ContentBean>(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemData = data[position]
        holder.getView<TextView>(R.id.tv_title).text = itemData.store_name
        holder.getView<ImageView>(R.id.iv_image).loadImage(itemData.store_logo)
        holder.getView<TextView>(R.id.tv_tag).run {
            // is_new is checked first, so an entry that has both flags set to "1" shows
            // R.string.新店 and never R.string.连锁.
            if ("1" == itemData.is_new) {
                visibility = View.VISIBLE
                setText(R.string.新店)
            } else if ("1" == itemData.is_chain) {
                visibility = View.VISIBLE
                setText(R.string.连锁)
            }else{
                visibility = View.GONE
                setText(R.string.连锁)
            }
        }
        // When numberFormat gives null the text is set to null and stays empty. Otherwise the
        // value fills R.string.团购单format.
        holder.getView<TextView>(R.id.tv_content).text =
            itemData.price.numberFormat()?.let { context.getString(R.string.团购单format, it) }
        holder.itemView.setOnClickListener {
            // The position is captured at bind time. When no listener is set, the tap does
            // nothing.
            listener?.onItemClick(position, itemData)
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int =
        R.layout.hp_list_item_new_shop_product_layout
}
