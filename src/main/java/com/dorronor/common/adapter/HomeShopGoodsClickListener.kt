/*
 * A product tap takes the context from the list the listener was built with, because the item
 * holds only ids. It starts ShopActivity with the product's shop_id and product_id.
 */
package com.dorronor.common.adapter

import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.listener.BaseListener
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.model.ProductInfo

/**
 * A product tapped in a recommended shop's strip opens that shop with the product selected.
 */
class HomeShopGoodsClickListener(private val recyclerView: RecyclerView) : BaseListener<ProductInfo> {
    override fun onItemClick(position: Int, item: ProductInfo) {
        val context = recyclerView.context
        context.startActivity(ShopActivity.buildSelectProductIntent(context, item.shop_id, item.product_id))
    }
}
