/*
 * Binds the add, minus and count controls of one item to the cart store for one ordering person.
 * Items with specs get a chooser button instead.
 */
package com.dorronor.waimai.adapter

import android.view.View
import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.OrderingPersonBean

/** Whether picking the item needs the spec chooser: it has specs or attributes. */
internal fun Goods.needsSpec() = "1" == is_spec || !productsEntity?.specification.isNullOrEmpty()

/**
 * Binds an item's cart controls (tv_minus, tv_count, tv_add, or tv_spec for items with specs) for
 * one ordering person; [changed] runs after the cart changed.
 */
internal fun BaseViewHolder.bindGoodsCart(goods: Goods, person: OrderingPersonBean, showSpec: (Goods) -> Unit, changed: () -> Unit) {
    val spec = goods.needsSpec()
    // Spec items are treated as count 0, which hides the count and minus and leaves only the spec
    // button.
    val count = if (spec) 0 else ShopCarOperator.getInstance().getCommodityCount(goods.product_id, goods.name, person.orderingPersonId)
    getView<View>(R.id.tv_spec).apply {
        visibility = if (spec) View.VISIBLE else View.GONE
        setOnClickListener { showSpec(goods) }
    }
    getView<TextView>(R.id.tv_count).apply {
        visibility = if (count > 0) View.VISIBLE else View.GONE
        text = count.toString()
    }
    getView<View>(R.id.tv_minus).apply {
        visibility = if (count > 0) View.VISIBLE else View.GONE
        // changed runs only when the store reports that the removal took effect.
        setOnClickListener { if (ShopCarOperator.getInstance().minusCommodity(goods, goods.name, person.orderingPersonId)) changed() }
    }
    getView<View>(R.id.tv_add).apply {
        visibility = if (spec) View.GONE else View.VISIBLE
        setOnClickListener {
            // Stock is checked against getGoodsNum for the shop and product, not against this
            // person's count. With sale_sku 5 and 5 already counted, the next add is refused with
            // a toast.
            if (goods.sale_sku < ShopCarOperator.getInstance().getGoodsNum(goods.shop_id, goods.product_id) + 1) {
                ToastUtil.show("库存不足")
            } else if (ShopCarOperator.getInstance().addCommodity(goods, "", goods.name, person.orderingPersonId)) {
                changed()
            }
        }
    }
}
