/*
 * Binds store product items into a row showing the product name, the store logo and the price
 * placed in the 预约format string, with the tag text always hidden and clicks forwarded to the base
 * adapter's listener.
 */
package com.dorronor.waimai.home.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isGone

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.numberFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.model.StoreProductModel

/**
 * 预约
 */
class HomeStoreReservationAdapter(context: Context) : BaseRvAdapter<StoreProductModel.ContentBean>(context) {
    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.hp_list_item_new_shop_product_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        holder.getView<TextView>(R.id.tv_title).text = bean.product_name
        holder.getView<ImageView>(R.id.iv_image).loadImage(bean.store_logo)
        holder.getView<TextView>(R.id.tv_tag).isGone = true
        // If numberFormat returns null, the safe call yields null, so the content text is cleared
        // instead of showing the template.
        holder.getView<TextView>(R.id.tv_content).text = bean.price.numberFormat()?.run {
            context.getString(R.string.预约format, this)
        }
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, bean)
        }
    }
}
