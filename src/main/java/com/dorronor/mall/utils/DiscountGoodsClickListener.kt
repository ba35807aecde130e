/*
 * Opens ShopActivity at the clicked discounted product, building the intent from the bean's
 * shop_id and product_id.
 */
package com.dorronor.mall.utils

import android.view.ViewGroup
import com.dorronor.common.listener.BaseListener
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.model.MyDisCountGoodsBean

internal class DiscountGoodsClickListener(private val parent: ViewGroup) :
        BaseListener<MyDisCountGoodsBean.DiscountGoodsBean> {
    override fun onItemClick(position: Int, bean: MyDisCountGoodsBean.DiscountGoodsBean) {
        // The parent's context both builds the intent and starts the activity.
        parent.context.startActivity(ShopActivity.buildSelectProductIntent(parent.context, bean.shop_id, bean.product_id))
    }

}
