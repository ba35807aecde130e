/*
 * Binds a takeaway row from the shared bean. Product names are gathered across all the order's
 * product groups, then joined into one description and counted for the goods-count text. The
 * action buttons come from bindOrderButtons with the "waimai_" prefix. The shop area, the type
 * label and the row itself each report their own key.
 */
package com.dorronor.common.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R

/**
 * A takeaway order in the unified list: shop, products, amount and the actions the order allows.
 * Taps report "waimai_" keys: the row "waimai_all", the shop "waimai_goShop", the type label
 * "waimai_order_list", buttons "waimai_" + their button key.
 */
class WaimaiOrderViewHolder(itemView: View) : AbsCommonOrderViewHolder(itemView) {

    override fun bindData(itemBean: CommonOrderItemBean) {
        getView<ImageView>(R.id.iv_shop_logo).loadImage(itemBean.shop_logo)
        getView<TextView>(R.id.tv_shop_name).text = itemBean.shop_title
        getView<TextView>(R.id.tv_order_status).text = itemBean.status_label
        // A null group list or a null product list counts as empty. Example: groups of 2 and 1
        // products give three names and a count of 3.
        val products = itemBean.products?.flatMap { it.product ?: emptyList() } ?: emptyList()
        // A null product_name becomes an empty string but keeps its separator, so every product
        // still takes one slot in the description.
        getView<TextView>(R.id.tv_goods_desc).text = products.joinToString("、") { it.product_name ?: "" }
        getView<TextView>(R.id.tv_goods_count).text =
            itemView.context.getString(R.string.common_goods_count_format, products.size)
        getView<TextView>(R.id.tv_time).text = itemBean.time
        getView<TextView>(R.id.tv_pay_price).text = itemBean.amount.moneyFormat()
        bindOrderButtons(getView<LinearLayout>(R.id.ll_bottom_container), itemBean, "waimai_", LABELS)

        itemView.setOnClickListener { onActionClickListener?.invoke("waimai_all", itemBean) }
        // The shop area has its own click listener, so a tap there reports "waimai_goShop" instead
        // of the row's "waimai_all".
        getView<View>(R.id.ll_shop).setOnClickListener { onActionClickListener?.invoke("waimai_goShop", itemBean) }
        getView<View>(R.id.tv_order_type).setOnClickListener {
            onActionClickListener?.invoke("waimai_order_list", itemBean)
        }
    }

    /**
     * Insertion order sets button order, so "topay", added last, is the main button whenever it is
     * enabled. The two cancel keys share one label, so an order enabling both shows that label
     * twice.
     */
    companion object {
        private val LABELS = linkedMapOf(
            "CancleOrder" to R.string.common_取消订单,
            "CancleOrder2" to R.string.common_取消订单,
            "refund_detail" to R.string.common_退款详情,
            "refundorder" to R.string.common_申请退款,
            "kefu" to R.string.common_申请客服介入,
            "lookevaluate" to R.string.common_查看评价,
            "again" to R.string.common_再来一单,
            "reminder" to R.string.common_催单,
            "toevaluate" to R.string.common_去评价,
            "confirm" to R.string.common_确认收货,
            "topay" to R.string.common_去支付
        )
    }
}
