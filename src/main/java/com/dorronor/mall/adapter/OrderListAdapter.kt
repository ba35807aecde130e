/*
 * Renders order rows with a shop header, goods details and a row of action buttons chosen per
 * order, plus a single empty-state row when there is no data. getItemCount and getItemViewType
 * work together: with empty data the count is 1 and position 0 gets type 19, which maps to the
 * empty layout and binds nothing. Buttons come from buttonConfigMap filtered by the order's button
 * flags. Every button and the shop tag report clicks through onActionClickListener as a key plus
 * the order. The pay button stores an absolute deadline on the order bean so its countdown stays
 * continuous across rebinds.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.model.ButtonConfigBean
import com.dorronor.mall.model.OrderItemBean
import com.dorronor.mall.widget.CountdownTextView
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

class OrderListAdapter(context: Context) : BaseRvAdapter<OrderItemBean>(context) {

    /**
     * Set by the owner to handle button keys and "goShop"; while it is null these clicks are
     * ignored.
     */
    var onActionClickListener: ((String, OrderItemBean) -> Unit)? = null

    /**
     * Built once, on the first setButton call; buttons are added in this map's iteration order.
     */
    private val buttonConfigMap: Map<String, ButtonConfigBean> by lazy {
        buttonConfig2()
    }

    /**
     * Type 18 uses the order row layout; every other type, including the empty-state 19, falls to
     * item_order_empty.
     */
    override fun getLayoutResourceId(viewType: Int): Int = when (viewType) {
        18 -> R.layout.mall_list_item_qianggou_layout
        else -> R.layout.item_order_empty
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) =
        when (getItemViewType(position)) {
            // Type 19 only occurs when data is empty, so there is nothing to bind.
            19 -> {
            }//空布局状态
            else -> {
                data[position].let {
                    setShopInfo(holder, it)
                    setGoodsInfo(holder, it)
                    setButton(holder, it)
                    holder.itemView.setOnClickListener { _ ->
                        listener?.onItemClick(position, it)
                    }
                }
            }
        }

    private fun setButton(holder: BaseViewHolder, item: OrderItemBean) {
        val llBottomContainer = holder.getView<LinearLayout>(R.id.ll_bottom_container)
        // Holders are recycled, so old buttons are removed first; without this, buttons from
        // earlier orders would pile up.
        llBottomContainer.removeAllViews()
        // item.button maps a key to a flag, and only "1" enables it; {"pay":"1","cancel":"0"}
        // keeps just "pay".
        val filter = item.button.filterValues { it == "1" }
        if (filter.isEmpty()) return
        // Keys that are enabled but have no entry in buttonConfigMap are dropped without a button.
        val filter1 = buttonConfigMap.filterKeys { filter[it] != null }
        if (filter1.isEmpty()) return
        filter1.forEach {
            llBottomContainer.addView(buildButton(llBottomContainer, it.value, item))
        }
        // 设置最后一个按钮的边距
        val child = llBottomContainer.getChildAt(llBottomContainer.childCount - 1)
        (child.layoutParams as LinearLayout.LayoutParams).apply {
            // Each button gets an 8dp end margin in buildButton, and the last one has it cleared;
            // the early returns guarantee at least one child exists here.
            marginEnd = 0
        }.let {
            child.layoutParams = it
        }
    }

    private fun buildButton(
        parent: LinearLayout,
        buttonConfig: ButtonConfigBean,
        item: OrderItemBean
    ): View {
        // Inflating with the parent but attachToRoot false gives LinearLayout.LayoutParams, which
        // the cast further down depends on.
        val inflate =
            inflater.inflate(R.layout.mall_item_order_button, parent, false) as CountdownTextView
        inflate.cancelTime()
        inflate.setText(buttonConfig.textRes)

        when (buttonConfig.buttonKey) {
            "pay" -> {
                // pay_end_time is treated as seconds remaining at fetch; e.g. "900" sets endPayTime
                // to now + 900000 ms on the first bind, and a rebind counts down what is left.
                val now = System.currentTimeMillis()
                if (item.endPayTime == 0L) item.endPayTime = item.pay_end_time.toLongValue() * 1000 + now
                // Integer division truncates, so 899500 ms left becomes 899 seconds; once the
                // deadline has passed the value is negative.
                inflate.setPayDeadline((item.endPayTime - now) / 1000)
            }
            "share" -> {
                // For "share", group-buy orders show a tip formatted with group_diff, and all
                // other sources show the bargain text.
                if ("pintuan" == item.from) {
                    inflate.setText(
                        inflate.context.getString(
                            R.string.mall_pintuan_tip,
                            item.group_diff
                        )
                    )
                } else {
                    inflate.text = inflate.context.getString(R.string.mall_去砍价)
                }
            }
            else -> {
                inflate.setText(buttonConfig.textRes)
            }
        }
        // Text colour and background come from the button's config entry, after the label is set.
        inflate.setTextColor(ContextCompat.getColor(inflate.context, buttonConfig.colorRes))
        inflate.setBackgroundResource(buttonConfig.backgroundRes)
        (inflate.layoutParams as LinearLayout.LayoutParams).apply {
            // The margin is changed in place on the inflated params, and addView later uses those
            // same params.
            marginEnd = 8.dp2px(inflate.context).toInt()
        }
        //设置底部按钮的点击事件
        inflate.setOnClickListener {
            // Reports the config's buttonKey, so the owner tells buttons apart by key.
            onActionClickListener?.invoke(buttonConfig.buttonKey, item);
        }
        return inflate
    }


    /**
     * Never returns 0, so an empty list still shows the one empty-state row.
     */
    override fun getItemCount() =
        if (super.getItemCount() == 0) 1 else super.getItemCount()

    /**
     * Only position 0 of an empty list is type 19; every row of a non-empty list is type 18.
     */
    override fun getItemViewType(position: Int): Int =
        if (position <= 0 && data.isEmpty()) 19 else 18

    private fun setGoodsInfo(holder: BaseViewHolder, item: OrderItemBean) {
        Utils.LoadStrPicture(context, item.product_photo, holder.getView(R.id.iv_goods_pic))
        holder.getView<TextView>(R.id.tv_goods_desc).text = item.product_name
        // Produces "stock_name/label", using the physical-goods label when product_type is "1" and
        // the voucher label for any other value.
        holder.getView<TextView>(R.id.tv_goods_category).text = StringBuilder().apply {
            append(item.stock_name)
            append("/")
            if ("1" == item.product_type) {
                append(context.getString(R.string.mall_实物))
            } else {
                append(context.getString(R.string.mall_代金券))
            }
        }.toString()
        holder.getView<TextView>(R.id.tv_order_status).text = item.status_label
        holder.getView<TextView>(R.id.tv_goods_count).text = "x${item.number}"
        holder.getView<TextView>(R.id.tv_goods_price).text =
            getPriceStr(item.product_price, item.from)
        holder.getView<TextView>(R.id.tv_pay_price).text = item.need_pay.moneyFormat()
        // pay_status "1" labels the amount as paid; any other value labels it as amount due.
        holder.getView<TextView>(R.id.tv_pay_tag).text =
            if ("1" == item.pay_status) context.getString(R.string.mall_实付款m)
            else context.getString(R.string.mall_需付款m)
    }

    /**
     * 获取产品价格
     * cut 砍成价
     * pintuan 拼团价
     * qiang 抢购价
     */
    private fun getPriceStr(priceValue: String, from: String?): SpannableStringBuilder {
        // -1 marks an unknown or null source, and no label suffix is appended for it.
        val resId = when (from) {
            "cut" -> R.string.mall_砍成价
            "pintuan" -> R.string.mall_拼团价
            "qiang" -> R.string.mall_抢购价
            else -> -1
        }
        //数据格式转换
        val numberFormat = NumberFormatUtils.getInstance()
            .format(Utils.parseDouble(priceValue))
        //SpannableStringBuilder 数据构造器 用于设置不同样式
        val ssb = SpannableStringBuilder(numberFormat)
        //符号尺寸缩小
        ssb.setSpan(AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The span covers only index 0, at 14dp because dip is true, so the suffix appended next
        // keeps the TextView's own size.
        if (resId != -1) {
            // The label is wrapped in ASCII parentheses and carries no span.
            ssb.append("(${context.getString(resId)})")
        }
        return ssb
    }

    private fun setShopInfo(holder: BaseViewHolder, item: OrderItemBean) {

        Utils.LoadCircslPicture(
            context,
            item.shop_logo,
            holder.getView(R.id.iv_shop_logo)
        )
        holder.getView<TextView>(R.id.tv_shop_name).text = item.shop_title
        // The shop tag goes through the same listener as the buttons, using the fixed key
        // "goShop".
        holder.getView<View>(R.id.v_shop_tag).setOnClickListener {
            onActionClickListener?.invoke("goShop", item);
        }
    }
}
