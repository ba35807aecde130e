/*
 * Binds a HomeProductBean into a product card laid out two per row, and opens the goods detail
 * screen chosen by true_type on tap. Unlike the list row, it never reads huodong_type: the price
 * goes through moneyFormat and max_price is always shown as the original price. onItemBind also
 * resets the card's start and end margins from adapter position parity on each bind, so a recycled
 * holder takes the margins of its new slot. createViewHolder inflates the card layout and wraps it
 * directly in a BaseViewHolder.
 */
package com.dorronor.waimai.home.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.moneyFormat
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.model.HomeProductBean
import kotlinx.android.synthetic.main.home_list_mall_rv_item_bargain_card.view.*

class ProductCardBind(adapter: HomeListAdapter, private val isShowButton: String?) : BindHelper(adapter) {
    override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
        itemData as HomeProductBean
        with(holder.itemView) {
            ivNewType.visibility = (if ("1" == itemData.is_new) View.VISIBLE else View.GONE)
            ivNewType.setImageResource(R.mipmap.ic_mall_new_type_3)
            tvBargain.visibility = if (isShowButton == "show") View.VISIBLE else View.GONE
            tvBargain.setText(R.string.mall_立即购买)
            Glide.with(context).asBitmap().load(itemData.photo).into(ivBanner)
            tvTitle.text = itemData.title
            // The price is formatted by moneyFormat with the NumberFormatUtils instance, while the
            // original price below is built by plain concatenation.
            tvPrice.text = moneyFormat(itemData.price, NumberFormatUtils.getInstance())
            tvBrowseCount.text = itemData.views + "浏览"
            // Same span scheme as the list row: indices 2 to length - 1 hold the commission, so
            // "奖励12元" has length 5 and the span colors indices 2 to 4, the "12".
            val span = SpannableString("奖励" + itemData.commission + "元")
            span.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF4D5B")),
                    2,
                    span.length - 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            tvReward.apply {
                setText(span)
                // The reward line hides only when the commission parses to exactly 0.0, such as
                // "0" or "0.00".
                visibility = if (itemData.commission.toDouble() == 0.0) View.GONE else View.VISIBLE
            }
            tvOriginalPrice.text = "￥" + itemData.max_price
            // The cast needs the card to sit directly in a RecyclerView, whose LayoutParams carry
            // the margins changed below.
            val layoutParams = holder.itemView.getLayoutParams() as RecyclerView.LayoutParams
            // Converts 12 dp to pixels and truncates the result; at a density of 3 this gives 36
            // px, so the inner side gets 18 px.
            val margin: Int = dp2px(12, context).toInt()
            // Two-column grid: full margin on the outer side, half on the inner side
            if (holder.adapterPosition % 2 == 0) {
                layoutParams.marginStart = margin
                layoutParams.marginEnd = margin / 2
            } else {
                layoutParams.marginStart = margin / 2
                layoutParams.marginEnd = margin
            }
            // Setting the params again makes the view request a new layout with the changed
            // margins.
            holder.itemView.setLayoutParams(layoutParams)
            setOnClickListener {
                // Same routing as the list row: "2" and "3" each open their own screen, "0" and
                // "1" share one, and any other true_type ignores the tap.
                when (itemData.true_type) {
                    "2" -> {//砍价
                        context.startActivity(BargainGoodsDetailsActivity.buildIntent(context, itemData.product_id))
                    }
                    "3" -> {//拼团
                        context.startActivity(PintuanGoodsDetailsActivity.buildIntent(context, itemData.product_id))

                    }
                    "0", "1" -> {//限时、秒杀
                        context.startActivity(QiangGouGoodsDetailActivity.buildIntent(context, itemData.product_id))

                    }
                }

            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.home_list_mall_rv_item_bargain_card, parent, false)
        // itemView is the inflated card itself, with no wrapCardView, so its layout params are the
        // RecyclerView's; the margin code in onItemBind relies on this when it casts them.
        return BaseViewHolder(view)
    }

}
