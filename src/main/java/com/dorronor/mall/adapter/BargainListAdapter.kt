/*
 * Shows a list of BargainItemBean orders, or a single empty-state row when there is no data. For
 * each row it binds the shop header, the goods details and a bottom row of action buttons. Which
 * buttons appear comes from the item's button map: only keys with value "1" are kept, and only if
 * they also exist in the lazily built buttonConfig. Taps go through two channels. The row itself
 * uses listener.onItemClick. Buttons and the shop tag use onActionClickListener with an action
 * string.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.model.BargainItemBean
import com.dorronor.mall.model.ButtonConfigBean
import com.dorronor.mall.widget.CountdownTextView
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

/**
 * 砍价列表的Adapter
 */
class BargainListAdapter(context: Context) : BaseRvAdapter<BargainItemBean>(context) {

    /**
     * Type 19 (empty placeholder) is returned only for position 0 while data is empty. Every other
     * case is type 18.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position <= 0 && data.isEmpty()) 19 else 18
    }


    /**
     * Any type other than 18 falls back to the empty-order layout.
     */
    override fun getLayoutResourceId(viewType: Int): Int {
        return when (viewType) {
            18 -> R.layout.mall_list_item_bargain_layout
            else -> R.layout.item_order_empty
        }

    }

    /**
     * Reports at least 1, so the empty placeholder row always has a slot to bind into.
     */
    override fun getItemCount(): Int {
        val count = super.getItemCount()
        if (count == 0) {
            return 1//为了添加空view
        }
        return count
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The placeholder row has no backing item, and data[0] would throw on an empty list.
        if (getItemViewType(position) == 19) {
            return
        }
        val item = data[position]
        setShopInfo(holder, item)
        setGoodsInfo(holder, item)
        setButton(holder, item)
        // The position reported is the one captured at this bind.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, item)
        }
    }

    /**
     * The bottom row is rebuilt on every bind because recycled holders still carry the previous
     * item's buttons.
     */
    private fun setButton(holder: BaseViewHolder, item: BargainItemBean) {
        val llContainer = holder.getView<LinearLayout>(R.id.ll_bottom_container)
        //先全移除掉，再添加进去
        llContainer.removeAllViews()
        val buttonConfig = item.button
        //先按状态为1的位
        val tempList = mutableMapOf<String, String>()
        // Only entries whose value is "1" count as active.
        buttonConfig.forEach { (key, value) ->
            if ("1" == value) {
                tempList[key] = value
            }
        }
        if (tempList.isEmpty()) {
            return
        }
        // filterKeys keeps buttonConfig's iteration order, so buttonConfig decides the button
        // order. Active keys missing from buttonConfig are ignored.
        val btnArr = this.buttonConfig.filterKeys { tempList[it] != null }
        val iterator = btnArr.iterator()
        while (iterator.hasNext()) {
            val buttonBean = iterator.next().value
            llContainer.addView(buildButton(llContainer, buttonBean, item))
        }

        //将最后一个按钮的marginEnd置为0
        val lastCountDownTv = llContainer.getChildAt(llContainer.childCount - 1) ?: return
        // If no active key matched, childCount is 0, getChildAt(-1) returns null and the method
        // returns early. The cast relies on each button having been inflated with llContainer as
        // its parent.
        val marginViewLayoutParams =
            lastCountDownTv.layoutParams as LinearLayout.LayoutParams
        marginViewLayoutParams.marginEnd = 0
        lastCountDownTv.layoutParams = marginViewLayoutParams
    }

    private fun buildButton(
        llContainer: LinearLayout,
        buttonBean: ButtonConfigBean,
        item: BargainItemBean
    ): View {

        // Inflating against llContainer without attaching gives LinearLayout.LayoutParams, which
        // the margin casts here and in setButton depend on.
        val orderButton = inflater.inflate(
            R.layout.mall_item_order_button,
            llContainer, false
        ) as CountdownTextView
        orderButton.cancelTime()
        if(buttonBean.buttonKey == "pay"){
            // pay_end_time is treated as seconds left at fetch: 900 gives an end 900000 ms after
            // the first bind, and a rebind counts down what is left.
            val now = System.currentTimeMillis()
            if (item.endPayTime == 0L) item.endPayTime = now + item.pay_end_time.toLongValue() * 1000
            // endPayTime lives on the item, so it survives view recycling. The division truncates
            // to whole seconds: 900000 ms left gives 900, and 300000 ms later it gives 600.
            orderButton.setPayDeadline((item.endPayTime - now) / 1000)
        }else {
            orderButton.setText(buttonBean.textRes)
        }
        orderButton.setText(buttonBean.textRes)
        orderButton.setTextColor(
            ContextCompat.getColor(
                orderButton.context,
                buttonBean.colorRes
            )
        )
        orderButton.setBackgroundResource(buttonBean.backgroundRes)

        (orderButton.layoutParams as LinearLayout.LayoutParams).apply {
            // Every button gets an 8dp end margin, and setButton clears it on the last one.
            marginEnd = 8.dp2px(orderButton.context).toInt()
        }
        orderButton.setOnClickListener {
            // The buttonKey is passed as the action string to the same callback that the shop tag
            // uses.
            onActionClickListener?.invoke(buttonBean.buttonKey, item)

        }

        return orderButton
    }

    /**
     * Built once, on the first setButton call, and shared by all rows.
     */
    private val buttonConfig: Map<String, ButtonConfigBean> by lazy { buttonConfigInit() }

    private fun setGoodsInfo(holder: BaseViewHolder, item: BargainItemBean) {
        Utils.LoadStrPicture(
            context,
            item.product_photo,
            holder.getView<ImageView>(R.id.iv_goods_pic)
        )
        holder.getView<TextView>(R.id.tv_goods_desc).text = item.product_name
        // Produces "stock_name/" followed by one of two strings: type "1" selects mall_实物 and any
        // other value selects mall_代金券.
        holder.getView<TextView>(R.id.tv_goods_category).text = StringBuilder().run {
            append(item.stock_name)
            append("/")
            if ("1" == item.type) {
                append(context.getString(R.string.mall_实物))
            } else {
                append(context.getString(R.string.mall_代金券))
            }
            toString()
        }


        holder.getView<TextView>(R.id.tv_order_status).text = item.status_label
        holder.getView<TextView>(R.id.tv_goods_count).text = "x${item.number}"
        holder.getView<TextView>(R.id.tv_goods_price).text = getPriceStr(item.need_pay)
        holder.getView<TextView>(R.id.tv_bargain_tip).apply {
            val tipStr = context.getString(R.string.mall_砍价format, item.cut_number, item.heji)

            val spannableString = SpannableStringBuilder()

            // The last occurrence of heji in the formatted tip is coloured. A result of -1 (not
            // found) or 0 leaves the tip uncoloured.
            val redStartIndex = tipStr.lastIndexOf(item.heji)
            spannableString.append(tipStr)

            if (redStartIndex > 0) {
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.mall_color_F54343)),
                    redStartIndex, redStartIndex + item.heji.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // The second sentence is added only when both endtime and yu_number convert to a
            // positive Int.
            if (item.endtime.toIntValue() > 0 && item.yu_number.toIntValue() > 0) {
                spannableString.append(",")
                spannableString.append(context.getString(R.string.mall_砍价format2, item.yu_number))
            }

            text = spannableString

        }
        // The pay price group is shown only when order_id converts to a positive Int.
        if (item.order_id.toIntValue() > 0) {
            holder.getView<Group>(R.id.groupPayPrice).visibility = View.VISIBLE
        } else {
            holder.getView<Group>(R.id.groupPayPrice).visibility = View.GONE
        }
    }


    /**
     * 获取金额格式化
     */
    private fun getPriceStr(priceValue: String): SpannableStringBuilder {
        // The first formatted character is sized at 14dp, which assumes the formatter returns at
        // least one character. The suffix string is then appended unstyled.
        val price = SpannableStringBuilder()
        price.append(NumberFormatUtils.getInstance().format(Utils.parseDouble(priceValue)))
        price.setSpan(
            AbsoluteSizeSpan(14, true), 0,
            1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        price.append(context.getString(R.string.mall_砍成价k))
        return price
    }

    private fun setShopInfo(holder: BaseViewHolder, item: BargainItemBean) {
        //店铺logo
        Utils.LoadCircslPicture(
            context,
            item.shop_logo,
            holder.getView<ImageView>(R.id.iv_shop_logo)
        )
        //店铺名称
        holder.getView<TextView>(R.id.tv_shop_name).text = item.shop_title

        // The shop tag reports the fixed action "goShop" with the row's item.
        holder.getView<View>(R.id.v_shop_tag).setOnClickListener {
            onActionClickListener?.invoke("goShop", item)
        }
    }


    /**
     * This callback is shared by every action button and the shop tag. While it is null, those
     * taps do nothing.
     */
    var onActionClickListener: ((action: String, item: BargainItemBean) -> Unit)? = null

}
