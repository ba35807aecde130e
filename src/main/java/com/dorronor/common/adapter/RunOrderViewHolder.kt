/*
 * Binds an errand row from the shared order bean. The title comes from from and the amount from
 * pei_amount. bindOrderButtons adds the buttons with the "run_" prefix, which is what
 * Run_OrderFragment.onAction matches on.
 */
package com.dorronor.common.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R

/**
 * An errand order ("mai" buys for the user, "song" delivers) in the unified list. Taps report
 * "run_" keys: the row "run_detail", the type label "run_order_list", buttons "run_" + their key.
 */
class RunOrderViewHolder(itemView: View) : AbsCommonOrderViewHolder(itemView) {

    override fun bindData(itemBean: CommonOrderItemBean) {
        getView<TextView>(R.id.tv_shop_name).setText(
            if ("mai" == itemBean.from) R.string.common_帮我买 else R.string.common_帮我送
        )
        getView<TextView>(R.id.tv_order_status).text = itemBean.status_label
        getView<TextView>(R.id.tv_goods_desc).text = itemBean.title
        getView<TextView>(R.id.tv_time).text = itemBean.time
        getView<TextView>(R.id.tv_pay_price).text = itemBean.pei_amount.moneyFormat()
        // The keys in LABELS must match the keys of the server's button map. The prefixed key,
        // such as "run_pay", is what the action listener receives.
        bindOrderButtons(getView<LinearLayout>(R.id.ll_bottom_container), itemBean, "run_", LABELS)

        // The listeners are set again on every bind, so a recycled row reports its current order.
        itemView.setOnClickListener { onActionClickListener?.invoke("run_detail", itemBean) }
        getView<View>(R.id.tv_order_type).setOnClickListener {
            onActionClickListener?.invoke("run_order_list", itemBean)
        }
    }

    /**
     * linkedMapOf keeps insertion order, and bindOrderButtons uses it as button order. "pay" is
     * added last, so it becomes the main button whenever it is enabled.
     */
    companion object {
        private val LABELS = linkedMapOf(
            "cancel" to R.string.common_取消订单,
            "again" to R.string.common_再来一单,
            "cui" to R.string.common_催单,
            "comment" to R.string.common_去评价,
            "confirm" to R.string.common_确认收货,
            "pay" to R.string.common_去支付
        )
    }
}
