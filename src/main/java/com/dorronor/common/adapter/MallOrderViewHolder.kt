/*
 * Binds one mall order row in three parts: the shop header, the goods details with a formatted
 * price, and a bottom row of action buttons. The buttons come from a shared config map, filtered
 * by which of the order's button flags are "1". Every tap on the row, the background, the shop
 * tag, delete or an action button goes to onActionClickListener as a string key plus the order
 * item, so whoever owns that listener decides what happens. The button row is cleared and rebuilt
 * on each bind. The pay button stores its computed deadline on the item, so later binds continue
 * the same countdown.
 */
package com.dorronor.common.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.model.ButtonConfigBean
import com.dorronor.mall.widget.CountdownTextView
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

class MallOrderViewHolder(itemView: View) : AbsCommonOrderViewHolder(itemView) {

    /**
     * The config map is built once per holder, on the first getButtonConfig call, and then reused
     * for every later bind.
     */
    private val buttonConfigDelegate =
        lazy {
            buildButtonConfig()
        }

    /**
     * The listeners are replaced on each bind, so they capture the current item rather than one
     * the recycled holder showed earlier.
     */
    override fun bindData(itemBean: CommonOrderItemBean) {
        setShopInfo(itemBean)
        setGoodsInfo(itemBean)
        setButton(itemBean)


        itemView.setOnClickListener {
            onActionClickListener?.invoke("mall_Detail", itemBean)
        }
        getView<View>(R.id.v_bg).setOnClickListener {
            onActionClickListener?.invoke(
                "mall_order_list",
                itemBean
            )
        }


        getView<TextView>(R.id.tv_del)
            .setOnClickListener {
                onActionClickListener?.invoke("del", itemBean)
            }
    }

    private fun setGoodsInfo(item: CommonOrderItemBean) {
        item.let {
            Utils.LoadStrPicture(
                itemView.context,
                it.product_photo,
                getView(R.id.iv_goods_pic)
            )
            getView<TextView>(R.id.tv_goods_desc).text =
                it.product_name
            // The category is the stock name, a slash, then a type label. A product_type of "1"
            // picks R.string.mall_实物, and any other value, including null, picks
            // R.string.mall_代金券.
            getView<TextView>(R.id.tv_goods_category).text =
                "${it.stock_name}/" + if ("1" == it.product_type)
                    itemView.context.getString(R.string.mall_实物) else
                    itemView.context.getString(R.string.mall_代金券)
            getView<TextView>(R.id.tv_order_status).text =
                it.status_label
            getView<TextView>(R.id.tv_goods_count).text =
                "x" + it.number
            getView<TextView>(R.id.tv_goods_price).text =
                getPriceStr(it.product_price, it.from)

            // A null need_pay makes the whole expression null, which leaves the pay price view
            // empty.
            getView<TextView>(R.id.tv_pay_price).text =
                it.need_pay?.moneyFormat()

            // A pay_status of "1" picks the first label and any other value the second.
            getView<TextView>(R.id.tv_pay_tag).text =
                /*实付款m：需付款m*/
                if ("1" == it.pay_status)
                    itemView.context.getString(R.string.mall_实付款m) else
                    itemView.context.getString(R.string.mall_需付款m)

        }

    }

    /**
     * Returns null for a null price, which empties the price view. Otherwise it formats the parsed
     * number, enlarges its first character and appends a bracketed label when from is "pintuan",
     * "cut" or "qiang". Example: price "12.5" with from "cut" gives the formatted number followed
     * by "(", R.string.mall_砍成价 and ")". Any other from maps to -1, which means no label.
     */
    private fun getPriceStr(
        priceValue: String?,
        from: String?
    ): SpannableStringBuilder? {
        if (priceValue == null) {
            return null
        }
        val showTipsRes = when (from) {
            "pintuan" -> R.string.mall_拼团价
            "cut" -> R.string.mall_砍成价
            "qiang" -> R.string.mall_抢购价
            else -> -1
        }
        val priceStr = NumberFormatUtils.getInstance().format(Utils.parseDouble(priceValue))
        val spanString = SpannableStringBuilder(priceStr)
        // Only the first character (index 0 up to 1) is set to 14dp, since the second argument
        // marks the size as dip. The rest keep the view's own text size.
        spanString.setSpan(
            AbsoluteSizeSpan(14, true),
            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (showTipsRes != -1) {
            spanString.append("(" + itemView.context.getString(showTipsRes) + ")")
        }
        return spanString
    }

    private fun setShopInfo(item: CommonOrderItemBean) {
        item.let {
            Utils.LoadCircslPicture(
                itemView.context,
                it.shop_logo,
                getView(R.id.iv_shop_logo)
            )
            getView<TextView>(R.id.tv_shop_name).text =
                it.shop_title
            // A tap on the shop tag reports "goShop" with this item.
            getView<View>(R.id.v_shop_tag).setOnClickListener { view ->
                onActionClickListener?.invoke("goShop", item)
            }
        }

    }


    /**
     * Keeps the button flags whose value is "1", then keeps the config entries whose key is among
     * them. The buttons follow the config map's order, not the item's. Example: button {pay:"1",
     * del:"0", share:"1"} yields buttons only for the pay and share config entries. If no flag is
     * "1", the row is left empty.
     */
    private fun setButton(item: CommonOrderItemBean) {
        val container = getView<LinearLayout>(R.id.ll_bottom_container)
        // Cleared first so a recycled holder doesn't stack buttons from earlier binds.
        container.removeAllViews()
        val orderButton = item.button?.filter {
            it.value == "1"
        }
        if (orderButton.isNullOrEmpty()) {
            return
        }
        val validButtonConfig = getButtonConfig().filter {
            orderButton[it.key] != null
        }
        val inflater = LayoutInflater.from(container.context)
        validButtonConfig.forEach { (_, config) ->
            container.addView(buildButton(inflater, container, config, item))
        }
        //最后一个child 重新设置 endMargin
        val lastChild = container.getChildAt(container.childCount - 1) ?: return
        // If no config key matches the enabled buttons, the container stays empty and the lookup
        // above returns.
        val layoutParams = lastChild.layoutParams as LinearLayout.LayoutParams
        // Every button gets an 8dp end margin in buildButton. Zeroing it on the last one keeps the
        // row flush with the container's end.
        layoutParams.marginEnd = 0
        lastChild.layoutParams = layoutParams

    }


    private fun buildButton(
        inflater: LayoutInflater,
        parent: LinearLayout,
        buttonConfig: ButtonConfigBean,
        item: CommonOrderItemBean
    ): View {
        // Passing the parent with attachToRoot false gives the view LinearLayout params, which the
        // cast below relies on. setButton adds the view itself.
        val inflate = inflater.inflate(
            R.layout.mall_item_order_button, parent, false
        ) as CountdownTextView
        inflate.cancelTime()
        inflate.setText(buttonConfig.textRes)
        //special for key
        when (buttonConfig.buttonKey) {
            "pay" -> {
                // pay_end_time is used as seconds remaining at fetch: 90 gives 90 * 1000 + now at
                // the first bind, an absolute deadline in milliseconds stored on the item; a
                // rebind counts down what is left.
                val now = System.currentTimeMillis()
                // An endPayTime of 0 means no deadline has been computed for this item yet.
                if (item.endPayTime == 0L) item.endPayTime = item.pay_end_time.toLongValue() * 1000 + now
                inflate.setPayDeadline((item.endPayTime - now) / 1000)

            }
            "share" -> {
                // With from "pintuan" the tip string is formatted with group_diff; any other
                // source shows R.string.mall_去砍价.
                val text = if ("pintuan" == item.from) {
                    inflate.context.getString(R.string.mall_pintuan_tip, item.group_diff)
                } else {
                    inflate.context.getString(R.string.mall_去砍价)
                }
                inflate.setText(text)
            }
            else -> {
                inflate.setText(buttonConfig.textRes)
            }
        }
        inflate.setTextColor(ContextCompat.getColor(inflate.context, buttonConfig.colorRes))
        inflate.setBackgroundResource(buttonConfig.backgroundRes)
        val childLayoutParams =
            inflate.layoutParams as LinearLayout.LayoutParams
        //设置每个按钮的 右边距  间距一致
        childLayoutParams.marginEnd = 8.dp2px(inflate.context).toInt()
        // Reports the config's buttonKey, so keys such as "pay" and "share" reach the same
        // listener as "del" and "goShop".
        inflate.setOnClickListener {
            onActionClickListener?.invoke(buttonConfig.buttonKey, item)
        }
        return inflate
    }

    private fun getButtonConfig(): Map<String, ButtonConfigBean> {
        return buttonConfigDelegate.value
    }


    companion object {
        val TAG = "jyw"
    }
}
