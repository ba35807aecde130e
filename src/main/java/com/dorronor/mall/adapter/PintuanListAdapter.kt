/*
 * Lists group-buy orders, or a single empty-tip row when there is no data. For an empty list,
 * getItemCount reports 1 and getItemViewType picks the empty layout, so onBindViewHolder returns
 * early. Data rows fill the shop header, the goods block and a bottom strip of action buttons.
 * Button taps and the shop tag send an action key and the item to onActionClickListener, while a
 * tap on the whole row goes to the inherited listener. Button looks come from a lazily loaded
 * ButtonMapper map, and that map's iteration order sets the order of the buttons.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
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
import com.dorronor.mall.model.PintuanOrderItemBean
import com.dorronor.mall.widget.CountdownTextView
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

class PintuanListAdapter(context: Context) : BaseRvAdapter<PintuanOrderItemBean>(context) {
    /**
     * Receives the action key, which is either a config buttonKey or "goShop" from the shop tag,
     * along with the order item.
     */
    var onActionClickListener : ((String, PintuanOrderItemBean)->Unit)? = null
    override fun getLayoutResourceId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_DATA) {
            R.layout.mall_list_item_pintuan_layout
        } else {
            R.layout.item_order_empty
        }
    }

    override fun getItemViewType(position: Int): Int {
        // When data exists, every position is a data row. Position 0 of an empty list is the only
        // empty-tip case.
        return if (position > 0 || data.isNotEmpty()) {
            VIEW_TYPE_DATA
        } else {
            VIEW_TYPE_EMPTY_TIP
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_EMPTY_TIP) return
        val item = data[position]
        setShopInfo(holder, item)
        setGoodsInfo(holder, item)
        setButton(holder, item)
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, item)
        }
    }

    /**
     * Rows are recycled, so the strip is cleared on every bind. A key in the item's button map
     * counts as active only when its value is "1".
     */
    private fun setButton(holder: BaseViewHolder, item: PintuanOrderItemBean) {
        val llBottomContainer = holder.getView<LinearLayout>(R.id.ll_bottom_container)
        llBottomContainer.removeAllViews()
        val activeButtons = item.button
                .filter {
                    "1" == it.value
                }
        if (activeButtons.isEmpty()) return
        // Active buttons, in the order of the configured buttons
        val buttons = buttonConfig.filter { activeButtons[it.key] != null }
        // Keys marked active but missing from the config are dropped. If none remain, the strip
        // stays empty.
        if (buttons.isEmpty()) return
        buttons.forEach {
            val button = buildButton(llBottomContainer, it.value, item)
            llBottomContainer.addView(button)
        }
        // Every button gets an 8 dp end margin in buildButton, and this removes it from the last
        // one so the strip has no trailing gap.
        val childAt = llBottomContainer.getChildAt(llBottomContainer.childCount - 1)
        val layoutParams = childAt.layoutParams as LinearLayout.LayoutParams
        layoutParams.marginEnd = 0
        childAt.layoutParams = layoutParams
    }

    /**
     * The map is first read when a row with at least one active button is bound. That one map is
     * then reused for every later row.
     */
    private val buttonConfigDelegate = lazy {
        ButtonMapper.getInstance().buttonConfig2
    }


    private val buttonConfig: Map<String, ButtonConfigBean>
        get() = buttonConfigDelegate.value

    private fun buildButton(viewGroup: LinearLayout, buttonConfig: ButtonConfigBean, item: PintuanOrderItemBean): View {
        val button = inflater.inflate(R.layout.mall_item_order_button, viewGroup, false) as CountdownTextView
        button.cancelTime()
        when (buttonConfig.buttonKey) {
            "pay" -> {
                // pay_end_time is in seconds and treated as time remaining at fetch, e.g. "900"
                // gives an end 900 000 ms after the first bind; a rebind counts down what is left.
                val now = System.currentTimeMillis()
                // The computed end is stored on the item object, so recycled views keep counting
                // toward the same moment for as long as that object stays in the list.
                if (item.endPayTime == 0L) item.endPayTime = now + item.pay_end_time.toLongValue() * 1000
                // Remaining time is passed in seconds, so an end 900 000 ms away gives 900. An end
                // already in the past gives a negative value.
                button.setPayDeadline((item.endPayTime - now) / 1000)
            }
            "share" -> {
                button.text = button.context.getString(R.string.mall_pintuan_tip, item.group_diff)
            }
            else -> {
                button.setText(buttonConfig.textRes)
            }
        }
        button.setTextColor(ContextCompat.getColor(button.context, buttonConfig.colorRes))
        button.setBackgroundResource(buttonConfig.backgroundRes)
        val layoutParams = button.layoutParams as LinearLayout.LayoutParams
        layoutParams.marginEnd = 8.dp2px(button.context).toInt()
        button.setOnClickListener {
            onActionClickListener?.invoke(buttonConfig.buttonKey, item)
        }
        return button
    }

    private fun setGoodsInfo(holder: BaseViewHolder, item: PintuanOrderItemBean) {
        Utils.LoadStrPicture(context, item.product_photo, holder.getView<ImageView>(R.id.iv_goods_pic))
        holder.getView<TextView>(R.id.tv_goods_desc).apply {
            text = item.product_name
        }
        holder.getView<TextView>(R.id.tv_goods_category).apply {
            this.text = StringBuilder().apply {
                append(item.stock_name)
                append("/")
                // product_type "1" picks the mall_实物 string, and any other value picks mall_代金券.
                if ("1" == item.product_type) {
                    append(context.getString(R.string.mall_实物))
                } else {
                    append(context.getString(R.string.mall_代金券))
                }
            }.toString()
        }
        holder.getView<TextView>(R.id.tv_order_status).apply {
            text = item.status_label
        }
        holder.getView<TextView>(R.id.tv_goods_count).apply {
            text = "x" + item.product_number
        }
        holder.getView<TextView>(R.id.tv_goods_price).apply {
            text = getPriceStr(item.product_price)
        }

        holder.getView<TextView>(R.id.tv_pay_price).apply {
            text = item.need_pay.moneyFormat()
        }
        holder.getView<TextView>(R.id.tv_pay_tag).apply {
            // pay_status "1" picks mall_实付款m, and any other value picks mall_需付款m.
            text = if ("1" == item.pay_status) context.getString(R.string.mall_实付款m) else context.getString(R.string.mall_需付款m)
        }
    }

    /**
     * Formats the parsed price with NumberFormatUtils and sizes only its first character at 14 dp
     * (the span's dip flag is true). It then appends the mall_拼团价 label in parentheses.
     */
    private fun getPriceStr(priceValue: String): SpannableStringBuilder {
        val priceStr = NumberFormatUtils.getInstance().format(Utils.parseDouble(priceValue))
        val priceBuilder = SpannableStringBuilder(priceStr)
        priceBuilder.setSpan(AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        priceBuilder.append("(${context.getString(R.string.mall_拼团价)})")
        return priceBuilder
    }

    private fun setShopInfo(holder: BaseViewHolder, item: PintuanOrderItemBean) {
        Utils.LoadCircslPicture(context, item.shop_logo, holder.getView<ImageView>(R.id.iv_shop_logo))
        holder.getView<TextView>(R.id.tv_shop_name).apply {
            text = item.shop_title
        }
        holder.getView<View>(R.id.v_shop_tag).setOnClickListener {
            onActionClickListener?.invoke("goShop", item)
        }
    }

    companion object {
        /**
         * Only the fact that the two ids differ is used, in getLayoutResourceId and
         * onBindViewHolder.
         */
        private const val VIEW_TYPE_DATA = 18
        private const val VIEW_TYPE_EMPTY_TIP = 19
    }

    /**
     * An empty list still yields one row so the empty tip can be shown.
     */
    override fun getItemCount(): Int {
        return if (super.getItemCount() == 0) {
            1
        } else {
            super.getItemCount()
        }
    }
}
