/*
 * Binds takeaway order rows and sends every tap out through two listeners. Taps on the shop name,
 * the row body and the action buttons reach OnClickListener as a message string plus the row
 * position. The delete button reaches OnOrderOptListener with the order id. setDataList replaces
 * the list wholesale, and each bind rebuilds the row's button strip from the order's button map.
 */
package com.dorronor.waimai.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.ShopOrderModel
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R

/**
 * Takeaway orders: shop, status, products, amount and one button per action the order allows;
 * the action names reach the click listener, swiping a row left uncovers its delete button.
 */
class WaiMaiOrderAdapter(private val activity: Activity) : RecyclerView.Adapter<BaseViewHolder>() {

    interface OnOrderOptListener {
        fun onOrderDel(orderId: String)
    }

    interface OnClickListener {
        fun OnClick(msg: String, pos: Int)
    }

    /**
     * The insertion order here sets the left-to-right order of the buttons, whatever order the
     * server map has. Both cancel keys show the same label.
     */
    private val actions = linkedMapOf(
        "topay" to "去支付", "CancleOrder" to "取消订单", "CancleOrder2" to "取消订单", "reminder" to "催单",
        "kefu" to "联系客服", "confirm" to "确认收货", "refundorder" to "申请退款", "refund_detail" to "退款详情",
        "toevaluate" to "去评价", "lookevaluate" to "查看评价", "again" to "再来一单"
    )
    private val data = ArrayList<ShopOrderModel>()
    private var optListener: OnOrderOptListener? = null
    private var clickListener: OnClickListener? = null

    fun setOnOrderOptListener(listener: OnOrderOptListener) {
        optListener = listener
    }

    fun setOnClickListener(listener: OnClickListener) {
        clickListener = listener
    }

    fun clear() = data.clear()

    fun setDataList(list: ArrayList<ShopOrderModel>) {
        data.clear()
        data.addAll(list)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_waimai_order, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val order = data[position]
        // A recycled row may still be swiped open, so its scroll offset is reset before it is
        // bound to another order.
        holder.itemView.scrollTo(0, 0)
        holder.getView<ImageView>(R.id.iv_shop_logo).loadImage(order.shop_logo)
        holder.getView<TextView>(R.id.tv_shop_title).apply {
            text = order.shop_title
            // The listener gets the position captured at bind time, together with the "goShop"
            // message.
            setOnClickListener { clickListener?.OnClick("goShop", position) }
        }
        holder.getView<TextView>(R.id.tv_status).text = order.status_label
        holder.getView<TextView>(R.id.tv_products).text =
            order.products?.flatMap { it.product ?: emptyList() }?.joinToString("，") { "${it.product_name} x${it.product_number}" }
        holder.getView<TextView>(R.id.tv_amount).text = order.amount.moneyFormat()
        holder.getView<TextView>(R.id.tv_time).text = order.time
        holder.getView<LinearLayout>(R.id.ll_buttons).apply {
            // Buttons left from the row's previous order must go before the new ones are added.
            removeAllViews()
            // Only keys whose value is exactly "1" get a button. A map {"topay":"1","again":"0"}
            // gives just 去支付, and a null map gives none.
            actions.filterKeys { order.button?.get(it) == "1" }.forEach { (action, label) ->
                val button = LayoutInflater.from(activity).inflate(R.layout.item_order_button, this, false) as TextView
                button.text = label
                button.setOnClickListener { clickListener?.OnClick(action, position) }
                addView(button)
            }
        }
        holder.getView<LinearLayout>(R.id.ll_content).setOnClickListener { clickListener?.OnClick("all", position) }
        holder.getView<TextView>(R.id.tv_delete).setOnClickListener { optListener?.onOrderDel(order.order_id) }
    }
}
