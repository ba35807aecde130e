/*
 * Binds each recommended item's picture, name and price, and wires its cart controls through
 * bindGoodsCart for the person given at construction.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.listener.ItemEvent
import com.dorronor.common.listener.ItemEventListener
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.OrderingPersonBean

/**
 * A shop's recommended items with cart controls: event 18 asks for the spec chooser, event 19
 * says the cart changed.
 */
class ShopRecommendAdapter(context: Context?, private val person: OrderingPersonBean) : BaseRvAdapter<Goods>(context) {
    private var eventListener: ItemEventListener<Goods>? = null

    fun setOnItemEventListener(listener: ItemEventListener<Goods>) {
        eventListener = listener
    }

    override fun getLayoutResourceId(viewType: Int) = R.layout.item_shop_recommend

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val goods = data[position]
        holder.getView<ImageView>(R.id.iv_goods).loadImage(goods.logo)
        holder.getView<TextView>(R.id.tv_goods_name).text = goods.name
        holder.getView<TextView>(R.id.tv_goods_price).text = goods.price.moneyFormat()
        // A spec item goes to the listener as event 18 with the item, and the listener opens the
        // chooser.
        holder.bindGoodsCart(goods, person, { eventListener?.onItemEvent(position, it, ItemEvent(18)) }) {
            // The row is rebound first, so its count is current before the listener hears event
            // 19.
            notifyItemChanged(position)
            eventListener?.onItemEvent(position, goods, ItemEvent(19))
        }
        // A tap anywhere else on the row is a plain item click through the base listener.
        holder.itemView.setOnClickListener { listener?.onItemClick(position, goods) }
    }
}
