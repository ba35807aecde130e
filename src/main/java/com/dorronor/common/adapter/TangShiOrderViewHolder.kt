/*
 * Binds a dine-in row: logo, shop, status, title, time and amount. Unlike the errand row, the
 * price comes from amount rather than pei_amount, and no action buttons are built. Its two taps
 * report fixed keys to whichever list handles them.
 */
package com.dorronor.common.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R

/**
 * A dine-in order in the unified list; the row reports "tang_shi_all" (its page), the type label
 * "tang_shi_order_list".
 */
class TangShiOrderViewHolder(itemView: View) : AbsCommonOrderViewHolder(itemView) {

    override fun bindData(itemBean: CommonOrderItemBean) {
        getView<ImageView>(R.id.iv_shop_logo).loadImage(itemBean.shop_logo)
        getView<TextView>(R.id.tv_shop_name).text = itemBean.shop_title
        getView<TextView>(R.id.tv_order_status).text = itemBean.status_label
        getView<TextView>(R.id.tv_goods_desc).text = itemBean.title
        getView<TextView>(R.id.tv_time).text = itemBean.time
        getView<TextView>(R.id.tv_pay_price).text = itemBean.amount.moneyFormat()

        // The listeners are set again on every bind, replacing those of the recycled row's
        // previous order.
        itemView.setOnClickListener { onActionClickListener?.invoke("tang_shi_all", itemBean) }
        getView<View>(R.id.tv_order_type).setOnClickListener {
            onActionClickListener?.invoke("tang_shi_order_list", itemBean)
        }
    }
}
