/*
 * Item listener that opens the shop screen for a clicked recommended shop, using the parent view's
 * context to start the activity.
 */
package com.dorronor.mall.utils

import android.view.ViewGroup
import com.dorronor.common.listener.BaseListener
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.model.OrderingPersonBean
import com.dorronor.waimai.model.ShopItems

internal class RecommendShopItemClickListener<T>(private val parentView: ViewGroup) : BaseListener<ShopItems> {
    override fun onItemClick(position: Int, item: ShopItems) {
        // The intent is built from the item's shop_id, and a new, empty OrderingPersonBean is
        // passed on every click.
        parentView.context.startActivity(
            ShopActivity.buildMultiPersonOrderingIntent(
                parentView.context,
                item.shop_id,
                OrderingPersonBean()
            )
        )
    }
}
